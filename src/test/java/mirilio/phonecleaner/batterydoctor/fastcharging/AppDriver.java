package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app under Robolectric the way the system would: the start-up provider, the launcher entry of the manifest,
 * each activity the app starts, results handed back to the screen that asked for them.
 */
public class AppDriver {
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();

    public AppDriver() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        // As on a device: the app's uid belongs to its package, and there is a shared external storage.
        shadowOf(app.getPackageManager()).setPackagesForUid(android.os.Process.myUid(), app.getPackageName());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Frames come with the clock, as the display's vsync does (a view animation that restarts itself on its end
        // would otherwise run for ever at one instant).
        ShadowChoreographer.setPaused(true);
        // As a device's runtime does before any app runs, the native runtime's JNI constants (file descriptor and
        // buffer classes) are set up on the main thread: set up lazily, two of the app's threads getting there first at
        // once use each other's JNI environment, which aborts or hangs the process.
        try (FileInputStream empty = new FileInputStream(File.createTempFile("empty", null))) {
            BitmapFactory.decodeFileDescriptor(empty.getFD());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the activity the manifest names for MAIN / LAUNCHER. */
    public Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app.getPackageName(), found.get(0).activityInfo.name);
        return start(main);
    }

    /**
     * Starts the app from its launcher entry after a first run that already chose the language (the flag the language
     * screen keeps), and runs it until the main screen is up.
     */
    public Activity launchToMain() throws ClassNotFoundException, InterruptedException {
        app.bellafen.BatteryDatabase database = new app.bellafen.BatteryDatabase(RuntimeEnvironment.getApplication());
        database.saveBoolean("KEY_STATE_SHOWED_LANGUAGE_FIRST", true);
        launch();
        // The splash waits up to its open-ad time in real time; a busy machine may need longer.
        return runUntil(CleanMaxActivity.class, Duration.ofSeconds(40));
    }

    /** Runs the app until a screen of the given type is on top, or the time is up; returns the top screen. */
    public Activity runUntil(Class<? extends Activity> type, Duration most) throws ClassNotFoundException, InterruptedException {
        Activity top = current();
        for (long waited = 0; waited < most.toMillis() && (top == null || top.getClass() != type); waited += 500) {
            top = run(Duration.ofMillis(500));
        }
        return top;
    }

    /** Runs the app until the given screen is on top (a loaded host may be slower than the usual waits), then 1 s more. */
    public Activity waitFor(Class<?> screen) throws ClassNotFoundException, InterruptedException {
        for (int i = 0; i < 40 && !screen.isInstance(current()); i++) run(Duration.ofMillis(500));
        return run(Duration.ofSeconds(1));
    }

    /** Starts the activity an intent names, as the system would for a startActivity call. */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // As the system does: the screen below pauses, the new one comes up, then the one below stops unless the new
        // one lets it show through.
        ActivityController<? extends Activity> below = controllerOf(current());
        if (below != null && resumed.remove(below.get())) below.pause();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        resumed.add(controller.get());
        if (below != null && !isTranslucent(controller.get()) && stopped.add(below.get())) below.stop();
        // The system shows the app's window once the activity is resumed; Lottie animates only in a shown window.
        Object root = controller.get().getWindow().getDecorView().getViewRootImpl();
        if (root != null) {
            ReflectionHelpers.callInstanceMethod(root, "handleAppVisibility",
                    ReflectionHelpers.ClassParameter.from(boolean.class, true));
        }
        return controller.get();
    }

    /** Finishes every screen above the given one, as Back would, and lets the looper settle. */
    public void finishAllBut(Activity keep) throws ClassNotFoundException, InterruptedException {
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            if (controller.get() != keep && !controller.get().isDestroyed()) {
                controller.get().finish();
                close(controller);
            }
        }
        controllers.removeIf(controller -> controller.get() != keep);
        resumeTop();
        run(Duration.ofMillis(600));
    }

    /** The screens that are up (started and not finished), bottom first. */
    public List<Activity> screens() {
        List<Activity> up = new ArrayList<>();
        for (ActivityController<? extends Activity> controller : controllers) {
            if (!controller.get().isFinishing() && !controller.get().isDestroyed()) up.add(controller.get());
        }
        return up;
    }

    /** The top activity that has not finished, or null. */
    public Activity current() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            Activity activity = controllers.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) return activity;
        }
        return null;
    }

    /**
     * Lets the main looper run for the given time in small steps; every activity that any running screen starts is
     * started in turn, and a finished screen that was started for a result hands it back.
     */
    public Activity run(Duration total) throws ClassNotFoundException, InterruptedException {
        long steps = total.toMillis() / 100;
        for (long i = 0; i < steps; i++) {
            // Timers on the app's own threads run in real time, so the clock of the main looper keeps pace with it.
            Thread.sleep(100);
            // In display frames of about 16 ms, so that animations run at their own pace.
            for (int frame = 0; frame < 6; frame++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4));
            followStarted();
        }
        return current();
    }

    private void followStarted() throws ClassNotFoundException {
        // Robolectric keeps one list of the intents started for a result; the screen on top is the one that asked.
        Activity top = current();
        List<Intent> forResult = new ArrayList<>();
        ShadowActivity.IntentForResult asked;
        while (top != null && (asked = shadowOf(top).getNextStartedActivityForResult()) != null) {
            // Robolectric lists a plain startActivity here too, with no request code: it is started from the list below.
            if (asked.requestCode < 0) continue;
            forResult.add(asked.intent);
            if (isOwn(asked.intent, top)) {
                askedBy.put(start(asked.intent), new Object[] {top, asked.intent});
            }
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            Activity activity = controller.get();
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (removeEqual(forResult, next)) continue;
                if (isOwn(next, activity)) {
                    start(next);
                }
            }
        }
        // A finished screen that was started for a result hands it back, as the system does.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            Activity finished = controller.get();
            Object[] asker = askedBy.get(finished);
            if (!finished.isFinishing() || asker == null) continue;
            askedBy.remove(finished);
            shadowOf((Activity) asker[0]).receiveResult((Intent) asker[1], shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        }
        // A finished screen goes away and the one below it comes back to the front.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(controllers)) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed() && !askedBy.containsKey(controller.get())) {
                close(controller);
                resumeTop();
            }
        }
    }

    private void close(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        if (resumed.remove(activity)) controller.pause();
        if (stopped.add(activity)) controller.stop();
        controller.destroy();
        // Its window is gone, and with it the drawing that drives view animations.
        stopAnimations(activity.getWindow().getDecorView());
    }

    private static void stopAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) stopAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    private void resumeTop() {
        ActivityController<? extends Activity> top = controllerOf(current());
        if (top == null || resumed.contains(top.get())) return;
        if (stopped.remove(top.get())) top.restart();
        top.resume();
        resumed.add(top.get());
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get() == activity) return controller;
        }
        return null;
    }

    private static boolean isTranslucent(Activity activity) {
        android.content.res.TypedArray values =
                activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        boolean translucent = values.getBoolean(0, false);
        values.recycle();
        return translucent;
    }

    private final java.util.Set<Activity> resumed = new java.util.HashSet<>();
    private final java.util.Set<Activity> stopped = new java.util.HashSet<>();

    /** Screens of other apps (settings, the store, a browser) are the system's: only the app's own are started. */
    private static boolean isOwn(Intent intent, Activity from) {
        return intent.getComponent() != null && intent.getComponent().getPackageName().equals(from.getPackageName());
    }

    private static boolean removeEqual(List<Intent> intents, Intent intent) {
        for (int i = 0; i < intents.size(); i++) {
            if (intents.get(i).filterEquals(intent)) {
                intents.remove(i);
                return true;
            }
        }
        return false;
    }

    private final Map<Activity, Object[]> askedBy = new HashMap<>();

    /** Every text shown on the screen, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = Math.max(1, root.getWidth());
        int height = Math.max(1, root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
