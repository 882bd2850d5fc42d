/*
 * Callbacks for a purchase flow: order created, payment succeeded, or payment failed with a code
 * and message.
 */
package com.tools.iap;

public interface IPayCallback {
    /**
     * 创建订单成功
     */
    void onCreateOrder(String order);

    /**
     * 支付成功
     */
    void onPaySuccess(String payMask);

    /**
     * 支付失败
     */
    void onPayFailed(int errorCode, String msg);

}
