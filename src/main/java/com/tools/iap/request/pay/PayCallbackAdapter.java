package com.tools.iap.request.pay;

import com.tools.iap.request.RequestCallback;

public class PayCallbackAdapter implements RequestCallback<String> {

    public final RequestCallback delegate;

    public PayCallbackAdapter(PayParams params, RequestCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(String result) {
        if (delegate != null)
            delegate.onSuccess(result);
    }

    /**
     * Every code except -1 is forwarded as a success carrying the response text. For example, code
     * 1015 reaches the delegate's one-argument method.
     */
    @Override
    public void onFailure(int code, String message, String response) {
        if (code != -1 && delegate != null) {
            delegate.onSuccess(response);
            return;
        }
        if (delegate != null)
            delegate.onFailure(code, message, response);
    }
}
