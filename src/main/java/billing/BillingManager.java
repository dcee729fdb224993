/*
 * Connects to Google Play Billing for a single in-app product, keeps its details for showing the
 * price and launching the purchase, and acknowledges purchases the user owns. The constructor
 * starts the connection; a successful setup resets the retry delay and queries product details and
 * existing purchases, while a failed setup or a disconnection schedules a reconnect with a
 * doubling delay. Purchases from onPurchasesUpdated and queryPurchases both pass through
 * acknowledgePurchases, and each successful acknowledgement marks the user pro, stores the ads
 * flag as off and notifies the listener on the UI thread.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleObserver;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import ads3.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, ProductDetailsResponseListener {
    /**
     * Volatile so the double-checked locking in getInstance never sees a partly constructed
     * instance.
     */
    private static volatile BillingManager instance;
    /**
     * Set once from the first getInstance call; every toast, UI-thread post and preferences lookup
     * goes through this activity.
     */
    private final AppCompatActivity activity;
    private static final String TAG = "SC_BillingDataSource:" + BillingManager.class.getSimpleName();
    /**
     * Current reconnect delay in milliseconds: starts at 1000, doubled by scheduleRetry and reset
     * to 1000 after a successful setup.
     */
    private long retryDelayMs = 1000;
    /**
     * Bound to the main looper, so scheduled reconnects run on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * May be null until setListener2 is called; the callers that use it check for null first.
     */
    public PurchaseListener listener;
    private final BillingClient billingClient;
    /**
     * Replaced only by a non-empty OK product-details response; index 0 is the product used for
     * both the price and the purchase flow.
     */
    private final List<ProductDetails> productDetailsList = new ArrayList<>();

    private void notifyProductPurchased(String productId) {
        this.listener.onProductPurchased(productId);
    }

    private void showPurchaseToast() {
        Toast.makeText(
                this.activity,
                "Purchase successful. Thank you so much!",
                Toast.LENGTH_LONG).show();
    }
    /**
     * Non-OK acknowledgement results are ignored. On OK, ads are turned off and pro is set before
     * notifying, and the listener calls and toast go through runOnUiThread so they run on the main
     * thread whatever thread delivers the acknowledgement callback.
     */
    private void handlePurchaseResult(Purchase purchase, BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            savePurchaseState(false);
            AppPrefs.setPro(true);
            // A purchase can list several products; the listener gets one call per product ID.
            for (String productId : purchase.getProducts()) {
                if (this.listener != null) {
                    this.activity.runOnUiThread(() -> notifyProductPurchased(productId));
                }
            }
            this.activity.runOnUiThread(this::showPurchaseToast);
        }
    }

    private void handleQueryPurchases(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            acknowledgePurchases(purchases);
        }
    }

    /**
     * Passing this as the state listener routes the new setup result back to
     * onBillingSetupFinished.
     */
    private void retryConnection() {
        this.billingClient.startConnection(this);
    }

    private void acknowledgePurchases(List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // Pending purchases and ones already acknowledged are skipped, so only a newly
                // completed purchase reaches handlePurchaseResult and changes the stored state.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    this.billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            billingResult -> handlePurchaseResult(purchase, billingResult)
                    );
                }
            }
        }
    }
    /**
     * Requests details only for the one-time product super_cleaner_pro; the answer arrives in
     * onProductDetailsResponse.
     */
    private void queryProductDetails() {
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                List.of(QueryProductDetailsParams.Product.newBuilder()
                                        .setProductId("super_cleaner_pro")
                                        .setProductType(BillingClient.ProductType.INAPP)
                                        .build())
                        ).build();
        this.billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
    }
    // Reconnects after a delay that doubles each time, up to 15 minutes.
    private void scheduleRetry() {
        // The current delay is used before it is doubled, so waits go 1 s, 2 s, 4 s and so on;
        // after 512000 ms the next doubling, 1024000, is capped to 900000.
        mainHandler.postDelayed(this::retryConnection, this.retryDelayMs);
        this.retryDelayMs = Math.min(this.retryDelayMs * 2, 900000L);
    }

    /**
     * Returns a fixed message when no details are loaded yet, and null when the first product has
     * no one-time offer.
     */
    public final String getFormattedPrice() {
        if (this.productDetailsList.isEmpty() || this.productDetailsList.get(0) == null) {
            return "No products available!";
        }
        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = this.productDetailsList.get(0).getOneTimePurchaseOfferDetails();
        if (oneTimePurchaseOfferDetails != null) {
            return oneTimePurchaseOfferDetails.getFormattedPrice();
        }
        return null;
    }

    /**
     * The empty-list toast uses the stored activity, while the billing flow launches on the
     * activity passed in; a null first entry does nothing.
     */
    public void launchPurchaseFlow(Activity activity) {
        ProductDetails productDetails;
        if (this.productDetailsList.isEmpty()) {
            Toast.makeText(
                    this.activity,
                    "No products available or in testing, please try again later!",
                    Toast.LENGTH_LONG).show();
            return;
        } else {
            productDetails = this.productDetailsList.get(0);
        }
        if (productDetails != null) {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = List.of(BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails).build());
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList).build();
            this.billingClient.launchBillingFlow(activity, billingFlowParams);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        scheduleRetry();
    }
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // Only OK counts as connected; any other code retries. Resetting the delay makes the next
        // disconnection start again at 1 s.
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                retryDelayMs = 1000;
                queryProductDetails();
                queryPurchases();
                break;
            default:
                scheduleRetry();
        }
    }

    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {

        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                // An empty OK response keeps the previously loaded details rather than clearing
                // them.
                if (!list.isEmpty()) {
                    this.productDetailsList.clear();
                    this.productDetailsList.addAll(list);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // Response codes not listed here are ignored without feedback.
        switch (billingResult.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                if (list != null) {
                    acknowledgePurchases(list);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Toast.makeText(
                        this.activity,
                        "Purchase canceled , please try again a later!",
                        Toast.LENGTH_LONG).show();
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                if(this.listener != null) {
                    listener.onAlreadyOwned();
                }
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Toast.makeText(
                        this.activity,
                        "Purchase Error , please try again a later!",
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    public void queryPurchases() {
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        // Results go through handleQueryPurchases, which acknowledges only when the query returned
        // OK.
        this.billingClient.queryPurchasesAsync(queryPurchasesParams,
                (result, purchases) -> handleQueryPurchases(result, purchases)
        );
    }

    public void refreshPurchases() {
        queryPurchases();
    }

    private BillingManager(AppCompatActivity activity) {
        this.activity = activity;
        // With pending purchases enabled, such purchases reach acknowledgePurchases but are
        // skipped until their state is PURCHASED.
        this.billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        // Connecting here means setup and purchase results can arrive before setListener2 is
        // called, in which case listener notifications are skipped.
        this.billingClient.startConnection(this);
    }

    /**
     * Double-checked locking; the activity argument matters only on the first call, and later
     * calls return the existing instance unchanged.
     */
    public static BillingManager getInstance(AppCompatActivity activity) {
        if (instance == null) {
            synchronized(BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager(activity);
                }
            }
        }
        return instance;
    }

    public void setListener2(PurchaseListener listener) {
        this.listener = listener;
    }

    public interface PurchaseListener {
        void onProductPurchased(String productId);

        void onAlreadyOwned();
    }

    /**
     * Writes into the package-named preferences file, the same file and key that
     * AdsPreference.isShowAds reads.
     */
    public void savePurchaseState(boolean isShowAds) {
        SharedPreferences sharedPref = this.activity.getSharedPreferences(this.activity.getPackageName(), Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(AdsPreference.showAdsKey, isShowAds);
            editor.apply();
        }
    }
    public abstract static class AdsPreference {
        static String showAdsKey = "show_ads_in_app";

        public static boolean isShowAds(Context ctx) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
            // Defaults to true, so ads show until a successful acknowledgement stores false.
            boolean show_ads = sharedPreferences.getBoolean(showAdsKey, true);

            Log.i(TAG, "BillingDataSourceConstant: isShowAds = " + show_ads);
            return show_ads;
        }
    }
}
