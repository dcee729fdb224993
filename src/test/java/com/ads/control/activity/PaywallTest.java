package com.ads.control.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import ads3.AppPrefs;
import app.ads.ViewIds;
import mirilio.phonecleaner.batterydoctor.fastcharging.AppDriver;

/**
 * The paywall, started as the system would: it shows its plans with the prices billing gives (the stand-in gives none,
 * so the screen's own defaults), and tapping a plan leaves the app unpaid. The other paywall, the thank-you and the guide screens open too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaywallTest {

    @Test
    public void paywallShowsPlansAndStaysUnpaidWhenAPlanIsTapped() throws Exception {
        AppDriver driver = new AppDriver();
        // After the splash has set the remote-config values the paywall reads (its plans' switches).
        Activity main = driver.launchToMain();
        Activity paywall = driver.start(new Intent(main, InAppActivity.class));
        driver.run(Duration.ofSeconds(2));
        assertEquals(paywall, driver.current());
        String year = ((TextView) paywall.findViewById(ViewIds.yearPriceLabel)).getText().toString();
        assertTrue(year, year.startsWith("10$"));

        for (int plan : new int[] {ViewIds.planOneLayout, ViewIds.monthPlan, ViewIds.oneTimeLayout}) {
            assertEquals(View.VISIBLE, paywall.findViewById(plan).getVisibility());
            paywall.findViewById(plan).performClick();
            driver.run(Duration.ofMillis(700));
            assertFalse(AppPrefs.isPro());
        }
        assertEquals(paywall, driver.current());
    }

    @Test
    public void otherPaywallThankYouAndGuideScreensOpen() {
        for (Class<? extends Activity> type : java.util.List.of(InAppActivityNew.class, ThankYouActivity.class, GuideLineActivity1.class,
                GuideLineActivity2.class, GuideLineActivity3.class, GuideLineActivity4.class)) {
            ComponentActivity screen = (ComponentActivity) Robolectric.buildActivity(type).setup().get();
            assertEquals(type.getSimpleName(), Lifecycle.State.RESUMED, screen.getLifecycle().getCurrentState());
        }
    }
}
