/*
 * Holds one string named data, empty by default.
 */
package com.tools.iap.request.pay;

/**
 * 支付请求参数
 */
public class PayRequestData {
    public String data = "";
}
