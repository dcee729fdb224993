/*
 * Exercises the six home-screen widgets end to end under Robolectric. Each button on the widget
 * screen must produce one pin request, which the Launcher shadow records in order. The test then
 * starts the app's service by hand, sends a sticky battery state, creates one widget per provider
 * with fixed size options and calls each provider's onUpdate. The texts the widgets show are
 * compared with the faked battery level and memory figures, and a tap on the RAM widget must start
 * the running-apps activity.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityWidget;
import mirilio.phonecleaner.batterydoctor.fastcharging.service.MiriLioService;
import mirilio.phonecleaner.batterydoctor.fastcharging.widget.BatteryWidgetProvider;
import mirilio.phonecleaner.batterydoctor.fastcharging.widget.CPUWidgetProvider;
import mirilio.phonecleaner.batterydoctor.fastcharging.widget.Device2WidgetProvider;
import mirilio.phonecleaner.batterydoctor.fastcharging.widget.DeviceWidgetProvider;
import mirilio.phonecleaner.batterydoctor.fastcharging.widget.RamWidgetProvider;
import mirilio.phonecleaner.batterydoctor.fastcharging.widget.StorageWidgetProvider;

/** Widgets: the widget screen asks the launcher to pin each widget; each provider's update has the service fill it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetsTest.Launcher.class)
public class WidgetsTest {

    /** The launcher's side: records pin requests, and applies a provider-wide update to that provider's widgets. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        /**
         * Static, so every shadow instance adds to one list; nothing in this file clears it, so
         * the equality check below assumes it starts empty.
         */
        static final List<String> pinned = new ArrayList<>();

        @Implementation
        protected boolean requestPinAppWidget(ComponentName provider, Bundle extras, PendingIntent callback) {
            // Records the provider's class name in call order and reports the request as accepted;
            // the callback is never sent.
            pinned.add(provider.getClassName());
            return true;
        }

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Resolves the provider to the ids the shadow created for it and applies the views to
            // each one; before createWidget has run for that provider the id list is empty and the
            // views reach no widget.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * The id must name a TextView inside that widget's view, or the lookup or the cast fails.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void pinsEachWidgetAndServiceFillsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        shadowOf(widgets).setRequestPinAppWidgetSupported(true);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 bytes is 4 GiB in total and 1L << 30 is 1 GiB available, the figures the RAM
        // percentage is checked against below.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        AppDriver driver = new AppDriver();
        Activity main = CpuMonitorTest.toMain(driver);
        main.findViewById(R.id.btn_widget).performClick();
        Activity screen = driver.run(Duration.ofSeconds(2));
        assertEquals(ActivityWidget.class, screen.getClass());
        int[] buttons = {R.id.btn_widget_battery, R.id.btn_widget_ram, R.id.btn_widget_storage, R.id.btn_widget_cpu,
                R.id.btn_widget_device_1, R.id.btn_widget_device_2};
        for (int button : buttons) {
            screen.findViewById(button).performClick();
            driver.run(Duration.ofMillis(600));
        }
        // The lists match only if each button made exactly one pin request, in click order.
        assertEquals(Arrays.asList(BatteryWidgetProvider.class.getName(), RamWidgetProvider.class.getName(),
                StorageWidgetProvider.class.getName(), CPUWidgetProvider.class.getName(),
                DeviceWidgetProvider.class.getName(), Device2WidgetProvider.class.getName()), Launcher.pinned);

        // The service the main screen started, and the battery state the system keeps.
        Intent started;
        // Skips other started services until the app's own turns up; if it is absent,
        // getNextStartedService returns null and the loop ends in a NullPointerException instead
        // of spinning.
        while (!MiriLioService.class.getName().equals(
                (started = shadowOf(app).getNextStartedService()).getComponent().getClassName())) { }
        // Robolectric only records the start, so the service is created and sent one start command
        // here.
        Robolectric.buildService(MiriLioService.class, started).create().startCommand(0, 1);
        // Sticky, so the battery state stays retrievable after the send. Level 64 of scale 100
        // gives the 64% checked twice below, plugged 0 means on battery, and temperature and
        // voltage are in tenths of a degree Celsius and in millivolts (31.0 °C, 4.1 V).
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 64).putExtra("scale", 100)
                .putExtra("plugged", 0).putExtra("temperature", 310).putExtra("voltage", 4100));
        driver.run(Duration.ofMillis(600));

        // The launcher places the six widgets (with their sizes), then AppWidgetManager asks each provider to update.
        Object[][] placed = {
                {BatteryWidgetProvider.class, R.layout.widget_battery},
                {RamWidgetProvider.class, R.layout.widget_ram_info},
                {StorageWidgetProvider.class, R.layout.widget_storage_info},
                {CPUWidgetProvider.class, R.layout.widget_cpu_info},
                {DeviceWidgetProvider.class, R.layout.widget_device_info},
                {Device2WidgetProvider.class, R.layout.widget_device_info_2},
        };
        int[] ids = new int[placed.length];
        // Every widget gets the same size range through its options: 250 to 320 dp wide and 110 to
        // 180 dp high.
        Bundle size = new Bundle();
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 250);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 320);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 180);
        for (int i = 0; i < placed.length; i++) {
            @SuppressWarnings("unchecked")
            Class<? extends AppWidgetProvider> type = (Class<? extends AppWidgetProvider>) placed[i][0];
            // createWidget hands out a new id bound to that provider and to the layout paired with
            // it.
            ids[i] = shadowOf(widgets).createWidget(type, (Integer) placed[i][1]);
            widgets.updateAppWidgetOptions(ids[i], size);
        }
        for (int id : ids) {
            // Each provider is updated for its own id only, with 300 ms afterwards so that work it
            // posted can finish before the views are read.
            shadowOf(widgets).getAppWidgetProviderFor(id).onUpdate(app, widgets, new int[] {id});
            driver.run(Duration.ofMillis(300));
        }

        // The ids follow the order of placed, so ids[0] is the battery widget, and 64% is 64 of
        // scale 100.
        assertEquals("64%", text(shadowOf(widgets).getViewFor(ids[0]), R.id.tv_battery_level));
        // (4 GiB total - 1 GiB available) / 4 GiB = 75% in use.
        assertTrue(text(shadowOf(widgets).getViewFor(ids[1]), R.id.tv_ram_percent).equals("75%"));
        // Storage and CPU figures come from values this test does not fix, so only a whole-number
        // percentage is required.
        assertTrue(text(shadowOf(widgets).getViewFor(ids[2]), R.id.tv_storage_percent).matches("\\d+%"));
        assertTrue(text(shadowOf(widgets).getViewFor(ids[3]), R.id.tv_cpu_percent).matches("\\d+%"));
        assertEquals("64%", text(shadowOf(widgets).getViewFor(ids[4]), R.id.tv_battery_level));
        assertTrue(text(shadowOf(widgets).getViewFor(ids[5]), R.id.tv_ram_percent).matches("\\d+%"));

        // A tap on the RAM widget opens the running-apps screen.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        // The tap runs the click intent set on the RAM widget's button.
        shadowOf(widgets).getViewFor(ids[1]).findViewById(R.id.btn_ram).performClick();
        assertEquals("mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityRunningApps",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
