/*
 * Holds one string value, empty by default, and is taken by two callback constructors.
 */
package com.tools.iap.request.pay;

/**
 * 支付参数
 */
public class PayParams {
    public String value = "";
}
