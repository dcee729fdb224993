package com.ads.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import mirilio.phonecleaner.batterydoctor.fastcharging.AppDriver;

/**
 * The holding screen before an interstitial ("inter", as AdmobManager starts it) or an open ad ("open", as AppOpenManager
 * starts it): with the ad stand-ins reporting no fill, it waits its 1.5 s and then closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdAppearActivityTest {

    @Test
    public void closesWhenNoAdComesForInterAndOpen() throws Exception {
        AppDriver driver = new AppDriver();
        Activity main = driver.launchToMain();
        for (String type : new String[] {"inter", "open"}) {
            Intent intent = new Intent(main, AdAppearActivity.class).putExtra("type", type);
            Activity screen = driver.start(intent);
            assertEquals(AdAppearActivity.class, screen.getClass());
            driver.run(Duration.ofSeconds(3));
            assertTrue(type + " screen still open", screen.isFinishing() || screen.isDestroyed());
            assertEquals(main, driver.current());
        }
    }
}
