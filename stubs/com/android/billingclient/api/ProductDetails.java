// Stand-in for Play Billing's ProductDetails: the stand-in store's product, titled by its id, at a
// price formatted for the default locale; an in-app product has a one-time offer, a subscription one
// offer with one pricing phase.
package com.android.billingclient.api;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;

public final class ProductDetails {

    private static final double PRICE = 1.99;

    private final String productId;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        // Every product costs 1.99 in the default locale's currency, where Play Billing gives the
        // store's price.
        String price = NumberFormat.getCurrencyInstance().format(PRICE);
        boolean subs = BillingClient.ProductType.SUBS.equals(productType);
        oneTimeOffer = subs ? null : new OneTimePurchaseOfferDetails(price);
        // A subscription gets one offer, with token id plus ":offer", and one phase at the same
        // price.
        subscriptionOffers = subs
                ? Collections.singletonList(new SubscriptionOfferDetails(productId + ":offer", price)) : null;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Both title and description are the product id here.
     */
    public String getTitle() {
        return productId;
    }

    public String getDescription() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, String formattedPrice) {
            this.offerToken = offerToken;
            pricingPhases = new PricingPhases(new PricingPhase(formattedPrice));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(PricingPhase phase) {
            phases = Collections.singletonList(phase);
        }

        public List<PricingPhase> getPricingPhaseList() {
            return phases;
        }
    }

    public static final class PricingPhase {
        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
