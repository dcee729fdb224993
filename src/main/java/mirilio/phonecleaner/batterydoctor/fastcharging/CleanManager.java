package mirilio.phonecleaner.batterydoctor.fastcharging;

import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import app.scan.StorageUsageScanner;
import app.util.FontManager;
import app.util.SizeFormatter;

import mirilio.phonecleaner.batterydoctor.fastcharging.ads.AdConfig;
import mirilio.phonecleaner.batterydoctor.fastcharging.clean.ActivityAdvancedCleaning;
import mirilio.phonecleaner.batterydoctor.fastcharging.data.PrefsStore;
import mirilio.phonecleaner.batterydoctor.fastcharging.util.TemperatureHolder;

/**
 * Junk card of the old home screen: measures the junk size (StorageUsageScanner), opens the junk
 * cleaner and records when a clean was done (COLUMN_TIME_CLEAN_JUNK).
 */
public class CleanManager {
    private static final int REQUEST_CLEAN = 101;

    private final ActivityPhoneCleaner activity;
    private final PrefsStore preferences;
    private final FontManager fontManager;
    private final AdConfig adConfig;
    private final TextView junkValueText;
    private final TextView junkCleanText;
    private final TextView cleanedFinishText;
    private final ImageView gearView;
    private StorageUsageScanner junkScanner;
    private boolean busy;

    public CleanManager(ActivityPhoneCleaner activity, PrefsStore preferences, FontManager fontManager, AdConfig adConfig) {
        this.activity = activity;
        this.preferences = preferences;
        this.fontManager = fontManager;
        this.adConfig = adConfig;
        junkValueText = activity.findViewById(R.id.tv_junk_found_value_main);
        junkCleanText = activity.findViewById(R.id.tv_junk_found_clean);
        cleanedFinishText = activity.findViewById(R.id.tv_cleaned_finish);
        gearView = activity.findViewById(R.id.img_gear_anim);
    }

    /** Measures the junk on the device and shows the size as it grows. */
    public void showJunkState() {
        if (junkScanner == null) {
            junkScanner = new StorageUsageScanner(activity);
            junkScanner.setListener(new StorageUsageScanner.ScanListener() {
                @Override
                public void onProgress(double total) {
                    updateProgress(total);
                }

                @Override
                public void onComplete(double total) {
                    busy = false;
                    updateProgress(total);
                }
            });
        }
        busy = true;
        cleanedFinishText.setVisibility(View.GONE);
        junkScanner.start();
    }

    /** Opens the junk cleaner; onResultCode(101) follows when it returns. */
    public void startClean() {
        Intent intent = new Intent(activity, ActivityAdvancedCleaning.class);
        intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
        activity.startActivityForResult(intent, REQUEST_CLEAN);
        activity.overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_nothing);
    }

    /** Sets the card's labels again in the current language. */
    public void refreshLabels() {
        junkCleanText.setText(R.string.clean);
        if (TemperatureHolder.junkCleanedRecently) {
            cleanedFinishText.setText(R.string.touch_to_clean);
        }
    }

    public void startAnimation() {
        gearView.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.anim_gear));
    }

    public void stopAnimation() {
        gearView.clearAnimation();
    }

    /** Shows a junk size in bytes; nothing is shown for 0. */
    public void updateProgress(double size) {
        junkValueText.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
        junkValueText.setText(String.format("+%s", SizeFormatter.formatSizeWithUnit(size, activity)));
    }

    /** Shows how many items of max are done. */
    public void updateCount(int count, int max) {
        junkCleanText.setText(String.format(Locale.getDefault(), "%d/%d", count, max));
    }

    /** Back from the junk cleaner: the clean time is stored and the card shows it is clean. */
    public void onResultCode(int requestCode) {
        if (requestCode != REQUEST_CLEAN) {
            return;
        }
        preferences.putLong("COLUMN_TIME_CLEAN_JUNK", System.currentTimeMillis());
        TemperatureHolder.junkCleanedRecently = true;
        updateProgress(0);
        cleanedFinishText.setText(R.string.touch_to_clean);
        cleanedFinishText.setVisibility(View.VISIBLE);
    }

    public void release() {
        if (junkScanner != null) {
            junkScanner.cancel();
            junkScanner.release();
        }
        junkScanner = null;
    }

    public boolean isBusy() {
        return busy;
    }
}
