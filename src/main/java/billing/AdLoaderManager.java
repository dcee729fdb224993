/*
 * Wraps a Play Billing client for a paywall. The constructor builds the client and connects. When
 * setup succeeds, it loads product details for the in-app and subscription ids and then restores
 * owned purchases of both types. Loaded prices are kept in a map keyed by product id, which
 * subscribe and purchase read to start a purchase flow. Store results pass through handlePurchase,
 * which drops non-purchased or unverified purchases, acknowledges unacknowledged ones and reports
 * each product to the two optional listeners on the UI thread.
 */
package billing;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The paywall's billing wrapper over Play Billing: connects, loads the prices of the in-app
 * products and subscriptions, restores owned purchases, starts purchase flows and reports to its
 * listeners. When a licence key is given, a purchase counts only if its signature verifies.
 */
public class AdLoaderManager implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "AdLoaderManager";

    /** Reports the connection state: connected, and the store's response code. */
    public interface ConnectionListener {
        void onConnection(boolean connected, int code);
    }

    /**
     * Used to build the client and to post every product, purchase and error report onto the UI
     * thread.
     */
    private final Activity activity;
    private final List<String> inAppIds;
    private final List<String> basePlanIds;
    private final List<String> subscriptionIds;
    private final String licenseKey;
    private final boolean logging;
    private final BillingClient billingClient;
    /**
     * Product details by product id, filled by both in-app and subscription queries; a later load
     * for the same id replaces the entry. subscribe and purchase only find products present here.
     */
    private final Map<String, ProductPriceInfo> products = new HashMap<>();

    private ConnectionListener connectionListener;
    private PurchaseCallback purchaseCallback;
    private PriceListener priceListener;

    public AdLoaderManager(Activity activity, List<String> inAppIds, List<String> basePlanIds, List<String> subscriptionIds, String licenseKey, boolean logging) {
        this.activity = activity;
        // Null id lists become empty, so queries and offer filtering can call isEmpty and contains
        // without null checks.
        this.inAppIds = inAppIds == null ? Collections.emptyList() : inAppIds;
        this.basePlanIds = basePlanIds == null ? Collections.emptyList() : basePlanIds;
        this.subscriptionIds = subscriptionIds == null ? Collections.emptyList() : subscriptionIds;
        this.licenseKey = licenseKey;
        this.logging = logging;
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        // Connecting starts here, so setup finishes whenever the client calls back; a listener
        // that is still null at that moment is simply skipped.
        billingClient.startConnection(this);
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public void setPurchaseCallback(PurchaseCallback callback) {
        purchaseCallback = callback;
    }

    public void setPriceListener(PriceListener listener) {
        priceListener = listener;
    }

    private void log(String message) {
        if (logging) Log.i(TAG, message);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // The connection listener is told first, and it is called directly on the billing callback
        // rather than posted to the UI thread.
        boolean ok = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
        log("Billing setup finished: " + result.getResponseCode());
        if (connectionListener != null) connectionListener.onConnection(ok, result.getResponseCode());
        // On failure nothing is queried, so no prices load and no purchases are restored.
        if (!ok) return;
        queryProducts(BillingClient.ProductType.INAPP, inAppIds);
        queryProducts(BillingClient.ProductType.SUBS, subscriptionIds);
        queryOwned(BillingClient.ProductType.INAPP);
        queryOwned(BillingClient.ProductType.SUBS);
    }

    @Override
    public void onBillingServiceDisconnected() {
        log("Billing service disconnected");
        if (connectionListener != null) {
            // A lost connection is reported as connected=false with the SERVICE_DISCONNECTED code.
            connectionListener.onConnection(false, BillingClient.BillingResponseCode.SERVICE_DISCONNECTED);
        }
    }

    private void queryProducts(String type, List<String> ids) {
        // An empty id list sends no request, so that product type yields no onProductsLoaded call.
        if (ids.isEmpty()) return;
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (String id : ids) {
            list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(list).build(), (result, detailsList) -> {
            // A failed query is dropped without telling any listener.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
            for (ProductDetails details : detailsList) {
                products.put(details.getProductId(), new ProductPriceInfo(details, offersOf(details)));
            }
            log("Products loaded (" + type + "): " + detailsList.size());
            // Listeners get a snapshot of every product loaded so far, so the subscription result
            // also carries in-app entries loaded earlier; later puts into products do not change
            // what was handed out.
            Map<String, ProductPriceInfo> copy = new HashMap<>(products);
            activity.runOnUiThread(() -> {
                if (purchaseCallback != null) purchaseCallback.onProductsLoaded(copy);
                if (priceListener != null) priceListener.onProductsLoaded(copy);
            });
        });
    }

    /** Subscription offers of the known base plans (all when none is named), or the one-time price. */
    private List<ProductOffer> offersOf(ProductDetails details) {
        List<ProductOffer> offers = new ArrayList<>();
        if (details.getSubscriptionOfferDetails() != null) {
            for (ProductDetails.SubscriptionOfferDetails offer : details.getSubscriptionOfferDetails()) {
                // When base plan ids are given, offers of other plans are skipped. For example,
                // with ["monthly"], a product with monthly and yearly offers keeps only the
                // monthly one; an empty list keeps every offer.
                if (!basePlanIds.isEmpty() && !basePlanIds.contains(offer.getBasePlanId())) continue;
                List<ProductOffer.Price> prices = new ArrayList<>();
                // One Price per pricing phase, kept in the store's order.
                for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                    prices.add(new ProductOffer.Price(phase.getFormattedPrice(), phase.getPriceAmountMicros(), phase.getBillingPeriod()));
                }
                offers.add(new ProductOffer(offer.getOfferToken(), prices));
            }
        } else if (details.getOneTimePurchaseOfferDetails() != null) {
            ProductDetails.OneTimePurchaseOfferDetails once = details.getOneTimePurchaseOfferDetails();
            // A one-time product has no offer token, so the offer's token is null and its single
            // price has no billing period. A product with neither kind of details gets an empty
            // list.
            offers.add(new ProductOffer(null, Collections.singletonList(
                    new ProductOffer.Price(once.getFormattedPrice(), once.getPriceAmountMicros(), null))));
        }
        return offers;
    }

    private void queryOwned(String type) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build(), (result, purchases) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
            // Restored purchases go through the same checks as new ones but are reported as
            // updates.
            for (Purchase purchase : purchases) handlePurchase(purchase, false);
        });
    }

    /** Starts a subscription flow for productId (offerId picks an offer; null takes the first). */
    public void subscribe(Activity activity, String productId, String offerId, String accountId, String profileId) {
        ProductPriceInfo info = products.get(productId);
        String offerToken = null;
        // Defaults to the first offer's token, and an offerId equal to some offer's token replaces
        // it. For example, with offers A and B, offerId B launches with B, while a null or unknown
        // offerId launches with A. With no loaded product or no offers, the token stays null.
        if (info != null && !info.getOffers().isEmpty()) {
            offerToken = info.getOffers().get(0).getOfferToken();
            for (ProductOffer offer : info.getOffers()) {
                if (offerId != null && offerId.equals(offer.getOfferToken())) offerToken = offer.getOfferToken();
            }
        }
        launch(activity, productId, info, offerToken);
    }

    /** Starts a one-time purchase flow for productId. */
    public void purchase(Activity activity, String productId, String accountId, String profileId) {
        // No offer token is set, so the flow uses the product details alone.
        launch(activity, productId, products.get(productId), null);
    }

    private void launch(Activity activity, String productId, ProductPriceInfo info, String offerToken) {
        // A product that was never loaded, because its query failed, its id was not configured or
        // setup had not finished, is reported as ITEM_UNAVAILABLE instead of launching.
        if (info == null) {
            log("Product not available: " + productId);
            reportError(productId, BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            return;
        }
        BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(info.getDetails());
        if (offerToken != null) params.setOfferToken(offerToken);
        BillingResult result = billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(params.build())).build());
        // OK only means the flow started; its outcome arrives later through onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            reportError(productId, result.getResponseCode());
        }
    }

    private void reportError(String productId, int code) {
        // Error records carry no store purchase, and productId itself is null when the error comes
        // from onPurchasesUpdated.
        PurchaseRecord record = new PurchaseRecord(productId, null);
        activity.runOnUiThread(() -> {
            if (purchaseCallback != null) purchaseCallback.onPurchaseError(record, code);
            if (priceListener != null) priceListener.onPurchaseError(record, code);
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Any other outcome, including a user cancel or an OK with a null list, is reported as one
        // error with a null product id.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) handlePurchase(purchase, true);
        } else {
            reportError(null, result.getResponseCode());
        }
    }

    /** A purchased, verified purchase is acknowledged if needed and reported for each product. */
    private void handlePurchase(Purchase purchase, boolean isNew) {
        // Pending and other non-purchased states are ignored here and produce no report.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) return;
        if (!isSignatureValid(purchase)) {
            log("Purchase signature does not verify: " + purchase.getOrderId());
            return;
        }
        if (!purchase.isAcknowledged()) {
            // Acknowledgement is asynchronous and its result is only logged; the purchase is
            // reported below whatever that result is.
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build(), r -> log("Acknowledged: " + r.getResponseCode()));
        }
        // A purchase can cover several products, so each product id gets its own record and
        // report.
        for (String productId : purchase.getProducts()) {
            PurchaseRecord record = new PurchaseRecord(productId, purchase);
            activity.runOnUiThread(() -> {
                // isNew separates purchases from a flow (onPurchased) from restored ones found by
                // queryOwned (onPurchaseUpdated).
                if (isNew) {
                    if (purchaseCallback != null) purchaseCallback.onPurchased(record);
                    if (priceListener != null) priceListener.onPurchased(record);
                } else {
                    if (purchaseCallback != null) purchaseCallback.onPurchaseUpdated(record);
                    if (priceListener != null) priceListener.onPurchaseUpdated(record);
                }
            });
        }
    }

    /** With no licence key there is nothing to verify against; with one, the RSA signature must match. */
    private boolean isSignatureValid(Purchase purchase) {
        // With a null or empty licence key, every purchase passes.
        if (licenseKey == null || licenseKey.isEmpty()) return true;
        try {
            byte[] keyBytes = Base64.decode(licenseKey, Base64.DEFAULT);
            // The key is read as a Base64 X.509 RSA public key, and the purchase's original JSON
            // is checked against its Base64-decoded signature.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(purchase.getOriginalJson().getBytes());
            return sig.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
