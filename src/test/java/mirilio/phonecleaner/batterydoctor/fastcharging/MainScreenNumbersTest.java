/*
 * Robolectric tests of the main screen's dashboard and its permission onboarding. The first test
 * seeds shadow services with known memory, storage, battery, files, packages and usage stats,
 * grants everything with the feature guides marked done, and checks the derived texts. The second
 * test launches with nothing granted and checks that the grant and new-feature views appear. It
 * then grants, steps through the guides and the introduction, and expects the main screen to
 * remain. Seeding must happen before launch, since the screen reads these values as it starts.
 * grantAll serves both tests; its flag decides whether the guides are skipped.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

import app.bellafen.BatteryDatabase;
import app.util.AppUtils;
import app.util.SizeFormatter;

/** Main screen numbers from what the device holds: RAM, storage, battery temperature, media sizes and counts, app counts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenNumbersTest {

    @Test
    public void mainScreenShowsTheDeviceNumbers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4000 MiB total with 1000 MiB available means 3000 / 4000 in use, so the RAM text is
        // expected as "75%".
        memory.totalMem = 4000L << 20;
        memory.availMem = 1000L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // 1000 blocks, 250 free: 75 % used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        // Both the data and the external storage roots get the same counts, so either one gives 75
        // % used.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius: 368 is 36.8 °C, and the expected
        // text "36°C" drops the fraction. The level and scale are not asserted.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 60).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 368));
        File storage = Environment.getExternalStorageDirectory();
        // Images 3072 + 2048 = 5120 bytes in 2 files; video 10240 in 1; audio 4096 in 1; documents
        // 1024 + 1024 = 2048 in 2. These are the pairs the size and count checks below expect.
        file(storage, "DCIM/a.jpg", 3072);
        file(storage, "DCIM/b.png", 2048);
        file(storage, "Movies/c.mp4", 10240);
        file(storage, "Music/d.mp3", 4096);
        file(storage, "Documents/e.pdf", 1024);
        file(storage, "Documents/f.txt", 1024);
        install("com.example.notes", 0);
        install("com.example.game", 0);
        // Two user packages and one flagged FLAG_SYSTEM; the expected app texts are "3 apps" in
        // the size phase and "1 apps" in the count phase.
        install("com.example.system", ApplicationInfo.FLAG_SYSTEM);
        // 3 + 2 + 1 = 6 hours in all. The shares are 3/6 = 50 %, 2/6 = 33 % and 1/6 = 16 %, so the
        // expected texts truncate instead of rounding to 17.
        used("com.example.notes", 3);
        used("com.example.game", 2);
        used("com.example.system", 1);
        // guidesDone is true so the skip flags are stored and the new-feature view stays hidden,
        // as mainScreen asserts.
        grantAll(app, true);

        AppDriver driver = new AppDriver();
        Activity main = mainScreen(driver, driver.launchToMain());
        assertEquals("75%", text(main, R.id.tv_ram_info));
        assertEquals("75%", text(main, R.id.tv_storage_info));
        assertEquals("36°C", text(main, R.id.tv_battery_level));

        // The media and app rows alternate between sizes and counts on each 10 s refresh.
        boolean sizes = false;
        boolean counts = false;
        // Up to six 5-second runs, 30 s in all, stopping early once both the size phase and the
        // count phase have been seen; each pass checks whichever phase is on screen.
        for (int i = 0; i < 6 && !(sizes && counts); i++) {
            driver.run(Duration.ofSeconds(5));
            // The image row matching 5120 bytes, formatted with the unit, identifies the size
            // phase.
            if (text(main, R.id.tv_img_size).equals(SizeFormatter.formatSizeWithUnit(5120, main))) {
                sizes = true;
                assertEquals(SizeFormatter.formatSizeWithUnit(10240, main), text(main, R.id.tv_video_size));
                assertEquals(SizeFormatter.formatSizeWithUnit(4096, main), text(main, R.id.tv_audio_size));
                assertEquals(SizeFormatter.formatSizeWithUnit(2048, main), text(main, R.id.tv_document_size));
                assertEquals("3 apps", text(main, R.id.tv_install_app_count));
            } else if (text(main, R.id.tv_img_size).equals("2 files")) {
                counts = true;
                assertEquals("1 files", text(main, R.id.tv_video_size));
                assertEquals("1 files", text(main, R.id.tv_audio_size));
                assertEquals("2 files", text(main, R.id.tv_document_size));
                assertEquals("1 apps", text(main, R.id.tv_install_app_count));
            }
        }
        assertTrue("sizes shown", sizes);
        assertTrue("counts shown", counts);
        // Top apps by time on screen today, with their shares of the total.
        assertEquals(AppUtils.formatDurationHms(6 * HOUR), text(main, R.id.tv_total_usage));
        assertEquals("com.example.notes", text(main, R.id.tv_app_usage_3));
        assertEquals("50%", text(main, R.id.tv_usage_per_3));
        assertEquals("com.example.game", text(main, R.id.tv_app_usage_2));
        assertEquals("33%", text(main, R.id.tv_usage_per_2));
        assertEquals("com.example.system", text(main, R.id.tv_app_usage_1));
        assertEquals("16%", text(main, R.id.tv_usage_per_1));
    }

    @Test
    public void missingPermissionsShowGrantScreenAndGuidesEndOnMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppDriver driver = new AppDriver();
        Activity main = driver.launchToMain();
        // Without grants the launch may take longer, so this allows up to 40 steps of 500 ms,
        // about 20 s.
        for (int i = 0; i < 40 && !(main instanceof CleanMaxActivity); i++) main = driver.run(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_new_feature).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_grant_permission).getVisibility());

        // The user grants each in the system settings, then taps "Grant now" on the grant screen.
        grantAll(app, false);
        main.findViewById(R.id.btn_grant_now).performClick();
        driver.run(Duration.ofSeconds(3));
        assertEquals(View.GONE, main.findViewById(R.id.view_grant_permission).getVisibility());
        // Each guide button is clicked only while shown, so the test holds whether one or both
        // guides appear.
        for (int id : new int[] {R.id.btn_guide_enable_feature_1, R.id.btn_guide_enable_feature_2}) {
            if (main.findViewById(id).isShown()) {
                main.findViewById(id).performClick();
                driver.run(Duration.ofMillis(1500));
            }
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_introduce).getVisibility());
        // The start button is found by its string resource's text rather than by id.
        clickText(main, main.getString(R.string.start_app));
        driver.run(Duration.ofSeconds(2));
        assertEquals(View.GONE, main.findViewById(R.id.view_new_feature).getVisibility());
        // After the introduction the main screen must still be the top activity, not replaced by
        // another screen.
        assertEquals(main, driver.current());
    }

    /** Clicks the shown text, as a finger on it would reach its clickable parent. */
    private static void clickText(Activity screen, String text) {
        // Takes the first shown TextView, in depth-first order, whose text matches exactly. It
        // climbs to the nearest ancestor with a click listener; if none has one, it stops at the
        // topmost View and clicks that.
        for (View view : shown(screen.getWindow().getDecorView(), new java.util.ArrayList<>())) {
            if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
                View target = view;
                while (!target.hasOnClickListeners() && target.getParent() instanceof View) target = (View) target.getParent();
                target.performClick();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" on screen");
    }

    /**
     * Collects views in pre-order. A view that is not shown is skipped along with its whole
     * subtree, so hidden screens cannot match. The same list is filled and returned.
     */
    private static java.util.List<View> shown(View view, java.util.List<View> out) {
        if (!view.isShown()) return out;
        out.add(view);
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) shown(group.getChildAt(i), out);
        }
        return out;
    }

    private static String text(Activity screen, int id) {
        // The cast fails if the id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Makes parent folders, then sets the file's length to size bytes without writing content; an
     * existing file is resized.
     */
    private static void file(File root, String path, int size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
    }

    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600_000L;

    /** Usage the system recorded today: the hours the package was on screen. */
    private static void used(String name, int hours) {
        // The stats window runs from 10 hours ago to one minute ago, so the recorded usage ends
        // just before the screen reads it.
        long now = System.currentTimeMillis();
        UsageStats stats = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(name)
                .setFirstTimeStamp(now - 10 * HOUR).setLastTimeStamp(now - 60_000).setTotalTimeInForeground(hours * HOUR)
                .setLastTimeUsed(now - 60_000).setLastTimeVisible(now - 60_000).build();
        // The visible time is set by reflection to the same hours as the foreground time, so both
        // measures report the same value.
        ReflectionHelpers.setField(stats, "mTotalTimeVisible", hours * HOUR);
        UsageStatsManager manager = (UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(Context.USAGE_STATS_SERVICE);
        // Registered under INTERVAL_BEST in the shadow UsageStatsManager.
        shadowOf(manager).addUsageStats(UsageStatsManager.INTERVAL_BEST, stats);
    }

    private static void install(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // A solid green ColorDrawable gives each package an icon to show.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(name, new ColorDrawable(0xff00aa00));
    }

    /** Grants what the grant screen asks for, as the system settings would, with the feature guides done earlier. */
    private static void grantAll(Application app, boolean guidesDone) {
        // The app ops are set through the AppOpsManager itself. The overlay permission,
        // notification-policy access and POST_NOTIFICATIONS are granted through shadows, the way
        // the system settings would grant them.
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        int uid = android.os.Process.myUid();
        ops.setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The early return leaves the skip flags unset, so the second test still gets the feature
        // guides.
        if (!guidesDone) return;
        // The two skip flags are written to the app's BatteryDatabase before launch, and the
        // connection is closed after writing.
        BatteryDatabase database = new BatteryDatabase(app);
        database.saveBoolean("KEY_STATE_SKIP_NEW_FEATURE_1", true);
        database.saveBoolean("KEY_STATE_SKIP_NEW_FEATURE_2", true);
        database.closeDatabase();
    }

    /** The main screen, waiting a little longer than launchToMain on a busy machine. */
    private static Activity mainScreen(AppDriver driver, Activity screen) throws Exception {
        // Up to 40 steps of 500 ms, about 20 s.
        for (int i = 0; i < 40 && !(screen instanceof CleanMaxActivity); i++) screen = driver.run(Duration.ofMillis(500));
        assertTrue("main screen, not " + screen, screen instanceof CleanMaxActivity);
        // view_new_feature is gone only when the guide skip flags were saved, i.e. grantAll ran
        // with guidesDone set.
        assertEquals(View.GONE, screen.findViewById(R.id.view_new_feature).getVisibility());
        return screen;
    }
}
