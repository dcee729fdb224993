/*
 * Covers setting up the app lock by drawing a pattern twice and giving a security answer, locking
 * and unlocking apps from the list, and resetting a forgotten pattern with the saved answer. Both
 * tests start the app through AppDriver, reach the main screen with toMain, and read stored values
 * back through BatteryDatabase and LockedAppDatabase. The static helpers are shared with other
 * tests: install registers a launcher app with the package manager, draw turns dot indices into
 * touch events over the 3×3 grid, and tap clicks the nearest clickable ancestor of a view showing
 * a given text.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.bellafen.BatteryDatabase;
import app.lockdb.LockedAppDatabase;
import mirilio.phonecleaner.batterydoctor.fastcharging.appslock.ActivityAppsLockHome;
import mirilio.phonecleaner.batterydoctor.fastcharging.appslock.ActivitySetPassword;
import mirilio.phonecleaner.batterydoctor.fastcharging.view.PatternsUnlockView;

/** App lock setup: a pattern twice and a security answer are saved; apps locked from the list stay locked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLockSetupTest {

    @Test
    public void setsPatternAndLocksTwoApps() throws Exception {
        AppDriver driver = new AppDriver();
        // Three launcher apps give the lock list its rows; only two get locked, so the third shows
        // that locking is per app.
        install("com.example.chat", "Chatter");
        install("com.example.notes", "Notebook");
        install("com.example.maps", "Mapper");

        Activity main = toMain(driver);
        main.findViewById(R.id.btn_app_lock).performClick();
        Activity setup = driver.run(Duration.ofSeconds(3));
        assertTrue(setup instanceof ActivitySetPassword);
        TextView title = setup.findViewById(R.id.tv_create_new);

        // Two dots are too few, and the title switches to the at-least-3-dots message.
        draw(setup.findViewById(R.id.lv_new_pass), 0, 1);
        driver.run(Duration.ofMillis(300));
        assertEquals(setup.getString(R.string.please_connect_at_least_3dots), title.getText().toString());
        // Dots 0, 1, 2 and 5 are stored as "1236", each index plus one in drawing order.
        draw(setup.findViewById(R.id.lv_new_pass), 0, 1, 2, 5);
        driver.run(Duration.ofMillis(500));
        // The confirm view appears only after a valid first pattern.
        assertEquals(View.VISIBLE, setup.findViewById(R.id.lv_new_pass_again).getVisibility());
        draw(setup.findViewById(R.id.lv_new_pass_again), 0, 1, 2, 5);
        driver.run(Duration.ofMillis(700));
        setup.findViewById(R.id.btn_next).performClick();
        driver.run(Duration.ofMillis(700));
        ((EditText) setup.findViewById(R.id.edt_answer)).setText("blue");
        setup.findViewById(R.id.btn_next).performClick();
        Activity home = driver.run(Duration.ofSeconds(3));

        BatteryDatabase prefs = new BatteryDatabase(setup);
        assertEquals("1236", prefs.getString("KEY_APP_LOCK_PASSWORD"));
        assertEquals("blue", prefs.getString("KEY_APP_LOCK_ANSWER"));
        // The test never picks a question; it only checks that one was saved.
        assertFalse(prefs.getString("KEY_APP_LOCK_QUESTION").isEmpty());
        assertTrue(home instanceof ActivityAppsLockHome);

        // Tapping a row toggles its lock, as the second tap on Chatter below shows.
        tap(home, "Chatter");
        driver.run(Duration.ofMillis(700));
        tap(home, "Notebook");
        driver.run(Duration.ofMillis(700));
        driver.finishAllBut(main);
        // A fresh home screen after the others close shows that the locks were stored, not just
        // kept in that screen.
        home = driver.start(new Intent(main, ActivityAppsLockHome.class));
        driver.run(Duration.ofSeconds(2));
        LockedAppDatabase locked = new LockedAppDatabase(main);
        assertTrue(locked.isLocked("com.example.chat"));
        assertTrue(locked.isLocked("com.example.notes"));
        assertFalse(locked.isLocked("com.example.maps"));

        tap(home, "Chatter");
        driver.run(Duration.ofMillis(700));
        // reload rereads the stored set so the change the screen made is seen.
        locked.reload();
        assertFalse(locked.isLocked("com.example.chat"));
        assertTrue(locked.isLocked("com.example.notes"));
    }

    @Test
    public void forgotPatternNeedsTheRightAnswer() throws Exception {
        AppDriver driver = new AppDriver();
        // A saved pattern, question and answer make the app-lock button open the lock home with
        // its forgot link, not the setup.
        BatteryDatabase prefs = new BatteryDatabase(RuntimeEnvironment.getApplication());
        prefs.saveString("KEY_APP_LOCK_PASSWORD", "1236");
        prefs.saveString("KEY_APP_LOCK_QUESTION", RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.question_arrays)[0]);
        prefs.saveString("KEY_APP_LOCK_ANSWER", "blue");
        Activity main = toMain(driver);
        main.findViewById(R.id.btn_app_lock).performClick();
        Activity gate = driver.run(Duration.ofSeconds(3));
        assertTrue(String.valueOf(gate), gate instanceof ActivityAppsLockHome);
        gate.findViewById(R.id.tv_forgot_password).performClick();
        Activity reset = driver.run(Duration.ofSeconds(2));
        assertTrue(String.valueOf(reset), reset instanceof ActivitySetPassword);

        ((EditText) reset.findViewById(R.id.edt_answer)).setText("red");
        reset.findViewById(R.id.btn_next).performClick();
        driver.run(Duration.ofMillis(700));
        // A wrong answer keeps the new-pattern view hidden.
        assertEquals(View.GONE, reset.findViewById(R.id.lv_new_pass).getVisibility());

        ((EditText) reset.findViewById(R.id.edt_answer)).setText("blue");
        reset.findViewById(R.id.btn_next).performClick();
        driver.run(Duration.ofMillis(700));
        // The bottom row, dots 6, 7 and 8, becomes "789".
        draw(reset.findViewById(R.id.lv_new_pass), 6, 7, 8);
        driver.run(Duration.ofMillis(500));
        draw(reset.findViewById(R.id.lv_new_pass_again), 6, 7, 8);
        driver.run(Duration.ofMillis(700));
        reset.findViewById(R.id.btn_next).performClick();
        driver.run(Duration.ofSeconds(1));
        assertEquals("789", prefs.getString("KEY_APP_LOCK_PASSWORD"));
        assertTrue(reset.isFinishing());
    }

    /** The app from its launcher up to the main screen (a slow start may take a few more seconds). */
    static Activity toMain(AppDriver driver) throws Exception {
        Activity main = driver.launchToMain();
        // This waits up to ten more seconds for a slow start.
        for (int i = 0; i < 10 && !(main instanceof CleanMaxActivity); i++) main = driver.run(Duration.ofSeconds(1));
        assertTrue(String.valueOf(main), main instanceof CleanMaxActivity);
        return main;
    }

    /** A launcher app as the package manager knows it. */
    static void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel is the label the package manager returns, so lists show this text.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.name = label;
        var pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // An activity with a MAIN/LAUNCHER filter makes the app show up in launcher queries.
        ComponentName activity = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(activity, filter);
    }

    /** Draws a pattern with the finger over the given dots (0..8, row by row). */
    static void draw(PatternsUnlockView view, int... dots) {
        long t = SystemClock.uptimeMillis();
        // Each cell is a third of the padded size; with 300 by 300 and no padding, dot 5 sits in
        // column 2 and row 1 at x 250 and y 150.
        float cw = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float ch = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        // A view that was never laid out has zero size and would put every dot on the padding
        // corner.
        assertTrue(cw > 0 && ch > 0);
        for (int i = 0; i < dots.length; i++) {
            float x = view.getPaddingLeft() + cw * (dots[i] % 3 + 0.5f);
            float y = view.getPaddingTop() + ch * (dots[i] / 3 + 0.5f);
            // All events share the down time t and step 20 ms apart: the first dot is DOWN, the
            // rest MOVE, and UP comes 10 ms after the last dot at the same spot.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == dots.length - 1) view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20 + 10, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /** Taps the row that shows the given text, as a finger would (the nearest clickable parent). */
    static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !view.hasOnClickListeners()) view = (View) view.getParent();
        // The error lists every visible text on the screen to show what was there.
        if (view == null) throw new AssertionError("no row " + text + " in " + AppDriver.texts(activity));
        view.performClick();
    }

    static View find(View view, String text) {
        // Hidden subtrees are skipped, as a finger cannot tap them.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals also matches styled text, and the first match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
