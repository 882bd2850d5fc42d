// Stand-in for Google Play Billing (a billing service, not rebuilt here); see BillingClient.
package com.android.billingclient.api;

public class ProductDetails {
    public static class OneTimePurchaseOfferDetails {
        private final SkuDetails item;

        OneTimePurchaseOfferDetails(SkuDetails item) {
            this.item = item;
        }

        public long getPriceAmountMicros() {
            return item.priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return item.priceCurrencyCode;
        }
    }

    final SkuDetails item;

    ProductDetails(SkuDetails item) {
        this.item = item;
    }

    public String getProductId() {
        return item.sku;
    }

    public String getTitle() {
        return item.title;
    }

    public String getDescription() {
        return item.description;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails(item);
    }
}
