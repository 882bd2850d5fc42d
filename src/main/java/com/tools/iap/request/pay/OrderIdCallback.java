/*
 * Parses a success payload as JSON and passes order.id to the delegate, while error callbacks are
 * forwarded unchanged.
 */
package com.tools.iap.request.pay;

import com.tools.iap.request.RequestCallback;

import org.json.JSONObject;

public class OrderIdCallback implements RequestCallback<String> {

    public final RequestCallback delegate;

    public OrderIdCallback(PayOrderData data, RequestCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void a(String value) {
        String result = (String) value;
        try {
            // A parse error or a missing "order" object ends in the catch, which reports -2 and
            // appends the raw payload to the message.
            JSONObject object = new JSONObject(result);
            if (delegate != null)
                delegate.a(object.optJSONObject("order").optString("id"));
        } catch (Exception ex) {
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
