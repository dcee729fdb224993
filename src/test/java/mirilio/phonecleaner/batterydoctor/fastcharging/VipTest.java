/*
 * Checks the upgrade panel on the main screen against a billing client that offers no products.
 * The price field and a toast both report that none is available, and the app stays unpaid with
 * ads on. Back then closes the panel without leaving the main screen.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ads3.AppPrefs;
import app.util.AppUtils;
import billing.BillingManager;

/** VIP, unpaid: the upgrade panel shows the billing answer (no products), upgrading says none is available, ads stay on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VipTest {

    @Test
    public void upgradePanelOffersNoProductAndAppStaysUnpaid() throws Exception {
        AppDriver driver = new AppDriver();
        Activity main = ExitAndRateTest.readyMain(driver);

        main.findViewById(R.id.btn_vip).performClick();
        // The billing client posts its empty product answer to the main looper, so time must pass
        // before the price text can reflect it.
        driver.run(Duration.ofMillis(700));
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_vip_upgrade).getVisibility());
        assertEquals("No products available!", ((TextView) main.findViewById(R.id.tv_price_item)).getText().toString());

        main.findViewById(R.id.btn_upgrade_now).performClick();
        driver.run(Duration.ofMillis(700));
        // Only the start of the toast is compared, so any text after the phrase may vary.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No products available"));
        assertFalse(AppPrefs.isPro());
        assertTrue(BillingManager.AdsPreference.isShowAds(main));
        assertFalse(AppUtils.shouldShowPermissionPrompt(main));

        // Back closes the panel and stays on the main screen.
        main.onBackPressed();
        driver.run(Duration.ofMillis(700));
        assertEquals(View.GONE, main.findViewById(R.id.view_vip_upgrade).getVisibility());
        // The driver still reports the main screen, so Back was taken by the panel and did not
        // finish the activity.
        assertEquals(main, driver.current());
    }
}
