/*
 * Lists billing outcomes, each pairing a numeric code with a readable message; success is 0 and
 * each failure or cancel takes a code from 31001 to 31005.
 */
package com.gg.nova.iap.bean;

public enum XBillingResultCode {
    X_BILLING_SUCCESS(0, "Success."),
    X_BILLING_ERROR_REQUEST_PRODUCT(31001, "Products requested failed."),
    X_BILLING_ERROR_PRODUCT_ID_INVALID(31002, "Product ID is invalid."),
    X_BILLING_ERROR_NOT_SUPPORT(31003, "User is not able or allowed to make payments."),
    X_BILLING_CANCEL(31004, "User cancelled make payment."),
    X_BILLING_ERROR_GOOGLE_IAP(31005, "User make Google Play payment failed.");

    public int code;
    public String msg;

    private XBillingResultCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
