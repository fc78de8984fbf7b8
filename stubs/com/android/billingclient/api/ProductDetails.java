// Stand-in for Google Play Billing Library's ProductDetails: a product's id, type and price offers.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final OneTimePurchaseOfferDetails oneTime;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    /** Test-side constructor: an in-app product gets a one-time offer, a subscription one base plan. */
    public ProductDetails(String productId, String productType, long priceAmountMicros, String priceCurrencyCode) {
        this.productId = productId;
        this.productType = productType;
        PricingPhase phase = new PricingPhase(priceAmountMicros, priceCurrencyCode);
        // Play hands out opaque offer tokens, while here the token is "offer-" plus the product
        // id, so it can be predicted from the id.
        String token = "offer-" + productId;
        boolean inapp = BillingClient.ProductType.INAPP.equals(productType);
        oneTime = inapp ? new OneTimePurchaseOfferDetails(token, phase) : null;
        // Every type but INAPP, not only SUBS, gets one subscription offer, with a single pricing
        // phase and a null offer id, the shape Play gives a bare base plan.
        subscriptionOffers = inapp ? null
                : Collections.singletonList(new SubscriptionOfferDetails(token, null, new PricingPhases(Collections.singletonList(phase))));
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTime;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId='" + productId + "', type='" + productType + "'}";
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String offerToken;
        private final PricingPhase price;

        OneTimePurchaseOfferDetails(String offerToken, PricingPhase price) {
            this.offerToken = offerToken;
            this.price = price;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public String getPriceCurrencyCode() {
            return price.getPriceCurrencyCode();
        }

        public long getPriceAmountMicros() {
            return price.getPriceAmountMicros();
        }
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final String offerId;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, String offerId, PricingPhases pricingPhases) {
            this.offerToken = offerToken;
            this.offerId = offerId;
            this.pricingPhases = pricingPhases;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public String getOfferId() {
            return offerId;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        PricingPhase(long priceAmountMicros, String priceCurrencyCode) {
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
