package billing;

import java.util.List;

/** One offer of a product (a one-time price, or a subscription offer with its pricing phases). */
public class ProductOffer {
    private final String offerToken;
    private final List<Price> prices;

    public ProductOffer(String offerToken, List<Price> prices) {
        this.offerToken = offerToken;
        this.prices = prices;
    }

    public String getOfferToken() {
        return offerToken;
    }

    /** The offer's prices in order (a subscription's pricing phases; one item for a one-time price). */
    public List<Price> getPrices() {
        return prices;
    }

    public static class Price {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String billingPeriod;

        public Price(String formattedPrice, long priceAmountMicros, String billingPeriod) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.billingPeriod = billingPeriod;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        /** The price in currency units (micros / 1,000,000). */
        public Double getPriceValue() {
            return priceAmountMicros / 1_000_000d;
        }

        public String getBillingPeriod() {
            return billingPeriod;
        }
    }
}
