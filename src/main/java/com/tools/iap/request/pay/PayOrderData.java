/*
 * Holds one string value, empty by default.
 */
package com.tools.iap.request.pay;

/**
 * 支付下单参数
 */
public class PayOrderData {
    public String value = "";
}
