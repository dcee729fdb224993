package billing;

import java.util.Map;

/** What AdLoaderManager reports: product prices, new and restored purchases, and errors. */
public interface PurchaseCallback {
    void onProductsLoaded(Map<String, ProductPriceInfo> products);

    void onPurchased(PurchaseRecord record);

    void onPurchaseUpdated(PurchaseRecord record);

    /** code: the store's BillingResponseCode. */
    void onPurchaseError(PurchaseRecord record, Integer code);
}
