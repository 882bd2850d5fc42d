/*
 * Wraps the Play Billing client as a singleton that drives purchases and reports each outcome to
 * one registered listener as an XOrderResult. init builds the shared static BillingClient once
 * and, when setup finishes, uses a feature check to choose an XGoogleHighLevelPay or
 * XGoogleLowLevelPay proxy. Later product, payment, consume and purchase-query calls go through
 * that proxy, and report not-supported while it is null. makePayment records the product in the
 * static payingOrder, and checkIsCallBack matches purchase updates against it. After every
 * reported result, and from enterGame, a main-thread timer re-queries purchases every minute.
 */
package com.gg.nova.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.gg.nova.iap.bean.XBillingResultCode;
import com.gg.nova.iap.bean.XOrder;
import com.gg.nova.iap.bean.XOrderResult;
import com.gg.nova.iap.bean.XProductResult;
import com.gg.nova.iap.bean.XResult;
import com.gg.nova.iap.billing.XGoogleHighLevelPay;
import com.gg.nova.iap.billing.XGoogleLowLevelPay;
import com.gg.nova.iap.listener.XCompleteListener;
import com.gg.nova.iap.listener.XGoogleIAPFunListener;
import com.gg.nova.iap.listener.XQueryPurchaseListener;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class XGooglePay {

    /**
     * 1000 * 60 = 60,000 ms, the wait between automatic purchase re-queries.
     */
    private static final long MAKE_UP_DELAY = 1000 * 60;

    /**
     * Order from the most recent makePayment call. Results that lack their own order are tagged
     * with it, so a second payment replaces the context of the first.
     */
    public static XOrder payingOrder = new XOrder();

    /**
     * volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile XGooglePay xGooglePay;

    /**
     * Single receiver of payment outcomes; handlerPayResult delivers nothing while it is null.
     */
    private XCompleteListener<XOrderResult> xBillingListener;

    private XCompleteListener<XResult> xInitCompleteListener;

    /**
     * Static and built only once, so a later init with another activity reuses the first client
     * and only reconnects it.
     */
    public static BillingClient billingClient;

    /**
     * Strategy that handles all billing calls. It stays null until billing setup finishes, so
     * earlier calls report not-supported.
     */
    public static XGoogleIAPFunListener xGoogleIAPFunListener;

    /**
     * Bound to the main looper, so the re-query runnable runs on the UI thread.
     */
    private final Handler makeUpHandler = new Handler(Looper.getMainLooper());

    private XGooglePay() {
    }

    public static XGooglePay getInstance() {
        if (xGooglePay == null) {
            synchronized (XGooglePay.class) {
                if (xGooglePay == null) {
                    xGooglePay = new XGooglePay();
                }
            }
        }

        return xGooglePay;
    }

    public void registerPaymentCompletionHandler(XCompleteListener<XOrderResult> billingListener) {
        xBillingListener = billingListener;
    }

    public void unregisterPaymentCompletionHandler() {
        xBillingListener = null;
    }

    public void init(Activity activity, XCompleteListener<XResult> completeListener) {
        Log.i("xPurchase==", "init");
        xInitCompleteListener = completeListener;

        // Building only when null keeps the purchasesUpdatedListener and activity context of the
        // first build.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }

        try {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    Log.i("xPurchase==", "init onBillingServiceDisconnected");
                    // A lost connection reports not-supported to the init listener; this callback
                    // does not reconnect.
                    if (completeListener != null) {
                        completeListener.onComplete(new XResult(XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.code,
                                XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.msg));
                    }
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.i("xPurchase==", "init code:" + billingResult.getResponseCode());
                    // The proxy is chosen by this feature result, not by the setup result, so a
                    // proxy is set even when setup itself failed.
                    BillingResult productDetailResult = billingClient.isFeatureSupported("fff");
                    Log.i("xPurchase==", "productDetailResult:" + productDetailResult.toString());

                    if (productDetailResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        xGoogleIAPFunListener = XGoogleHighLevelPay.getProxy();
                    } else {
                        xGoogleIAPFunListener = XGoogleLowLevelPay.getProxy();
                    }

                    // Only an OK setup reports success; any other response code reports
                    // not-supported.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (completeListener != null) {
                            completeListener.onComplete(new XResult(XBillingResultCode.X_BILLING_SUCCESS.code,
                                    XBillingResultCode.X_BILLING_SUCCESS.msg));
                        }
                        return;
                    }

                    if (completeListener != null) {
                        completeListener.onComplete(new XResult(XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.code,
                                XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.msg));
                    }
                }
            });
        } catch (Exception e) {
            Log.i("xPurchase==", "init crash," + e.getMessage());
        }
    }

    /**
     * Queries outstanding purchases once right away, then starts the periodic re-query.
     */
    public void enterGame() {
        if (xGoogleIAPFunListener != null) {
            xGoogleIAPFunListener.queryPurchasesAsync();
        }
        startAutoMakeUp();
    }

    public void startAutoMakeUp() {
        Log.i("xPurchase==", "startAutoMakeUp");
        // Clearing pending callbacks first keeps a single scheduled re-query. Repeated calls
        // restart the one-minute wait rather than stacking timers.
        makeUpHandler.removeCallbacksAndMessages(null);
        makeUpHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i("xPurchase==", "queryPurchasesAsync");
                if (xGoogleIAPFunListener != null) {
                    xGoogleIAPFunListener.queryPurchasesAsync();
                }
                // Reschedules itself, so the loop continues until stopAutoMakeUp clears the
                // handler.
                startAutoMakeUp();
            }
        }, MAKE_UP_DELAY);
    }

    public void stopAutoMakeUp() {
        makeUpHandler.removeCallbacksAndMessages(null);
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
            // An OK response with a null or empty list skips this branch and reaches the final
            // else, which reports it as a Google error.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                Log.i("xPurchase==", "purchase success");
                checkIsCallBack(list);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Log.i("xPurchase==", "purchase cancel");
                XOrderResult result = new XOrderResult(XBillingResultCode.X_BILLING_CANCEL.code,
                        XBillingResultCode.X_BILLING_CANCEL.msg);
                result.setOrder(payingOrder);
                handlerPayResult(result);
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                Log.i("xPurchase==", "purchase owned");
                if (xGoogleIAPFunListener != null) {
                    // An already-owned item is looked up among existing purchases and goes through
                    // the same matching as a new purchase. If no purchases come back,
                    // not-supported is reported.
                    xGoogleIAPFunListener.queryPurchasesWithCallBack(new XQueryPurchaseListener() {
                        @Override
                        public void onComplete(List<Purchase> purchases) {
                            if (purchases != null && !purchases.isEmpty()) {
                                checkIsCallBack(purchases);
                            } else {
                                Log.i("xPurchase==", "queryPurchasesWithCallBack is null");
                                XOrderResult result = new XOrderResult(XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.code,
                                        XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.msg);
                                result.setOrder(payingOrder);
                                handlerPayResult(result);
                            }
                        }
                    });
                } else {
                    Log.i("xPurchase==", "xGoogleIAPFunListener is null");
                    XOrderResult result = new XOrderResult(XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.code,
                            XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.msg);
                    result.setOrder(payingOrder);
                    handlerPayResult(result);
                }

            } else {
                Log.i("xPurchase==", "purchase failed," + billingResult.getDebugMessage());
                // The message carries the raw response code and the debug text on separate lines
                // after the base message.
                XOrderResult result = new XOrderResult(XBillingResultCode.X_BILLING_ERROR_GOOGLE_IAP.code,
                        XBillingResultCode.X_BILLING_ERROR_GOOGLE_IAP.msg
                                + "\n" + billingResult.getResponseCode()
                                + "\n" + billingResult.getDebugMessage());
                result.setOrder(payingOrder);
                handlerPayResult(result);
            }
        }
    };

    /**
     * Splits purchases by state and passes each PURCHASED one to the proxy's checkOrder. A failure
     * is reported only when none of them matches the paying product, where a match means the first
     * SKU equals payingOrder's product ID.
     */
    private void checkIsCallBack(List<Purchase> purchases) {
        List<Purchase> goodList = new ArrayList<>();
        List<Purchase> badList = new ArrayList<>();

        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                goodList.add(purchase);
            } else {
                badList.add(purchase);
            }
        }

        // true while no successful purchase of the paying product has been handed to the listener
        boolean isNoContain = true;
        // Becomes true when any purchase is PURCHASED, even one for a different product.
        boolean isHaveSuccess = false;
        if (!goodList.isEmpty()) {
            isHaveSuccess = true;
            for (Purchase purchase : goodList) {
                ArrayList<String> products = purchase.getSkus();
                // A match counts only while a proxy exists. With no proxy, nothing is checked and
                // isNoContain stays true.
                if (!products.isEmpty() && products.get(0).equals(payingOrder.getProductId())
                        && xGoogleIAPFunListener != null) {
                    isNoContain = false;
                }

                if (xGoogleIAPFunListener != null) {
                    xGoogleIAPFunListener.checkOrder(purchase);
                }
            }
        }

        if (isNoContain) {
            Log.i("xPurchase==", "purchase failed, purchase list not contain success");
            // A non-PURCHASED entry (for example, a pending one) for the paying product reports
            // one failure and ends the method.
            for (Purchase purchase : badList) {
                ArrayList<String> products = purchase.getSkus();
                if (!products.isEmpty() && products.get(0).equals(payingOrder.getProductId())) {
                    XOrderResult result = new XOrderResult(XBillingResultCode.X_BILLING_ERROR_GOOGLE_IAP.code,
                            XBillingResultCode.X_BILLING_ERROR_GOOGLE_IAP.msg
                                    + "\n 0\n purchase failed");
                    result.setOrder(payingOrder);
                    handlerPayResult(result);
                    return;
                }
            }

            // A generic failure is sent only when nothing was purchased at all. Example: goodList
            // holds only "gem_b", payingOrder is "gem_a", and badList has no "gem_a". Then
            // isNoContain and isHaveSuccess are both true, and no result is sent.
            if (!isHaveSuccess) {
                Log.i("xPurchase==", "no success and no contain product");
                XOrderResult result = new XOrderResult(XBillingResultCode.X_BILLING_ERROR_GOOGLE_IAP.code,
                        XBillingResultCode.X_BILLING_ERROR_GOOGLE_IAP.msg
                                + "\n 0\n purchase list not contain success");
                result.setOrder(payingOrder);
                handlerPayResult(result);
            }
        }
    }

    /**
     * Passes the query to the proxy, which answers completeListener itself. Without a proxy, the
     * listener gets not-supported at once.
     */
    public void requestProducts(List<String> productIDs, XCompleteListener<XProductResult> completeListener) {
        Log.i("xPurchase==", "requestProducts");
        if (xGoogleIAPFunListener != null) {
            xGoogleIAPFunListener.queryProduct(productIDs, completeListener);
        } else {
            Log.i("xPurchase==", "query product disconnect");
            if (completeListener != null) {
                completeListener.onComplete(new XProductResult(XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.code,
                        XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.msg));
            }
        }
    }

    public void makePayment(Activity activity, String productID, String keyStr) {
        // payingOrder is replaced before validation, so even a rejected request becomes the
        // current order that later results refer to.
        payingOrder = new XOrder();
        payingOrder.setProductId(productID);
        payingOrder.setPayload(keyStr);

        // TextUtils.isEmpty treats both null and "" as empty.
        if (TextUtils.isEmpty(productID)) {
            Log.i("xPurchase==", "product id is null");
            XOrderResult result = new XOrderResult(XBillingResultCode.X_BILLING_ERROR_PRODUCT_ID_INVALID.code,
                    XBillingResultCode.X_BILLING_ERROR_PRODUCT_ID_INVALID.msg);
            result.setOrder(payingOrder);
            handlerPayResult(result);
            return;
        }

        Log.i("xPurchase==", "setSku: id:" + productID + ", load:" + keyStr);
        if (xGoogleIAPFunListener != null) {
            // The outcome arrives later through purchasesUpdatedListener, not as a return from
            // this call.
            xGoogleIAPFunListener.makePayment(activity, productID, keyStr);
        } else {
            Log.i("xPurchase==", "xGoogleIAPFunListener is null");
            XOrderResult result = new XOrderResult(XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.code,
                    XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.msg);
            result.setOrder(payingOrder);
            handlerPayResult(result);
        }
    }

    public void finishTransaction(String googleOrderID) {
        Log.i("xPurchase==", "start finish:" + googleOrderID);
        // Empty IDs are ignored. Consumption itself goes to the proxy by Google order ID, and
        // nothing is reported back from here.
        if (TextUtils.isEmpty(googleOrderID)) {
            Log.i("xPurchase==", "googleOrderID is null");
            return;
        }

        if (xGoogleIAPFunListener != null) {
            xGoogleIAPFunListener.consumeOrder(googleOrderID);
        }
    }

    /**
     * Fills a missing order with payingOrder before delivery. It restarts the re-query timer
     * whether or not a listener is registered.
     */
    public void handlerPayResult(XOrderResult result) {
        Log.i("xPurchase==", "handlerPayResult");
        if (xBillingListener != null) {
            if (result.getOrder() == null) {
                result.setOrder(payingOrder);
            }
            Log.i("xPurchase==", "result code:" + result.getCode());
            xBillingListener.onComplete(result);
        }
        startAutoMakeUp();
    }

    public static String getSDKVersion() {
        return "1.2.0";
    }
}
