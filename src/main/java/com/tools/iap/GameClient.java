/*
 * Bridges Unity calls to Google Play Billing through the GoogleIapManager singleton. init must
 * come first. It records the calling thread's Looper in workerHandler, which purchase and
 * queryProducts check and then use to deliver results on that thread. Each billing call builds the
 * BillingClient on first use, with the manager as its purchase listener. It runs the request at
 * once when the client is ready; otherwise it adds a task to manager.pendingTasks and calls
 * connect. init and setBaseUrls each supply part of the DataLog setup.
 */
package com.tools.iap;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetailsParams;
import com.tools.iap.datalog.DataLog;
import com.tools.iap.google.GoogleIapManager;
import com.tools.iap.google.PayTask;
import com.tools.iap.google.PurchaseQueryListener;
import com.tools.iap.google.QueryPurchasesTask;
import com.tools.iap.google.SkuQueryListener;
import com.tools.iap.google.SkuQueryTask;
import com.tools.iap.utils.IapConfig;
import com.tools.iap.utils.PreferencesHelper;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

/**
 * Static entry points called from Unity. Each call hops onto the main thread before touching
 * GoogleIapManager, so this class only changes its fields and billingClient there. Pay and query
 * results go back through workerHandler.
 */
public class GameClient {

    /**
     * Bound to the main Looper at class load, so it works no matter which thread first touches
     * GameClient.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until init runs; purchase and queryProducts treat null as not initialised and
     * fail with code 1001. A Handler needs a Looper, so init must be called from a thread that has
     * one.
     */
    public static Handler workerHandler = null;


    public static void init(final String gameId, final String appKey, final String channel) {
        // Captured before posting, because inside the posted task myLooper would return the main
        // Looper.
        workerHandler = new Handler(Looper.myLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = UnityPlayer.currentActivity;
                String gid = gameId;
                String key = appKey;
                String c = channel;
                // Replaces any earlier PreferencesHelper.instance on every init call.
                PreferencesHelper.instance = new PreferencesHelper(activity, "IAP-TOOLS", 0);
                IapConfig settings = IapConfig.DEFAULT;
                settings.appId = gid;
                settings.deviceId = c;
                // The DataLog setup needs both fields: init sets gameId here and setBaseUrls sets
                // appId. Whichever of the two runs second sees the other field filled and calls
                // logger.init. Both tasks run on the main Looper, so they do not overlap.
                DataLog logger = DataLog.instance;
                logger.gameId = key;
                if (!NetUtils.isNullOrEmpty(logger.appId)) {
                    logger.init(activity);
                }
                final GoogleIapManager manager = GoogleIapManager.getInstance();
                manager.context = activity.getApplicationContext();
            }
        });
    }

    public static void setBaseUrls(final String[] urls, final String appId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = UnityPlayer.currentActivity;
                String[] list = urls;
                String id = appId;
                // Replaces the whole base URL array in the shared IapConfig.DEFAULT.
                IapConfig.DEFAULT.baseUrls = list;
                DataLog logger = DataLog.instance;
                logger.appId = id;
                // An empty gameId means init has not run yet; init calls logger.init itself once
                // it sees appId.
                if (NetUtils.isNullOrEmpty(logger.gameId)) {
                    return;
                }
                logger.init(activity);
            }
        });
    }

    public static void ownedPurchases(final String uid, final String flag1, final String flag2) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = UnityPlayer.currentActivity;
                String id = uid;
                final GoogleIapManager manager = GoogleIapManager.getInstance();
                manager.packageName = activity.getPackageName();
                manager.uid = id;
                // Created on the first billing call from any of the three methods and reused
                // afterwards, with the manager receiving purchase updates.
                if (manager.billingClient == null) {
                    manager.billingClient = BillingClient.newBuilder(activity.getApplicationContext()).enablePendingPurchases()
                            .setListener(manager).build();
                }
                if (manager.billingClient.isReady()) {
                    // Queries only "inapp" purchases; the results go to PurchaseQueryListener.
                    manager.billingClient.queryPurchasesAsync("inapp", new PurchaseQueryListener(manager));
                    return;
                }
                // client not connected yet: run the query once the connection is set up
                manager.pendingTasks.add(new QueryPurchasesTask(manager));
                manager.connect();
            }
        });
    }

    public static void purchase(final PaymentInfo paymentInfo, final IPayCallback payCallback) {
        // Checked on the caller's thread before posting, so an uninitialised SDK fails
        // synchronously and the callback runs on that thread.
        if (workerHandler == null) {
            if (payCallback != null) {
                payCallback.onPayFailed(1001, "未初始化sdk");
            }
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = UnityPlayer.currentActivity;
                PaymentInfo info = paymentInfo;
                // Wraps the caller's callback so that every result is re-posted to workerHandler
                // and reaches Unity on the thread that called init, not on the main thread.
                IPayCallback callback = new IPayCallback() {
                    @Override
                    public void onCreateOrder(final String orderId) {
                        if (payCallback != null) {
                            workerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    payCallback.onCreateOrder(orderId);
                                }
                            });
                        }
                    }

                    @Override
                    public void onPayFailed(final int code, final String message) {
                        if (payCallback != null) {
                            workerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (payCallback != null) {
                                        payCallback.onPayFailed(code, message);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onPaySuccess(final String productId) {
                        if (payCallback != null) {
                            workerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    payCallback.onPaySuccess(productId);
                                }
                            });
                        }
                    }
                };
                final GoogleIapManager manager = GoogleIapManager.getInstance();
                manager.packageName = activity.getPackageName();
                // These singleton fields overwrite those of any earlier purchase.
                manager.uid = info.getUid();
                manager.paymentInfo = info;
                manager.callback = callback;
                if (manager.billingClient == null) {
                    manager.billingClient = BillingClient.newBuilder(activity.getApplicationContext()).enablePendingPurchases()
                            .setListener(manager).build();
                }
                // A ready client starts the purchase flow now; otherwise a PayTask holding the
                // activity and payment info is queued before connect.
                if (manager.billingClient.isReady()) {
                    manager.startPurchase(activity, info.getProductId());
                    return;
                }
                manager.pendingTasks.add(new PayTask(manager, activity, info));
                manager.connect();
            }
        });
    }

    public static void queryProducts(final String[] productIds, final IQueryCallback callback) {
        if (workerHandler == null) {
            if (callback != null) {
                callback.queryFailed(1001, "未初始化sdk");
            }
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = UnityPlayer.currentActivity;
                // Arrays.asList uses the caller's array as its backing storage and gives a
                // fixed-size list.
                List<String> products = Arrays.asList(productIds);
                IQueryCallback queryCallback = new IQueryCallback() {
                    @Override
                    public void queryFailed(final int code, final String msg) {
                        if (callback != null) {
                            workerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.queryFailed(code,msg);
                                }
                            });
                        }
                    }

                    @Override
                    public void querySuccess(final GoogleProduct[] products) {
                        if (callback != null) {
                            workerHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.querySuccess(products);
                                }
                            });
                        }
                    }
                };
                final GoogleIapManager manager = GoogleIapManager.getInstance();
                manager.packageName = activity.getPackageName();
                if (manager.billingClient == null) {
                    manager.billingClient = BillingClient.newBuilder(activity.getApplicationContext()).enablePendingPurchases()
                            .setListener(manager).build();
                }
                if (manager.billingClient.isReady()) {
                    SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                    // Queries "inapp" product details only; the listener receives the wrapped
                    // callback and the id list.
                    builder.setSkusList(products).setType("inapp");
                    manager.billingClient.querySkuDetailsAsync(builder.build(), new SkuQueryListener(manager, queryCallback, products));
                    return;
                }
                // Same deferral as in purchase: the query waits in pendingTasks for the
                // connection.
                manager.pendingTasks.add(new SkuQueryTask(manager, queryCallback, products));
                manager.connect();
            }
        });
    }
}
