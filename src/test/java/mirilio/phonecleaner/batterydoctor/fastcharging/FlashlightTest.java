/*
 * Starts ActivityFlashLight directly, with a shadow camera "0" and screen brightness set to 102.
 * It toggles the torch through the flashlight button and switches to device mode, where the screen
 * light raises brightness to 255. Closing must restore 102. The driver is kept in a field, so the
 * @After method finishes every screen even when an assertion fails part-way.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.provider.Settings;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.time.Duration;

import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityFlashLight;

/** Flashlight, started by explicit intent as the system would: torch on at open, toggle, screen light in device mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlashlightTest {

    private AppDriver driver;

    /** No screen of this test outlives it (a later test's night-mode change would recreate it). */
    @After
    public void closeScreens() throws Exception {
        if (driver != null) driver.finishAllBut(null);
    }

    @Test
    public void torchTogglesAndScreenLightRestoresBrightness() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraManager cameras = app.getSystemService(CameraManager.class);
        // A camera with default characteristics is needed so torch mode can be read for id "0".
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102); // 40 %
        driver = new AppDriver();

        Activity light = driver.start(new Intent(app, ActivityFlashLight.class));
        driver.run(Duration.ofMillis(500));
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // No run between these clicks: each torch change must already show right after
        // performClick returns.
        light.findViewById(R.id.btn_turn_flashlight_on).performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        light.findViewById(R.id.btn_turn_flashlight_on).performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        light.findViewById(R.id.btn_device).performClick();
        // Switching to device mode turns the torch off.
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        // The first tap asks for the write-settings permission (a dialog); the next one lights the screen.
        light.findViewById(R.id.btn_turn_flashlight_on).performClick();
        driver.run(Duration.ofMillis(600));
        light.findViewById(R.id.btn_turn_flashlight_on).performClick();
        assertEquals(View.VISIBLE, light.findViewById(R.id.view_flashlight_font).getVisibility());
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        light.findViewById(R.id.btn_close).performClick();
        assertTrue(light.isFinishing());
        // Brightness is back to 102 as soon as the close finishes the activity, with no wait.
        assertEquals(102, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }
}
