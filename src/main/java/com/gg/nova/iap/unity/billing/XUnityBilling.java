/*
 * Bridges Unity script calls to the XGooglePay billing singleton across two threads. Work is
 * posted to a main-looper handler so XGooglePay runs on the UI thread, and each result is posted
 * back as its toString() to a handler on the calling thread, then passed to the Unity-side
 * listener. Both handlers are static fields on XUnity. registerPaymentCompletionHandler is the
 * only method here that creates the main handler, so it must run before init, enterGame,
 * requestProducts, makePayment or finishTransaction, which otherwise return without doing
 * anything.
 */
package com.gg.nova.iap.unity.billing;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.gg.nova.iap.XGooglePay;
import com.gg.nova.iap.bean.XOrderResult;
import com.gg.nova.iap.bean.XProductResult;
import com.gg.nova.iap.bean.XResult;
import com.gg.nova.iap.listener.XCompleteListener;
import com.gg.nova.iap.unity.XUnity;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class XUnityBilling {

    public static void init(XUnityInitListener completion) {
        // Captures the caller's looper so results come back to the calling thread; a thread
        // without a looper cannot receive posts, so the call is dropped and completion never
        // fires.
        if (XUnity.unityHandler == null) {
            if (Looper.myLooper() == null) {
                return;
            }
            XUnity.unityHandler = new Handler(Looper.myLooper());
        }
        // Without mainHandler nothing is posted and completion is never called.
        if (XUnity.mainHandler != null) {
            XUnity.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // UnityPlayer.currentActivity is read when this task runs on the main thread,
                    // not when init was called.
                    XGooglePay.getInstance().init(UnityPlayer.currentActivity, new XCompleteListener<XResult>() {
                        @Override
                        public void onComplete(XResult result) {
                            XUnity.unityHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (completion != null) {
                                        completion.onComplete(result.toString());
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    public static void enterGame() {

        if (XUnity.mainHandler == null) {
            return;
        }
        XUnity.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                XGooglePay.getInstance().enterGame();
            }
        });
    }

    public static void requestProducts(ArrayList<String> identifiers, XUnityProductListener completion) {

        if (XUnity.unityHandler == null) {
            if (Looper.myLooper() == null) {
                return;
            }
            XUnity.unityHandler = new Handler(Looper.myLooper());
        }
        if (XUnity.mainHandler != null) {
            XUnity.mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    // Null and empty identifiers are dropped, so ["gold", "", null] becomes
                    // ["gold"]; a null list yields an empty one, which is still passed to
                    // requestProducts.
                    List<String> skus = new ArrayList<>();
                    if (identifiers != null && !identifiers.isEmpty()) {
                        for (String sku : identifiers) {
                            if (!TextUtils.isEmpty(sku)) {
                                skus.add(sku);
                            }
                        }
                    }
                    XGooglePay.getInstance().requestProducts(skus, new XCompleteListener<XProductResult>() {
                        @Override
                        public void onComplete(XProductResult result) {
                            XUnity.unityHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (completion != null) {
                                        completion.onComplete(result.toString());
                                    }
                                }
                            });
                        }
                    });

                }
            });
        }
    }

    /**
     * 监听支付回调
     */
    public static void registerPaymentCompletionHandler(final XUnityPaymentListener handler) {
        // Unlike init, this replaces unityHandler on every call, so results from all methods go to
        // the thread that registered last; from a thread without a looper the previous handler is
        // kept.
        if (Looper.myLooper() != null) {
            XUnity.unityHandler = new Handler(Looper.myLooper());
        }
        // Creates the main-thread handler every other method needs; calling this again replaces
        // it.
        XUnity.mainHandler = new Handler(Looper.getMainLooper());
        XGooglePay.getInstance().registerPaymentCompletionHandler(new XCompleteListener<XOrderResult>() {
            @Override
            public void onComplete(XOrderResult result) {
                // With no Unity-thread handler the payment result is dropped rather than delivered
                // on the current thread.
                if (XUnity.unityHandler == null) {
                    return;
                }
                XUnity.unityHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.onComplete(result.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * @param productID 商品Id
     */
    public static void makePayment(String productID, String payload) {
        if (XUnity.mainHandler == null) {
            return;
        }
        XUnity.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The outcome arrives later through the listener set in
                // registerPaymentCompletionHandler, not as a return value.
                XGooglePay.getInstance().makePayment(UnityPlayer.currentActivity, productID, payload);
            }
        });
    }

    public static void finishTransaction(String transactionID) {
        if (XUnity.mainHandler == null) {
            return;
        }
        XUnity.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Like the other calls, this is skipped without notice if
                // registerPaymentCompletionHandler has not run.
                XGooglePay.getInstance().finishTransaction(transactionID);
            }
        });
    }

    /**
     * Empty: nothing is torn down and the static handlers stay in place.
     */
    public static void disConnect() {
    }
}
