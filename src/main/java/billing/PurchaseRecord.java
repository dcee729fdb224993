package billing;

import com.android.billingclient.api.Purchase;

/** One purchase as the paywall sees it: the product it is for and the store's purchase. */
public class PurchaseRecord {
    private final String productId;
    private final Purchase purchase;

    public PurchaseRecord(String productId, Purchase purchase) {
        this.productId = productId;
        this.purchase = purchase;
    }

    public String getProductId() {
        return productId;
    }

    /** Null when no store purchase exists (an error before the flow started). */
    public Purchase getPurchase() {
        return purchase;
    }
}
