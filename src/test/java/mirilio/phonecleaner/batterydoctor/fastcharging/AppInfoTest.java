/*
 * Opens settings from the main screen and checks the about screen's version line and hidden update
 * button. It then returns to settings and opens the policy page, where the WebView's load is
 * failed by hand so the screen switches to its no-connection text. finishAllBut closes the about
 * screen so that the next run returns the policy screen as the top one.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityAppInfoView;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivityPolicyView;
import mirilio.phonecleaner.batterydoctor.fastcharging.activity.ActivitySetting;

/** From the settings screen: "about" shows the version name and code; the policy page shows its no-connection text. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppInfoTest {

    @Test
    public void aboutShowsVersionAndPolicyShowsNoConnection() throws Exception {
        AppDriver driver = new AppDriver();
        Activity main = CpuMonitorTest.toMain(driver);
        main.findViewById(R.id.btn_tools_setting).performClick();
        // run returns whatever screen is on top after 2 s, here the one the tap started.
        Activity settings = driver.run(Duration.ofSeconds(2));
        assertEquals(ActivitySetting.class, settings.getClass());

        settings.findViewById(R.id.btn_about).performClick();
        Activity about = driver.run(Duration.ofSeconds(2));
        assertEquals(ActivityAppInfoView.class, about.getClass());
        // The expected text holds the test build's version name 1.0 and version code 1.
        assertEquals("V. 1.0 ( 1 )", ((TextView) about.findViewById(R.id.tv_app_ver)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.btn_update).getVisibility());
        // Closing the about screen resumes settings, so its next button click starts a new screen
        // on top.
        driver.finishAllBut(settings);

        settings.findViewById(R.id.btn_privacy_policy).performClick();
        Activity policy = driver.run(Duration.ofSeconds(2));
        assertEquals(ActivityPolicyView.class, policy.getClass());
        WebView page = policy.findViewById(R.id.policy_view);
        // The shadow records the URL the page was asked to load; no request is made.
        assertEquals("https://privacy.example/privacy-policy", shadowOf(page).getLastLoadedUrl());
        // No network here: the page load fails the way WebView reports it.
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The client's error callback is called directly with a host-lookup failure, as WebView
        // reports one without network; the screen's handling of it hides the page and shows the
        // text.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED",
                "https://privacy.example/privacy-policy");
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, policy.findViewById(R.id.tv_no_connection).getVisibility());
    }
}
