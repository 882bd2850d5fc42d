/*
 * Runs Google Play in-app purchases from order creation to consumption. startPurchase looks up the
 * SKU and asks the server to create an order, handing the reply to BillingFlowCallback, and
 * onPurchasesUpdated receives Play's purchase results. Each completed purchase goes through
 * deliverPurchase, which finds the server order id locally and asks the server to deliver. It
 * switches to secondVerify when no id is found, when the retry counter reaches five, or when the
 * server returns 20021. A delivery that succeeds ends in consumePurchase. State lives in public
 * fields of a lazily created singleton, and tasks waiting on connect() are posted to the main
 * thread.
 */
package com.tools.iap.google;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tools.iap.GoogleProduct;
import com.tools.iap.HttpRequest;
import com.tools.iap.IPayCallback;
import com.tools.iap.KeyUtils;
import com.tools.iap.NetUtils;
import com.tools.iap.PaymentInfo;
import com.tools.iap.datalog.DataLog;
import com.tools.iap.request.RequestCallback;
import com.tools.iap.request.pay.OrderIdCallback;
import com.tools.iap.request.pay.OrderStatusCallback;
import com.tools.iap.request.pay.PayCallbackAdapter;
import com.tools.iap.request.pay.PayParams;
import com.tools.iap.request.pay.PayOrderData;
import com.tools.iap.utils.IapConfig;
import com.tools.iap.utils.PreferencesHelper;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Fields are assigned from outside after getInstance(); startPurchase, deliverPurchase and
 * secondVerify dereference billingClient, context and paymentInfo without null checks.
 */
public class GoogleIapManager implements PurchasesUpdatedListener {

    public Context context;
    /**
     * Stops connect() from starting overlapping startConnection calls; both connection listener
     * callbacks set it back to false.
     */
    public boolean connecting = false;
    /**
     * Pending tasks are posted here, so they run on the main thread whichever thread delivered the
     * billing-state callback.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Work that waits for the billing connection. connect() sets serviceDisconnected, and on setup
     * also billingResult, before posting the task, and run() reads them. Being a non-static inner
     * class, each subclass instance needs an enclosing manager.
     */
    public abstract class PendingTask implements Runnable {
        public boolean serviceDisconnected;
        public BillingResult billingResult;
    }
    /**
     * Copy-on-write, so connect()'s listeners can remove tasks while looping over them; each task
     * is removed when it is posted, so one connection event runs it once.
     */
    public List<PendingTask> pendingTasks = new CopyOnWriteArrayList<>();

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Cancel reports 1011, OK delivers the new purchases, ITEM_ALREADY_OWNED re-delivers every
        // owned INAPP purchase, and any other code reports 1007 with Play's code and debug
        // message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            notifyPayFailed(1011, "");

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            // OK purchases are delivered only while a payment callback is registered; with
            // callback null nothing is logged or delivered here.
            if (callback != null) {
                for (Purchase purchase : purchases) {
                    ArrayList<String> skuList = purchase.getSkus();
                    String skuId = null;
                    // Only the first SKU of a purchase is used, here and in every other method; an
                    // empty list leaves skuId null.
                    if (!skuList.isEmpty()) {
                        skuId = skuList.get(0);
                    }
                    if (skuId != null && skuId.equals(paymentInfo.productId)) {
                        // 清除本地该谷歌订单号关联的订单号
                        SharedPreferences.Editor editor = PreferencesHelper.instance.preferences.edit();
                        editor.putString(purchase.getOrderId(), null);
                        editor.apply();
                    }
                    DataLog.instance.logEvent("支付成功，订单号：" + (String) null + "，谷歌订单号：" + purchase.getOrderId(), skuId);

                    // 购买成功，在这里告诉服务端进行发货
                    deliverPurchase(purchase, false);
                }
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // 已经购买过了，查询所有已购买的商品并重新发货
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    // Each owned purchase is sent with replenish set to true, unlike the false
                    // used for fresh OK purchases.
                    if (!list.isEmpty()) {
                        for (Purchase purchase : list) {
                            String skuId = null;
                            ArrayList<String> skuList = purchase.getSkus();
                            if (!skuList.isEmpty()) {
                                skuId = skuList.get(0);
                            }
                            DataLog.instance.logEvent("有未完成的交易，谷歌订单号：" + purchase.getOrderId(), skuId);
                            deliverPurchase(purchase, true);
                        }
                    }
                }
            });
        } else {
            notifyPayFailed(1007,
                    "google IAP failed, code => " + billingResult.getResponseCode() + ", msg => " + billingResult.getDebugMessage());
        }
    }

    /**
     * Sent in request bodies and headers, and joined with the product id to form the fallback
     * preference key.
     */
    public String uid;
    public String packageName;
    /**
     * Product being bought; startPurchase reads price, ids, uid and binding message from it, and
     * onPurchasesUpdated compares its productId with each purchase.
     */
    public PaymentInfo paymentInfo;
    public BillingClient billingClient;
    /**
     * notifyPayFailed and deliverPurchase's success handler set this to null after calling it, so
     * each of those paths reports once per registered listener.
     */
    public IPayCallback callback;

    /**
     * Consumes by purchase token so the INAPP product can be bought again; the local order
     * mappings are cleared by PurchaseConsumeListener only after Play confirms.
     */
    public static void consumePurchase(GoogleIapManager manager, final Purchase purchase, String orderId) {
        ConsumeParams.Builder params = ConsumeParams.newBuilder();
        params.setPurchaseToken(purchase.getPurchaseToken());
        ArrayList<String> skuList = purchase.getSkus();
        String productId = null;
        if (!skuList.isEmpty()) {
            productId = skuList.get(0);
        }
        DataLog.instance.logEvent("消耗谷歌订单：" + purchase.getOrderId(), productId);
        manager.billingClient.consumeAsync(params.build(), new PurchaseConsumeListener(manager, purchase));
    }

    /**
     * Fallback used when no local order id exists, when retries reach five, or when the server
     * returns 20021. It posts uid, package, raw purchase JSON, signature, client version, errInfo
     * and the replenish flag to the secondVerify endpoint, with no orderId.
     */
    public final void secondVerify(final Purchase purchase, String errInfo, boolean replenish) {

        PayParams params = new PayParams();

        String clientVer;
        try {
            // Version name of the host package, sent as clientVer; it falls back to an empty
            // string if the package cannot be found.
            clientVer = context.getApplicationContext().getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            clientVer = "";
        }
        final String packName = packageName;
        final String uid = this.uid;
        final String originalSignature = purchase.getSignature();
        final String jsonData = purchase.getOriginalJson();
        RequestCallback callback = new RequestCallback() {

            @Override
            public void a(Object data) {
                consumePurchase(GoogleIapManager.this, purchase, null);
                if (GoogleIapManager.this.callback != null) {
                    GoogleIapManager.this.callback.onPaySuccess("");
                }

                ArrayList<String> skuList = purchase.getSkus();
                String skuId = null;
                if (!skuList.isEmpty()) {
                    skuId = skuList.get(0);
                }
                DataLog.instance.logEvent("未找到和谷歌订单相关联的订单", skuId);
            }

            @Override
            public void a(int code, String msg, String data) {
                ArrayList<String> skuList = purchase.getSkus();
                String skuId = null;
                if (!skuList.isEmpty()) {
                    skuId = skuList.get(0);
                }
                DataLog.instance.logEvent("二次发货失败：" + msg, skuId);
            }
        };

        try {
            JSONObject orderIdJson = new JSONObject();
            orderIdJson.put("uid", uid);
            orderIdJson.put("packName", packName);
            orderIdJson.put("jsonData", jsonData);
            orderIdJson.put("signature", originalSignature);
            orderIdJson.put("clientVer", clientVer);
            orderIdJson.put("errInfo", errInfo);
            orderIdJson.put("replenish", replenish);
            IapConfig config = IapConfig.DEFAULT;
            orderIdJson.put("deviceId", config.deviceId);
            params.value = orderIdJson.toString();
            HttpRequest request = new HttpRequest("pay/" + config.appId + "/dispose/google/secondVerify/v1", params.value);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("packName", packName);
            headers.put("uid", uid);
            request.headers = headers;
            request.timeout = 30000;

            NetUtils.getProductRequest().requestAsync(0, request,
                    new PayCallbackAdapter(params, callback));

        } catch (Exception e) {
            e.printStackTrace();
            // callback here is the local RequestCallback, not the field, so an exception while
            // building the request is only logged, with the request body attached.
            callback.a(-2, "抛出异常：" + e.getMessage() + "，请求参数：" + params.value, null);
        }
    }

    /**
     * 发货，并消耗掉单个商品
     *
     * @param purchase the purchase to verify with server.
     */
    public final void deliverPurchase(final Purchase purchase, final boolean purchased) {
        final ArrayList<String> skuList = purchase.getSkus();
        String productId = null;
        if (!skuList.isEmpty()){
            productId = skuList.get(0);
        }

        // 先从谷歌透传里取订单号
        String orderId = null;
        if (purchase.getAccountIdentifiers() != null) {
            orderId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            DataLog.instance.logEvent("读取谷歌透传里的订单号：" + orderId, productId);
        }

        if (NetUtils.isNullOrEmpty(orderId)) {
            // 再从本地偏好设置里读取和谷歌订单号关联的订单号
            String googleOrderId = purchase.getOrderId();
            if (PreferencesHelper.instance.preferences.contains(googleOrderId)) {
                // A missing key gives an empty string, which the next isNullOrEmpty check treats
                // like null, so the lookup falls through.
                orderId = PreferencesHelper.instance.preferences.getString(googleOrderId, "");
            } else {
                orderId = "";
            }
            DataLog.instance.logEvent("读取客户端关联谷歌订单的订单号：" + orderId + "，谷歌订单号：" + purchase.getOrderId(), productId);
        }

        if (NetUtils.isNullOrEmpty(orderId)) {
            // 如果还未取到OrderId，用productId和uid拼接生成的键读取本地偏好设置里的订单号
            String key = KeyUtils.toKey(productId + uid);
            if (PreferencesHelper.instance.preferences.contains(key)) {
                orderId = PreferencesHelper.instance.preferences.getString(key, "");
            } else {
                orderId = "";
            }
            DataLog.instance.logEvent("读取客户端关联uid和productid的订单号：" + orderId + "，uid：" + uid, productId);
        }

        // No server order id anywhere, so secondVerify handles the purchase with this reason and
        // the caller's replenish flag, and the order query is skipped.
        if (NetUtils.isNullOrEmpty(orderId)) {
            secondVerify(purchase, "本地没找到关联的orderid", purchased);
            return;
        }

        int value = 0;
        if (PreferencesHelper.instance.preferences.contains(orderId + ":retry")) {
            value = PreferencesHelper.instance.preferences.getInt(orderId + ":retry", 0);
        }
        // Counter stored under orderId + ":retry" and raised by the failure handler below.
        // Example: five failed deliveries leave 5, so the sixth call goes to secondVerify and
        // deletes the counter, and the next failure starts again from 0.
        if (value == 5) {

            DataLog.instance.logEvent("服务器发货失败五次，orderId：" + orderId, productId);
            secondVerify(purchase, "重试次数过多", purchased);
            PreferencesHelper.instance.remove(orderId + ":retry");
            return;
        }

        DataLog.instance.logEvent("服务器发货：" + orderId + "，发货次数：" + value, productId);

        PayParams params = new PayParams();

        String clientVer;
        try {
            clientVer = context.getApplicationContext().getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            clientVer = "";
        }
        // Final copies for the anonymous handler; the success report and the retry counter are
        // keyed on orderId4Check, the locally resolved id.
        final String orderId4Check = orderId;
        final String packName = packageName;
        final String uid = this.uid;
        final String originalSignature = purchase.getSignature();
        final String jsonData = purchase.getOriginalJson();
        final boolean useNewFlag = purchased;

        RequestCallback callback = new RequestCallback() {

            @Override
            public void a(Object data) {
                String returnVal = (String) data;
                if (GoogleIapManager.this.callback != null) {
                    GoogleIapManager.this.callback.onPaySuccess(orderId4Check);
                    GoogleIapManager.this.callback = null;
                }

                ArrayList<String> skuList = purchase.getSkus();
                String skuId = null;
                if (!skuList.isEmpty()) {
                    skuId = skuList.get(0);
                }
                DataLog.instance.logEvent("服务器发货成功：" + returnVal, skuId);

                // 发货成功，清除重试次数
                PreferencesHelper.instance.remove(orderId4Check + ":retry");
                PreferencesHelper.instance.remove(returnVal + ":retry");

                consumePurchase(GoogleIapManager.this, purchase, returnVal);
            }

            @Override
            public void a(int code, String msg, String data) {
                notifyPayFailed(1015, msg);

                ArrayList<String> skuList = purchase.getSkus();
                String skuId = null;
                if (!skuList.isEmpty()) {
                    skuId = skuList.get(0);
                }
                DataLog.instance.logEvent("服务器发货失败：" + code + "，msg：" + msg, skuId);

                int value = 0;
                if (PreferencesHelper.instance.preferences.contains(orderId4Check + ":retry")) {
                    value = PreferencesHelper.instance.preferences.getInt(orderId4Check + ":retry", 0);
                }
                // 服务器返回20021时改走二次验证
                if (20021 == code) {
                    secondVerify(purchase, "服务器发货返回20021", useNewFlag);
                    PreferencesHelper.instance.remove(orderId4Check + ":retry");
                } else {
                    SharedPreferences.Editor editor = PreferencesHelper.instance.preferences.edit();
                    editor.putInt(orderId4Check + ":retry", value + 1);
                    editor.apply();
                }
            }
        };

        try {
            JSONObject orderIdJson = new JSONObject();
            orderIdJson.put("orderId", orderId4Check);
            orderIdJson.put("uid", uid);
            orderIdJson.put("packName", packName);
            orderIdJson.put("jsonData", jsonData);
            orderIdJson.put("signature", originalSignature);
            orderIdJson.put("replenish", useNewFlag);
            orderIdJson.put("clientVer", clientVer);
            IapConfig config = IapConfig.DEFAULT;
            orderIdJson.put("deviceId", config.deviceId);
            params.value = orderIdJson.toString();
            HttpRequest request = new HttpRequest("pay/" + config.appId + "/dispose/google/orderQuery/v1", params.value);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("packName", packName);
            headers.put("uid", uid);
            request.headers = headers;
            request.timeout = 30000;

            NetUtils.getProductRequest().requestAsync(0, request,
                    new OrderStatusCallback(params, callback));

        } catch (Exception e) {
            e.printStackTrace();
            // This reaches the local handler above, so a request-building exception counts as a
            // failed delivery: it reports 1015 and raises the retry counter, since -2 is not
            // 20021.
            callback.a(-2, "抛出异常：" + e.getMessage() + "，请求参数：" + params.value, null);
        }
    }

    public static GoogleIapManager instance;

    /**
     * Lazy singleton with double-checked locking on the class; the constructor takes no arguments,
     * so every field has to be assigned after creation.
     */
    public static GoogleIapManager getInstance() {

        if (instance == null) {

            synchronized (GoogleIapManager.class) {
                if (instance == null) {
                    instance = new GoogleIapManager();
                }
            }
        }

        return instance;
    }

    /**
     * Maps SKU details to GoogleProduct, keeping the order. amount is micros divided by 1,000,000,
     * e.g. 4990000 becomes 4.99f, and price keeps Play's formatted string. An unknown currency
     * code makes Currency.getInstance throw; the exception is caught, so only the symbol is left
     * unset.
     */
    public static GoogleProduct[] toGoogleProducts(List<SkuDetails> skuDetails) {
        GoogleProduct[] rnProducts = new GoogleProduct[skuDetails.size()];

        for (int i = 0; i < skuDetails.size(); i++) {
            SkuDetails detail = skuDetails.get(i);
            rnProducts[i] = new GoogleProduct();
            rnProducts[i].setCurrencyCode(detail.getPriceCurrencyCode());
            float amount = detail.getPriceAmountMicros() / 1000000f;
            rnProducts[i].setPrice(detail.getPrice());
            rnProducts[i].setAmount(amount);
            try {
                rnProducts[i].setCurrencySymbol(Currency.getInstance(detail.getPriceCurrencyCode()).getSymbol());
            } catch (Exception e) {
                e.printStackTrace();
            }
            rnProducts[i].setLocalizedDescription(detail.getDescription());
            rnProducts[i].setLocalizedTitle(detail.getTitle());
            rnProducts[i].setProductIdentifier(detail.getSku());
        }
        return rnProducts;
    }

    /**
     * The event is logged even when no callback is registered; the product id is empty when
     * paymentInfo is null.
     */
    public final void notifyPayFailed(int code, String msg) {
        if (callback != null) {
            callback.onPayFailed(code, msg);
            callback = null;
        }
        DataLog.instance.logEvent("购买失败，" + msg, paymentInfo == null ? "" : paymentInfo.getProductId());
    }

    /**
     * First step of a purchase: it queries the single INAPP SKU and, if found, asks the server to
     * create an order. BillingFlowCallback receives the server's reply together with the
     * SkuDetails and the activity. No connection check is made here.
     */
    public final void startPurchase(final Activity activity, final String sku) {

        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                // Null or empty details end the purchase with 1013, adding Play's code and debug
                // message when a result is present.
                if (skuDetailsList == null || skuDetailsList.size() <= 0) {
                    String msg = null;
                    if (billingResult != null) {
                        msg = "google IAP failed, code => " + billingResult.getResponseCode() + ", msg => " + billingResult.getDebugMessage();
                    } else {
                        msg = "google IAP failed";
                    }
                    notifyPayFailed(1013, msg);
                    return;
                }

                SkuDetails skuDetails = skuDetailsList.get(0);

                DataLog.instance.logEvent("服务器下单", skuDetails.getSku());

                PayOrderData requestData = new PayOrderData();

                RequestCallback callback = new BillingFlowCallback(GoogleIapManager.this, skuDetails, activity);
                try {
                    JSONObject orderIdJson = new JSONObject();
                    // The server amount is the integer part of paymentInfo's price, e.g. 4.99
                    // becomes 4; the exact store price goes separately as originalAmount, in
                    // micros, with its currency.
                    int amount = Float.valueOf(paymentInfo.getPrice()).intValue();
                    orderIdJson.put("packName", activity.getPackageName());
                    orderIdJson.put("partnerId", "google");
                    orderIdJson.put("amount", amount);
                    orderIdJson.put("originalProductId", paymentInfo.getProductId());
                    orderIdJson.put("productId", paymentInfo.getProductId());
                    orderIdJson.put("originalCurrency", skuDetails.getPriceCurrencyCode());
                    orderIdJson.put("originalAmount", String.valueOf(skuDetails.getPriceAmountMicros()));
                    orderIdJson.put("clientBindMsg", paymentInfo.getClientBindMsg());
                    orderIdJson.put("partnerUid", "");
                    orderIdJson.put("uid", paymentInfo.getUid());
                    orderIdJson.put("regionKey", paymentInfo.getRegionKey());
                    requestData.value = orderIdJson.toString();
                    HttpRequest request = new HttpRequest("pay/" + IapConfig.DEFAULT.appId + "/order/create/v1", requestData.value);

                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("packName", activity.getPackageName());
                    headers.put("uid", paymentInfo.getUid());
                    request.headers = headers;
                    request.timeout = 30000;

                    NetUtils.getProductRequest().requestAsync(0, request,
                            new OrderIdCallback(requestData, callback));
                } catch (Exception e) {
                    e.printStackTrace();
                    // Build exceptions go to the same BillingFlowCallback that would receive the
                    // server reply, with code -2.
                    callback.a(-2, "抛出异常：" + e.getMessage() + "，请求参数：" + requestData.value, null);
                }
            }
        });
    }

    /**
     * Only one connection attempt runs at a time; whichever listener callback fires releases every
     * task then in pendingTasks to the main thread.
     */
    public final void connect() {
        if (connecting) {
            return;
        }
        connecting = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // On disconnect, tasks are posted with serviceDisconnected true and billingResult
                // unchanged; removing inside the loop works because the copy-on-write iterator
                // walks a snapshot.
                connecting = false;
                if (pendingTasks.size() > 0) {
                    for (PendingTask pendingTask : pendingTasks) {
                        pendingTask.serviceDisconnected = true;
                        mainHandler.post(pendingTask);
                        pendingTasks.remove(pendingTask);
                    }
                }
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Setup finished, whether it succeeded or failed: each task receives the result
                // and must check its response code itself when it runs.
                connecting = false;
                if (pendingTasks.size() > 0) {
                    for (PendingTask pendingTask : new CopyOnWriteArrayList<>(pendingTasks)) {
                        pendingTask.serviceDisconnected = false;
                        pendingTask.billingResult = billingResult;
                        pendingTasks.remove(pendingTask);
                        mainHandler.post(pendingTask);
                    }
                }
            }
        });
    }
}
