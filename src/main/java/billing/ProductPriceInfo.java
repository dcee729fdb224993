/*
 * Pairs the store's ProductDetails for one product with the offers built from them. The details
 * are what a purchase flow is launched with, while the offers supply prices and offer tokens.
 */
package billing;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

/** The store's details of one product and its offers. */
public class ProductPriceInfo {
    private final ProductDetails details;
    private final List<ProductOffer> offers;

    public ProductPriceInfo(ProductDetails details, List<ProductOffer> offers) {
        this.details = details;
        this.offers = offers;
    }

    public ProductDetails getDetails() {
        return details;
    }

    public List<ProductOffer> getOffers() {
        return offers;
    }
}
