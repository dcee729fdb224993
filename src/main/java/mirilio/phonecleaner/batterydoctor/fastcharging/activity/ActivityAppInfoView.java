/*
 * Shows an about screen with the installed version name and code, plus an update button that is
 * visible only when a version code kept by AdStateHelper is higher than the installed one.
 * onCreate wires the back button, fonts and window colors, then reads the stored version code and
 * package name. Clicking update opens that package's store page through an activity-result
 * launcher and calls AppUtils.setHideFullDialog(false), which onDestroy sets back to true.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.util.FontManager;

import ads.BaseAdActivity;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

import adstate.AdStateHelper;

public class ActivityAppInfoView extends BaseAdActivity {

    /**
     * Package whose store page the update button opens. It stays null until onCreate sets it, and
     * falls back to this app's own package when the stored value is empty.
     */
    private String packageName;
    // The store page result is not used
    private final ActivityResultLauncher updateLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
            });

    View.OnClickListener backClickListener = this::onBackClick;

    private void onBackClick(View v) {
       // Finishes only when the click comes from btn_back, so the listener ignores any other view
       // it is attached to.
       if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    private void onUpdateClick(View v) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                + packageName));
        // The store page opens first, and then the hide flag is cleared; onDestroy sets the flag
        // back to true.
        updateLauncher.launch(i);
        AppUtils.setHideFullDialog(false);
    }

    public void applyTextFonts() {
        FontManager fm = new FontManager(this);

        fm.applyProductSansBold((TextView) findViewById(R.id.tv_title));

        fm.applyProductSansBold((TextView) findViewById(R.id.tv_app_name));
        fm.applyProductSansBold((TextView) findViewById(R.id.tv_app_ver));
        fm.applyProductSansBold((TextView) findViewById(R.id.tv_update));
    }

    public void setupBackButton() {
        FrameLayout btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(backClickListener);
    }

    public void applyWindowStyle() {
        AppUtils.applyStatusBarColor(getWindow(), ContextCompat.getColor(this, R.color.color_app_bg));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.color_app_bg));
        setImmersiveMode(false);
        lockOrientationForScreenSize();
    }

    @Override
    public void onCreate(Bundle outState) {
        super.onCreate(outState);
        setContentView(R.layout.activity_about_app);

        setupBackButton();

        applyTextFonts();

        applyWindowStyle();

        // If the package lookup throws, the update button keeps its layout visibility with no
        // click listener, and the version text is left unset.
        try {

            AdStateHelper adStateHelper = new AdStateHelper(this);

            long versionCode;
            String versionName;

            versionCode = adStateHelper.getStoredVersionCode();
            packageName = adStateHelper.getStoredPackageName();

            if (packageName.isEmpty()) {
                packageName = getPackageName();
            }

            // The installed info always comes from this app's own package, whatever packageName
            // holds.
            PackageInfo packageInfo = getApplicationContext().getPackageManager()
                    .getPackageInfo(getApplicationContext().getPackageName(), 0);

            // Widened to long so it compares directly with the stored long version code.
            long currentVersionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;

            View btnUpdate = findViewById(R.id.btn_update);

            // For example, installed 12 and stored 15 shows the button, while stored 12 or lower
            // hides it.
            if (currentVersionCode < versionCode) {
                btnUpdate.setVisibility(View.VISIBLE);
            } else {
                btnUpdate.setVisibility(View.GONE);
            }

            btnUpdate.setOnClickListener(this::onUpdateClick);

            TextView tv = findViewById(R.id.tv_app_ver);
            // For example, name "1.4" and code 12 give "V. 1.4 ( 12 )".
            tv.setText("V. " + versionName + " ( " + currentVersionCode + " )");

        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    @Override
    public void onDestroy() {
        // Restores the hide flag that onUpdateClick cleared, before the base class tears down.
        AppUtils.setHideFullDialog(true);
        super.onDestroy();
        Runtime.getRuntime().gc();
    }
}
