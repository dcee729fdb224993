package billing;

/** A second listener of AdLoaderManager, told the same things as PurchaseCallback. */
public interface PriceListener extends PurchaseCallback {
}
