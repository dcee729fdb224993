/*
 * Shows the privacy policy page in a WebView with JavaScript enabled, alongside a back button,
 * fonts and window colors set in onCreate. Every link is loaded in the same view, and any reported
 * load error replaces the web view with a no-connection text.
 */
package mirilio.phonecleaner.batterydoctor.fastcharging.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.AppUtils;
import app.util.FontManager;

import ads.BaseAdActivity;

import mirilio.phonecleaner.batterydoctor.fastcharging.R;

public class ActivityPolicyView extends BaseAdActivity {

    /**
     * Kept as a field because the error callback hides it.
     */
    private WebView webView;

    View.OnClickListener backClickListener = this::onBackClick;

    private void onBackClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    public void applyTextFonts() {
        FontManager fm = new FontManager(this);
        fm.applyProductSansBold((TextView) findViewById(R.id.tv_title));
        fm.applyProductSansBold((TextView) findViewById(R.id.tv_no_connection));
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

        setContentView(R.layout.activity_privacy_policy);

        setupBackButton();

        applyTextFonts();

        applyWindowStyle();

        webView = findViewById(R.id.policy_view);
        // JavaScript is enabled before the first load, so the policy page's scripts run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loads the link itself and returns true, so navigation never leaves this screen
                // for another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Hides the web view and shows tv_no_connection; nothing in this class switches
                // them back.
                webView.setVisibility(View.GONE);
                findViewById(R.id.tv_no_connection).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        // Set before loadUrl so it applies from the first load.
        webView.getSettings().setAllowFileAccess(false);

        webView.loadUrl("https://privacy.example/privacy-policy");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().gc();
    }
}
