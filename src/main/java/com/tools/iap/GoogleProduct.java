/*
 * Plain data holder for one store item's details: identifier, localized title and description,
 * price text, currency code and symbol, and a numeric amount. The fields are public, so the
 * getters and setters are a second way to reach the same values. IQueryCallback receives an array
 * of these from a product query.
 */
package com.tools.iap;

public class GoogleProduct {
    /**
     * 商品id
     */
    public String productIdentifier;
    /**
     * 本地化描述
     */
    public String localizedDescription;
    /**
     * 本地化标题
     */
    public String localizedTitle;
    /**
     * 价格
     */
    public String price;
    /**
     * 货币码
     */
    public String currencyCode;
    /**
     * 货币符号
     */
    public String currencySymbol;
    /**
     * 数量
     */
    public float amount;

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public String getLocalizedDescription() {
        return localizedDescription;
    }

    public String getLocalizedTitle() {
        return localizedTitle;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    /**
     * Returns 0.0 until setAmount is called, because the field is a primitive float with no
     * initializer.
     */
    public float getAmount() {
        return amount;
    }

    public void setProductIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    public void setLocalizedDescription(String localizedDescription) {
        this.localizedDescription = localizedDescription;
    }

    public void setLocalizedTitle(String localizedTitle) {
        this.localizedTitle = localizedTitle;
    }

    /**
     * Stores the price text as given; nothing here parses it or keeps it in step with amount.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        // Prints all seven fields, with text values in single quotes; an unset text field prints
        // as null.
        return "GGNovaGoogleProduct{" +
                "productIdentifier='" + productIdentifier + '\'' +
                ", localizedDescription='" + localizedDescription + '\'' +
                ", localizedTitle='" + localizedTitle + '\'' +
                ", price='" + price + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", currencySymbol='" + currencySymbol + '\'' +
                ", amount=" + amount +
                '}';
    }
}
