/*
 * Turns a product details response into a success callback with converted products, or into a 1013
 * failure plus a logged event.
 */
package com.tools.iap.google;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tools.iap.IQueryCallback;
import com.tools.iap.datalog.DataLog;

import java.util.Arrays;
import java.util.List;

public class SkuQueryListener implements SkuDetailsResponseListener {

    public final IQueryCallback callback;
    public final List skus;

    public SkuQueryListener(GoogleIapManager googleIapManager, IQueryCallback callback, List skus) {
        this.callback = callback;
        this.skus = skus;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
        // A null or empty list counts as failure whatever the result says.
        if(skuDetailsList != null && skuDetailsList.size()>0) {
            if(this.callback != null) {
                this.callback.querySuccess(GoogleIapManager.toGoogleProducts(skuDetailsList));
            }
        }else {

            String message = "google query products failed";
            // The code and debug message are appended only when a result exists, e.g. ", code =>
            // 4, msg => ...", and the products are logged as a list string like [a, b].
            if(result != null) {
                message += (", code => " + result.getResponseCode() + ", msg => "+result.getDebugMessage());
            }

            // The callback may be null; the failure is logged either way.
            if(this.callback != null) {
                this.callback.queryFailed(1013,
                        message);
            }

            // log
            DataLog.instance.logEvent("查询商品失败，"+ message,
                    Arrays.toString(this.skus.toArray()));
        }
    }
}
