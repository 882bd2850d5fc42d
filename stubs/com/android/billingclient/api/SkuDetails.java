// Stand-in for Google Play Billing (a billing service, not rebuilt here); see BillingClient.
package com.android.billingclient.api;

import java.util.Currency;

public class SkuDetails {
    final String sku;
    final String title;
    final String description;
    final long priceAmountMicros;
    final String priceCurrencyCode;

    SkuDetails(String sku, String title, String description, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /** The price as a shop shows it, e.g. "$1.99". */
    public String getPrice() {
        return Currency.getInstance(priceCurrencyCode).getSymbol() + java.math.BigDecimal.valueOf(priceAmountMicros, 6).stripTrailingZeros().toPlainString();
    }
}
