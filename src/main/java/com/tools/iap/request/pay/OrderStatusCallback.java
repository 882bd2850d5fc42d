/*
 * Reads order.status from a success payload. A status from 20 through 29 passes order.id to the
 * delegate, and any other status reports error 1015 with the payload. Transport errors pass
 * through unchanged.
 */
package com.tools.iap.request.pay;

import com.tools.iap.request.RequestCallback;

import org.json.JSONObject;

public class OrderStatusCallback implements RequestCallback<String> {

    public final RequestCallback delegate;

    public OrderStatusCallback(PayParams data, RequestCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void a(String value) {
        String result = (String) value;
        try {
            JSONObject object = new JSONObject(result);
            JSONObject order = object.optJSONObject("order");
            // Example: status 25 succeeds, while 19 and 30 fail. A missing status reads as 0 and
            // fails.
            if (order.optInt("status") >= 20 && order.optInt("status") < 30) {
                if (delegate != null)
                    delegate.a(order.optString("id"));
            } else {
                if (delegate != null)
                    delegate.a(1015, "订单异常，" + result, null);
            }
        } catch (Exception ex) {
            // Also reached when "order" is absent, because order is then null, and reported as -2.
            ex.printStackTrace();
            if (delegate != null)
                delegate.a(-2, "抛出异常：" + ex.getMessage() + "，返回参数：" + result, null);
        }
    }

    @Override
    public void a(int code, String message, String response) {
        if (delegate != null)
            delegate.a(code, message, response);
    }
}
