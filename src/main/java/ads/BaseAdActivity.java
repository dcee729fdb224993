/*
 * Sets up a base activity: it themes and localizes the window before any layout exists, loads
 * billing prices and purchases into preferences, and shows, hides or releases ad views. onCreate
 * runs setupWindowTheme and applyLanguage before super.onCreate, and the overridden setContentView
 * adds system bar padding once a layout is set. loadAds creates the AdLoaderManager once and sends
 * both of its listeners to loadPrices, which stores formatted prices per product id and then calls
 * onPricesUpdated, and to recordPurchaseDate, which stores the first purchase date and sets the
 * pro flag. The pro flag in AppPrefs is cleared by loadAds, and it decides whether
 * hideAdContainers and showAdContainers do anything.
 */
package ads;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import billing.AdLoaderManager;
import billing.ProductOffer;
import billing.ProductPriceInfo;
import billing.PurchaseCallback;
import billing.PurchaseRecord;
import billing.PriceListener;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.ads.AdsApplication;
import app.ads.AppResources;
import app.ads.ColorRes;
import app.ads.StyleRes;
import app.ads.ViewIds;

import ads2.AdCloseListener;
import ads2.AdmobManager;

import ads3.AdUtils;
import ads3.AppPrefs;

/**
 * Subclasses supply the layouts. Of the public fields, only adManager is assigned in this class.
 * destroyAds releases whichever native ads and banner are non-null when the activity is destroyed.
 */
public abstract class BaseAdActivity extends AppCompatActivity {

    /**
     * Created at most once, by loadAds, and never set back to null here. While it is null, showAd
     * returns at once. Once it is set, a later loadAds call only calls onPricesUpdated again.
     */
    public AdLoaderManager adManager;
    public boolean isAdLoaded = false;
    public boolean isAdShowing = false;

    public AdCloseListener adSettings1;
    public RelativeLayout adContainer1;
    public String adKey1;
    public int adSlotId1;

    public AdCloseListener adSettings2;
    public RelativeLayout adContainer2;
    public String adKey2;
    public int adSlotId2;

    public AdCloseListener adSettings3;
    public RelativeLayout adContainer3;
    public String adKey3;
    public int adSlotId3;

    public AdCloseListener adSettings4;
    public RelativeLayout adContainer4;
    public String adKey4;
    public int adSlotId4;

    public AdCloseListener adSettings5;
    public RelativeLayout adContainer5;
    public String adKey5;
    public int adSlotId5;

    public RelativeLayout adContainer6;

    /**
     * Each NativeAd field is released with its own destroy(). Each MaxAd is released through the
     * MaxNativeAdLoader with the same number, so a MaxAd field needs its matching loader set as
     * well.
     */
    public NativeAd nativeAdMain;
    public NativeAd nativeAdBackup;
    public MaxAd maxAd1;
    public MaxNativeAdLoader maxNativeLoader1;

    public NativeAd admobNativeAd1;
    public NativeAd admobNativeAd2;

    public MaxAd maxAd2;
    public MaxNativeAdLoader maxNativeLoader2;
    public MaxAd maxAd3;
    public MaxNativeAdLoader maxNativeLoader3;

    public NativeAd admobNativeAd3;

    public MaxAd maxAd4;
    public MaxNativeAdLoader maxNativeLoader4;
    public MaxAd maxAd5;
    public MaxNativeAdLoader maxNativeLoader5;

    public MaxAdView maxBannerView;

    /**
     * Called from onCreate before super.onCreate and before any layout is inflated, so strings
     * resolved afterwards come from the chosen locale. The stored value NA means no explicit
     * choice was made.
     */
    private void applyLanguage() {
        String languageId = AppPrefs.getStringWithDefault("KEY_LANGUAGE", "NA");
        Log.d("lang.debug", "Language ID = " + languageId);

        // An empty stored value is turned back into the NA marker and saved, so it takes the same
        // fallback path as an unset one.
        if (languageId.isEmpty()) {
            languageId = "NA";
            AppPrefs.putString("KEY_LANGUAGE", languageId);
        }

        // With no explicit choice, the remembered default is used. On the first such run, the
        // device's current language is captured into KEY_LANGUAGE_DEFAULT, so later runs keep that
        // language even if the device locale changes.
        if (languageId.equalsIgnoreCase("NA")) {
            languageId = AppPrefs.getStringWithDefault("KEY_LANGUAGE_DEFAULT", "NA");
            if (languageId.equalsIgnoreCase("NA")) {
                languageId = getResources().getConfiguration().locale.getLanguage().toLowerCase();
                AppPrefs.putString("KEY_LANGUAGE_DEFAULT", languageId);
            }
            Log.d("lang.debug", "Language ID Default = " + languageId);
        }

        String targetLang = languageId.isEmpty() ? "NA" : languageId;
        // A space separates language and country. For example, "pt BR" gives new Locale("pt",
        // "BR"), while "en" gives a language-only Locale. Any part after the second is ignored.
        String[] parts = targetLang.split(" ");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        // The JVM default locale is changed too, so Locale-dependent formatting in the rest of the
        // process follows the same choice.
        Locale.setDefault(locale);

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        // Writing the locale into the resources' Configuration and passing it to
        // updateConfiguration changes the strings and resources this activity resolves from here
        // on.
        config.locale = locale;
        resources.updateConfiguration(config, metrics);
    }

    /**
     * Brings AppCompat's process-wide night mode into line with the stored dark theme preference.
     * setDefaultNightMode is called only when the mode differs, because changing it can recreate
     * started activities. Any exception is swallowed and onCreate continues.
     */
    private void applyNightMode() {
        boolean darkMode = AppPrefs.isDarkThemeEnabled();
        try {
            int currentMode = AppCompatDelegate.getDefaultNightMode();
            if (darkMode) {
                if (currentMode != AppCompatDelegate.MODE_NIGHT_YES) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
            } else {
                if (currentMode != AppCompatDelegate.MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Must run before super.onCreate so the window is themed before any view is inflated. The dark
     * theme clears the light status bar flag; the light theme sets it so its icons stay readable.
     */
    private void setupWindowTheme() {
        applyNightMode();
        View decorView = getWindow().getDecorView();
        if (AppPrefs.isDarkThemeEnabled()) {
            setTheme(StyleRes.darkTheme);
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            setTheme(StyleRes.lightTheme);
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // Both bars take the same color resource. It is looked up after setTheme, whichever theme
        // was picked.
        getWindow().setStatusBarColor(ContextCompat.getColor(this, ColorRes.mbridgeColorGamma));
        getWindow().setNavigationBarColor(ContextCompat.getColor(this, ColorRes.mbridgeColorGamma));
        // Orientation is reset to unspecified on every API level except 26. On 26 the requested
        // orientation is left as it was.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the ad slots keep their size and the rest of the layout
     * does not shift. Any of the five ids may be missing from a given layout, which is why each
     * one is null-checked. hideAdContainers posts this to the UI thread.
     */
    private void hideAdViews() {
        RelativeLayout adL = findViewById(ViewIds.adLayout);
        if (adL != null) adL.setVisibility(View.INVISIBLE);
        
        View adO = findViewById(ViewIds.adView1);
        if (adO != null) adO.setVisibility(View.INVISIBLE);
        
        View adP = findViewById(ViewIds.adView2);
        if (adP != null) adP.setVisibility(View.INVISIBLE);
        
        View adQ = findViewById(ViewIds.adView3);
        if (adQ != null) adQ.setVisibility(View.INVISIBLE);
        
        View adR = findViewById(ViewIds.adView4);
        if (adR != null) adR.setVisibility(View.INVISIBLE);
    }

    /**
     * Reverses hideAdViews for the same five ids, again skipping any the current layout lacks.
     */
    private void showAdViews() {
        RelativeLayout adL = findViewById(ViewIds.adLayout);
        if (adL != null) adL.setVisibility(View.VISIBLE);
        
        View adO = findViewById(ViewIds.adView1);
        if (adO != null) adO.setVisibility(View.VISIBLE);
        
        View adP = findViewById(ViewIds.adView2);
        if (adP != null) adP.setVisibility(View.VISIBLE);
        
        View adQ = findViewById(ViewIds.adView3);
        if (adQ != null) adQ.setVisibility(View.VISIBLE);
        
        View adR = findViewById(ViewIds.adView4);
        if (adR != null) adR.setVisibility(View.VISIBLE);
    }

    /**
     * The MAX layout is handled apart from the other ad views, so hideAdContainers can post it as
     * its own UI-thread step.
     */
    private void hideMaxAdView() {
        RelativeLayout maxLayout = findViewById(ViewIds.maxAdLayout);
        if (maxLayout != null) maxLayout.setVisibility(View.INVISIBLE);
    }

    private void showMaxAdView() {
        RelativeLayout maxLayout = findViewById(ViewIds.maxAdLayout);
        if (maxLayout != null) maxLayout.setVisibility(View.VISIBLE);
    }

    /**
     * A missing id makes findViewById return null. The resulting NullPointerException is caught,
     * so an absent view is just skipped.
     */
    private void hideNativeViewById(int viewId) {
        try {
            findViewById(viewId).setVisibility(View.INVISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the view VISIBLE again, as the counterpart to hideNativeViewById used by
     * showAdContainers. A missing view is skipped in the same way.
     */
    private void releaseNativeViewById(int viewId) {
        try {
            findViewById(viewId).setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Runs after super.onCreate. A failure in resetExpiredClicks is swallowed, so the first-open
     * logging still runs.
     */
    private void initAdsSdk() {
        try {
            AdsApplication.getInstance().resetExpiredClicks(false);
        } catch (Exception ignored) {
        }
        AdmobManager.getInstance().logFirstOpen(this);
    }

    /**
     * Clears the translucent status flag so the transparent status bar color set at the end takes
     * effect. It then lets the layout extend under the bars while hiding navigation.
     * setSystemUiVisibility replaces the whole flag set, so the light status bar flag from
     * setupWindowTheme is dropped here.
     */
    public void setFullscreenFlags() {
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(attrs);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public void setImmersiveMode(boolean immersive) {
        Window window = getWindow();
        View decorView = window.getDecorView();

        // API 30 and later use WindowInsetsController, and older levels use the legacy visibility
        // flags. In both paths the navigation bar is hidden, and the status bar is hidden only for
        // immersive mode on a display without a cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            android.view.WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                // On a cutout display, immersive true behaves like false: the decor fits the
                // system windows and the status bar stays shown, so content is not drawn under the
                // cutout.
                if (immersive && !AdUtils.hasDisplayCutout(this)) {
                    window.setDecorFitsSystemWindows(false);
                    controller.hide(android.view.WindowInsets.Type.statusBars() | android.view.WindowInsets.Type.navigationBars());
                } else {
                    window.setDecorFitsSystemWindows(true);
                    controller.hide(android.view.WindowInsets.Type.navigationBars());
                    controller.show(android.view.WindowInsets.Type.statusBars());
                }
                // Hidden bars come back as transient overlays when the user swipes, rather than
                // staying shown.
                controller.setSystemBarsBehavior(android.view.WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // The legacy path always combines sticky immersive with hidden navigation. Fullscreen
            // is added only for immersive mode without a cutout. The light status bar flag is
            // added for the light theme because this call replaces the whole flag set.
            int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (immersive && !AdUtils.hasDisplayCutout(this)) {
                flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (!AppPrefs.isDarkThemeEnabled()) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            int systemUiVisibility = flags;
            decorView.setSystemUiVisibility(systemUiVisibility);
            // Re-apply the flags after layout unless the keyboard is taking up the screen
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                int screenHeight = decorView.getHeight();
                android.graphics.Rect visibleFrame = new android.graphics.Rect();
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                // visibleFrame.bottom is the lowest visible y in window coordinates. Its gap to
                // the decor view's height is therefore the area covered from below.
                int viewHeight = visibleFrame.bottom;
                int heightDiff = screenHeight - viewHeight;
                // A height gap above 200 dp is taken as the soft keyboard being open. For example,
                // a 2400 px decor view whose visible frame ends at 1500 px gives 900 px, so the
                // flags are left alone while it is shown.
                if (heightDiff > AdUtils.dpToPxSystem(200)) {
                    return;
                }
                // Applies the flags captured when this listener was added, so a theme change made
                // afterwards is only picked up by a new setImmersiveMode call.
                decorView.setSystemUiVisibility(systemUiVisibility);
            });
        }
    }

    /**
     * Screens smaller than LARGE, which includes SMALL, NORMAL and an undefined size, are locked
     * to portrait. The exception is multi-window mode on API 26 and later, where orientation is
     * left unspecified. LARGE and XLARGE screens always stay unspecified.
     */
    public void lockOrientationForScreenSize() {
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (screenSize < Configuration.SCREENLAYOUT_SIZE_LARGE) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isInMultiWindowMode()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                try {
                    // An IllegalStateException from setRequestedOrientation is caught, which
                    // leaves the orientation as it was.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } catch (IllegalStateException e) {
                }
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Empty hook for subclasses. It runs after loadPrices has stored every price it could, and
     * from loadAds when the manager already exists.
     */
    public void onPricesUpdated() {
    }

    /**
     * Keys are built from the product id string resolved from productKeyId. With one offer, it
     * writes _price and sets _once_price to true. With exactly two offers, it writes _price,
     * _price_offer and _price_offer_value. Any other count, including no offers, writes nothing.
     */
    public void savePriceForProduct(int productKeyId, ProductPriceInfo detail) {
        if (detail.getOffers() == null || detail.getOffers().size() != 1) {
            // With two offers, the higher one is the regular price and the lower one the offer
            try {
                // Worked example: offers at 9.99 then 4.99 take the else branch, so _price gets
                // the 9.99 text, _price_offer gets the 4.99 text, and _price_offer_value is 4.99f.
                // Only the first price of each offer is compared.
                if (detail.getOffers() == null || detail.getOffers().size() != 2) return;
                Double firstPrice = (detail.getOffers().get(0)).getPrices().get(0).getPriceValue();
                Double secondPrice = (detail.getOffers().get(1)).getPrices().get(0).getPriceValue();
                // A null value in either offer returns before any key is written. Other lookup
                // failures are swallowed by the catch below.
                if (firstPrice == null || secondPrice == null) return;
                // Equal prices fall to the else branch, where the first offer is treated as the
                // regular price.
                if (firstPrice < secondPrice) {
                    AppPrefs.putString(getString(productKeyId) + "_price", (detail.getOffers().get(1)).getPrices().get(0).getFormattedPrice());
                    AppPrefs.putString(getString(productKeyId) + "_price_offer", (detail.getOffers().get(0)).getPrices().get(0).getFormattedPrice());
                    AppPrefs.putFloat(getString(productKeyId) + "_price_offer_value", (float) firstPrice.doubleValue());
                } else {
                    AppPrefs.putString(getString(productKeyId) + "_price", (detail.getOffers().get(0)).getPrices().get(0).getFormattedPrice());
                    AppPrefs.putString(getString(productKeyId) + "_price_offer", (detail.getOffers().get(1)).getPrices().get(0).getFormattedPrice());
                    AppPrefs.putFloat(getString(productKeyId) + "_price_offer_value", (float) secondPrice.doubleValue());
                }
            } catch (Exception ignored) {
            }
        } else {
            // With a single offer, its first price is stored as the regular price, and _once_price
            // records that this product has only one price.
            AppPrefs.putString(getString(productKeyId) + "_price", (detail.getOffers().get(0)).getPrices().get(0).getFormattedPrice());
            AppPrefs.putBoolean(getString(productKeyId) + "_once_price", true);
        }
    }

    /**
     * The offers map must not be null. The two in-app ids get a _price only when they have exactly
     * one offer, and the seven subscription ids go through savePriceForProduct. Ids missing from
     * the map leave their earlier stored values untouched. onPricesUpdated runs at the end even if
     * nothing was written.
     */
    public void loadPrices(Map<String, ProductPriceInfo> offers) {
        if (offers.get(getString(AppResources.inAppProduct1)) != null) {
            ProductPriceInfo detail = offers.get(getString(AppResources.inAppProduct1));
            if (detail != null && detail.getOffers() != null && detail.getOffers().size() == 1) {
                // The in-app path writes only _price. It never writes _once_price or the offer
                // keys.
                AppPrefs.putString(getString(AppResources.inAppProduct1) + "_price", ((ProductOffer) detail.getOffers().get(0)).getPrices().get(0).getFormattedPrice());
            }
        }
        if (offers.get(getString(AppResources.inAppProduct2)) != null) {
            ProductPriceInfo detail = offers.get(getString(AppResources.inAppProduct2));
            if (detail != null && detail.getOffers() != null && detail.getOffers().size() == 1) {
                AppPrefs.putString(getString(AppResources.inAppProduct2) + "_price", ((ProductOffer) detail.getOffers().get(0)).getPrices().get(0).getFormattedPrice());
            }
        }
        if (offers.get(getString(AppResources.subscriptionProduct1)) != null) {
            ProductPriceInfo detail = offers.get(getString(AppResources.subscriptionProduct1));
            if (detail != null) savePriceForProduct(AppResources.subscriptionProduct1, detail);
        }
        if (offers.get(getString(AppResources.subscriptionProduct6)) != null) {
            ProductPriceInfo detail = offers.get(getString(AppResources.subscriptionProduct6));
            if (detail != null) savePriceForProduct(AppResources.subscriptionProduct6, detail);
        }
        if (offers.get(getString(AppResources.subscriptionProduct7)) != null) {
            ProductPriceInfo detail = offers.get(getString(AppResources.subscriptionProduct7));
            if (detail != null) savePriceForProduct(AppResources.subscriptionProduct7, detail);
        }
        if (offers.get(getString(AppResources.subscriptionProduct2)) != null) {
            ProductPriceInfo detail = offers.get(getString(AppResources.subscriptionProduct2));
            if (detail != null) savePriceForProduct(AppResources.subscriptionProduct2, detail);
        }
        if (offers.get(getString(AppResources.subscriptionProduct3)) != null) {
            ProductPriceInfo detail = offers.get(getString(AppResources.subscriptionProduct3));
            if (detail != null) savePriceForProduct(AppResources.subscriptionProduct3, detail);
        }
        if (offers.get(getString(AppResources.subscriptionProduct4)) != null) {
            ProductPriceInfo detail = offers.get(getString(AppResources.subscriptionProduct4));
            if (detail != null) savePriceForProduct(AppResources.subscriptionProduct4, detail);
        }
        if (offers.get(getString(AppResources.subscriptionProduct5)) != null) {
            ProductPriceInfo detail = offers.get(getString(AppResources.subscriptionProduct5));
            if (detail != null) savePriceForProduct(AppResources.subscriptionProduct5, detail);
        }
        onPricesUpdated();
    }

    /**
     * Marks the user as pro; called after a purchase has been recorded.
     */
    public void markAdsRemoved() {
        // Once set, this flag makes hideAdContainers and showAdContainers return early.
        AppPrefs.setPro(true);
    }

    /**
     * Checks the purchase's product id, which must not be null, against each of the nine product
     * ids in turn. On a match, the current date is stored under the id plus _date_time only if no
     * date is stored yet, so the first purchase date survives later updates. Pro is then set. An
     * id that matches none of them changes nothing.
     */
    public void recordPurchaseDate(PurchaseRecord purchase) {
        // --- Product 1 ---
        if (purchase.getProductId().equals(getString(AppResources.inAppProduct1))) {
            if (AppPrefs.getString(getString(AppResources.inAppProduct1) + "_date_time") == null) {
                AppPrefs.putString(getString(AppResources.inAppProduct1) + "_date_time", AdUtils.getCurrentDateString());
            }
            markAdsRemoved();
        }

        // --- Product 2 ---
        if (purchase.getProductId().equals(getString(AppResources.inAppProduct2))) {
            if (AppPrefs.getString(getString(AppResources.inAppProduct2) + "_date_time") == null) {
                AppPrefs.putString(getString(AppResources.inAppProduct2) + "_date_time", AdUtils.getCurrentDateString());
            }
            markAdsRemoved();
        }
        // --- Product 3 ---
        if (purchase.getProductId().equals(getString(AppResources.subscriptionProduct1))) {
            if (AppPrefs.getString(getString(AppResources.subscriptionProduct1) + "_date_time") == null) {
                AppPrefs.putString(getString(AppResources.subscriptionProduct1) + "_date_time", AdUtils.getCurrentDateString());
            }
            markAdsRemoved();
        }
        // --- Product 4 ---
        if (purchase.getProductId().equals(getString(AppResources.subscriptionProduct6))) {
            if (AppPrefs.getString(getString(AppResources.subscriptionProduct6) + "_date_time") == null) {
                AppPrefs.putString(getString(AppResources.subscriptionProduct6) + "_date_time", AdUtils.getCurrentDateString());
            }
            markAdsRemoved();
        }
        // --- Product 5 ---
        if (purchase.getProductId().equals(getString(AppResources.subscriptionProduct7))) {
            if (AppPrefs.getString(getString(AppResources.subscriptionProduct7) + "_date_time") == null) {
                AppPrefs.putString(getString(AppResources.subscriptionProduct7) + "_date_time", AdUtils.getCurrentDateString());
            }
            markAdsRemoved();
        }
        // --- Product 6 ---
        if (purchase.getProductId().equals(getString(AppResources.subscriptionProduct2))) {
            if (AppPrefs.getString(getString(AppResources.subscriptionProduct2) + "_date_time") == null) {
                AppPrefs.putString(getString(AppResources.subscriptionProduct2) + "_date_time", AdUtils.getCurrentDateString());
            }
            markAdsRemoved();
        }
        // --- Product 7 ---
        if (purchase.getProductId().equals(getString(AppResources.subscriptionProduct3))) {
            if (AppPrefs.getString(getString(AppResources.subscriptionProduct3) + "_date_time") == null) {
                AppPrefs.putString(getString(AppResources.subscriptionProduct3) + "_date_time", AdUtils.getCurrentDateString());
            }
            markAdsRemoved();
        }
        // --- Product 8 ---
        if (purchase.getProductId().equals(getString(AppResources.subscriptionProduct4))) {
            if (AppPrefs.getString(getString(AppResources.subscriptionProduct4) + "_date_time") == null) {
                AppPrefs.putString(getString(AppResources.subscriptionProduct4) + "_date_time", AdUtils.getCurrentDateString());
            }
            markAdsRemoved();
        }
        // --- Product 9 ---
        if (purchase.getProductId().equals(getString(AppResources.subscriptionProduct5))) {
            if (AppPrefs.getString(getString(AppResources.subscriptionProduct5) + "_date_time") == null) {
                AppPrefs.putString(getString(AppResources.subscriptionProduct5) + "_date_time", AdUtils.getCurrentDateString());
            }
            markAdsRemoved();
        }
    }

    /**
     * Order matters: the decor is set to draw behind the bars, and the theme and locale are
     * applied while no view exists yet. super.onCreate runs after that, and the ads SDK last.
     * setTheme has to come before views are inflated to affect them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Draw behind the system bars
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setupWindowTheme();
        applyLanguage();
        super.onCreate(savedInstanceState);
        initAdsSdk();
    }

    @Override
    protected void onDestroy() {
        // destroyAds runs after super.onDestroy. It ignores each release failure, so one failing
        // ad does not stop the others from being released.
        super.onDestroy();
        destroyAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls AdmobManager on every resume, including each return from another app or screen.
        AdmobManager.getInstance().reloadAdsAfterClick(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only the layout-id overload is overridden. Layouts set by passing a View do not get the
        // inset padding.
        super.setContentView(layoutResID);
        setupEdgeToEdgePadding();
    }

    /**
     * Needed because onCreate lets content draw under the system bars. The listener keeps left and
     * right padding and overwrites top and bottom on every insets dispatch. It returns the insets
     * unconsumed, so children still receive them. requestApplyInsets starts a first pass.
     */
    public void setupEdgeToEdgePadding() {
        // If the layout has the insets root view, pad its top and bottom
        // by the system bar insets.
        View navSpacer = findViewById(ViewIds.insetsRoot);
        if (navSpacer != null) {
            ViewCompat.setOnApplyWindowInsetsListener(navSpacer, (v, windowInsets) -> {
                Insets navInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(v.getPaddingLeft(), navInsets.top, v.getPaddingRight(), navInsets.bottom);
                return windowInsets;
            });
            ViewCompat.requestApplyInsets(navSpacer);
        }
    }

    /**
     * Starts the flow for the given product id on the billing manager, if it has been created.
     */
    public void showAd(String adKey, boolean reload) {
        if (adManager == null) return;
        // With reload true, the id goes to subscribe, and otherwise to purchase. The flag
        // therefore picks between the two flows, with the remaining arguments passed as null.
        if (reload) {
            adManager.subscribe(this, adKey, null, null, null);
        } else {
            adManager.purchase(this, adKey, null, null);
        }
    }

    /**
     * Creates the billing manager with the product ids and its listeners,
     * or notifies {@link #onPricesUpdated()} if it already exists.
     */
    public void loadAds() {
        // A second call does not rebuild the manager. It only reruns the onPricesUpdated hook, and
        // any failure in that hook is ignored.
        if (adManager != null) {
            try { onPricesUpdated(); } catch (Exception ignored) {}
            return;
        }
        List<String> productIds;
        List<String> subscriptionIds;
        List<String> adKeys;
        String serviceKey;
        try {
            // The pro flag is cleared before the manager exists. It stays cleared until a purchase
            // callback reaches recordPurchaseDate, so ad containers are handled as for a non-pro
            // user until then.
            AppPrefs.setPro(false);

            productIds = Arrays.asList(
                    getString(AppResources.inAppProduct1),
                    getString(AppResources.inAppProduct2)
            );
            subscriptionIds = java.util.Collections.singletonList(
                    "base"
            );
            adKeys = Arrays.asList(
                    getString(AppResources.subscriptionProduct1),
                    getString(AppResources.subscriptionProduct6),
                    getString(AppResources.subscriptionProduct2),
                    getString(AppResources.subscriptionProduct3),
                    getString(AppResources.subscriptionProduct4),
                    getString(AppResources.subscriptionProduct5),
                    getString(AppResources.subscriptionProduct7)
            );
            // The service key is read from remote config under gg_service_key. If any lookup here
            // throws, the method returns with adManager still null, so a later call tries again.
            serviceKey = FirebaseRemoteConfig.getInstance().getString("gg_service_key");
        } catch (Exception ignored) {
            return;
        }
        try {
            // If the constructor throws, adManager stays null and the next loadAds call retries.
            adManager = new AdLoaderManager(this, productIds, subscriptionIds, adKeys, serviceKey, true);
            adManager.setConnectionListener((connected, code) -> {});
            // Both listeners send product maps to loadPrices, and both purchased and updated
            // records to recordPurchaseDate. Error callbacks and the connection listener do
            // nothing.
            adManager.setPurchaseCallback(new PurchaseCallback() {
                @Override
                public void onProductsLoaded(Map<String, ProductPriceInfo> map) {
                    loadPrices(map);
                }

                @Override
                public void onPurchased(PurchaseRecord record) { recordPurchaseDate(record); }

                @Override
                public void onPurchaseError(PurchaseRecord record, Integer num) {}

                @Override
                public void onPurchaseUpdated(PurchaseRecord record) { recordPurchaseDate(record); }
            });
            adManager.setPriceListener(new PriceListener() {
                @Override
                public void onProductsLoaded(Map<String, ProductPriceInfo> map) {
                    loadPrices(map);
                }

                @Override
                public void onPurchased(PurchaseRecord record) { recordPurchaseDate(record); }

                @Override
                public void onPurchaseUpdated(PurchaseRecord record) { recordPurchaseDate(record); }

                @Override
                public void onPurchaseError(PurchaseRecord record, Integer num) {}
            });
        } catch (Exception ignored) {}
    }

    /**
     * Destroys the loaded native ads and the banner view.
     */
    public void destroyAds() {
        // Each release sits in its own try, so a failure does not skip the rest. The fields are
        // not cleared afterwards, so a repeated call releases the same objects again.
        if (nativeAdMain != null) {
            try { nativeAdMain.destroy(); } catch (Exception ignored) {}
        }
        if (nativeAdBackup != null) {
            try { nativeAdBackup.destroy(); } catch (Exception ignored) {}
        }
        if (admobNativeAd1 != null) {
            try { admobNativeAd1.destroy(); } catch (Exception ignored) {}
        }
        if (admobNativeAd2 != null) {
            try { admobNativeAd2.destroy(); } catch (Exception ignored) {}
        }
        if (admobNativeAd3 != null) {
            try { admobNativeAd3.destroy(); } catch (Exception ignored) {}
        }
        // Each MaxAd is released through its paired loader rather than by itself.
        if (maxAd1 != null) {
            try { maxNativeLoader1.destroy(maxAd1); } catch (Exception ignored) {}
        }
        if (maxAd2 != null) {
            try { maxNativeLoader2.destroy(maxAd2); } catch (Exception ignored) {}
        }
        if (maxAd3 != null) {
            try { maxNativeLoader3.destroy(maxAd3); } catch (Exception ignored) {}
        }
        if (maxAd4 != null) {
            try { maxNativeLoader4.destroy(maxAd4); } catch (Exception ignored) {}
        }
        if (maxAd5 != null) {
            try { maxNativeLoader5.destroy(maxAd5); } catch (Exception ignored) {}
        }
        if (maxBannerView != null) {
            try { maxBannerView.destroy(); } catch (Exception ignored) {}
        }
    }

    /**
     * Hides the ad layouts on the UI thread unless {@link AppPrefs#isPro()} is set.
     */
    public void hideAdContainers() {
        // Returns early for pro users, so after a purchase these views are left as they are.
        if (AppPrefs.isPro()) return;
        // runOnUiThread runs the step at once on the UI thread and posts it from any other thread,
        // so callers on any thread can use this.
        try { runOnUiThread(this::hideAdViews); } catch (Exception ignored) {}
        try { runOnUiThread(this::hideMaxAdView); } catch (Exception ignored) {}
        try {
            // getIdentifier returns 0 when the name is not an id in this package, so the step is
            // skipped for layouts without it.
            int recyclerId = getResources().getIdentifier("admobRecycleView", "id", getPackageName());
            if (recyclerId > 0) runOnUiThread(() -> hideNativeViewById(recyclerId));
        } catch (Exception ignored) {}
        try {
            // Every key stored in AppPrefs is tried as a view id name, and keys that match no id
            // give 0 and are skipped. Unlike the posted steps above, this loop changes views
            // directly, so it needs the caller to be on the UI thread.
            Set<String> viewIdSet = AppPrefs.getKeys();
            if (!viewIdSet.isEmpty()) {
                for (String idName : viewIdSet) {
                    int resId = getResources().getIdentifier(idName, "id", getPackageName());
                    View idView = resId > 0 ? findViewById(resId) : null;
                    if (idView != null) idView.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Shows the ad layouts on the UI thread unless {@link AppPrefs#isPro()} is set.
     */
    public void showAdContainers() {
        // Also returns early for pro users, so it does not reveal ad views once the flag is set.
        if (AppPrefs.isPro()) return;
        try { runOnUiThread(this::showAdViews); } catch (Exception ignored) {}
        try { runOnUiThread(this::showMaxAdView); } catch (Exception ignored) {}
        try {
            int recyclerId = getResources().getIdentifier("admobRecycleView", "id", getPackageName());
            // Uses releaseNativeViewById to make the list visible again, posted to the UI thread
            // like the steps above.
            if (recyclerId > 0) runOnUiThread(() -> releaseNativeViewById(recyclerId));
        } catch (Exception ignored) {}
        try {
            // Uses the same key-to-id lookup as hideAdContainers, here setting each matching view
            // VISIBLE directly on the calling thread.
            Set<String> viewIdSet = AppPrefs.getKeys();
            if (!viewIdSet.isEmpty()) {
                for (String idName : viewIdSet) {
                    int resId = getResources().getIdentifier(idName, "id", getPackageName());
                    View idView = resId > 0 ? findViewById(resId) : null;
                    if (idView != null) idView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ignored) {}
    }
}
