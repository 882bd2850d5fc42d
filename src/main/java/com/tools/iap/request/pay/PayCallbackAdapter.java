/*
 * Passes success strings straight to the delegate and routes errors according to their code.
 */
package com.tools.iap.request.pay;

import com.tools.iap.request.RequestCallback;

public class PayCallbackAdapter implements RequestCallback<String> {

    public final RequestCallback delegate;

    public PayCallbackAdapter(PayParams params, RequestCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void a(String value) {
        String result = (String) value;
        if (delegate != null)
            delegate.a(result);
    }

    @Override
    public void a(int code, String message, String response) {
        // Any code other than -1 goes to the delegate's success method with the raw response, e.g.
        // a 1015 error arrives as a result; only -1 stays an error.
        if (code != -1 && delegate != null) {
            delegate.a(response);
            return;
        }
        if (delegate != null)
            delegate.a(code, message, response);
    }
}
