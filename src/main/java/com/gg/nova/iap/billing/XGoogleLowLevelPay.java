/*
 * Adapts the Play Billing library's SKU-based API to the module's own product and order types, and
 * reports most outcomes through the XGooglePay singleton. Every operation works on the shared
 * XGooglePay.billingClient. Product lookups go through queryProducts, purchase lookups through
 * queryPurchased and consumption through the private consumePurchase overload, and the last two
 * restart the connection and retry once when the client is not connected. Every successful lookup
 * stores its SkuDetails in a map keyed by product id, so later order checks can skip a network
 * query. Before starting a new billing flow, a payment first looks for an owned purchase of the
 * same product and reports that purchase instead.
 */
package com.gg.nova.iap.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.gg.nova.iap.XGooglePay;
import com.gg.nova.iap.bean.XBillingResultCode;
import com.gg.nova.iap.bean.XOrder;
import com.gg.nova.iap.bean.XOrderResult;
import com.gg.nova.iap.bean.XProduct;
import com.gg.nova.iap.bean.XProductResult;
import com.gg.nova.iap.listener.XCompleteListener;
import com.gg.nova.iap.listener.XGoogleIAPFunListener;
import com.gg.nova.iap.listener.XQueryPurchaseListener;
import com.gg.nova.iap.utils.XThreadUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lazily created singleton that serves as one implementation of the IAP listener. The reconnect
 * handlers below point XGooglePay.xGoogleIAPFunListener at either this instance or the high-level
 * one.
 */
public class XGoogleLowLevelPay implements XGoogleIAPFunListener {
    /**
     * Marked volatile so that the double-checked lock in getProxy hands a fully constructed
     * instance to other threads.
     */
    private static volatile XGoogleLowLevelPay proxy = null;

    public static XGoogleLowLevelPay getProxy() {
        // The outer check avoids locking once the instance exists. The inner check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (null == proxy) {
            synchronized (XGoogleLowLevelPay.class) {
                if (null == proxy) {
                    proxy = new XGoogleLowLevelPay();
                }
            }
        }

        return proxy;
    }

    /**
     * SkuDetails cache keyed by product id, filled by queryProduct, queryPayProduct and the
     * order-check lookups, and read by checkOrder and queryPurchasesAsync. It is a plain HashMap
     * with no locking, and entries are only ever added or replaced.
     */
    private final Map<String, SkuDetails> productMap = new HashMap<>();

    /**
     * Result handed to callers when there is no client, when the client is not connected for a
     * product query, or when a reconnect throws. It carries the module's NOT_SUPPORT code rather
     * than a Play response code, which is how the handlers below tell it apart.
     */
    BillingResult disconnectResult = BillingResult
            .newBuilder()
            .setResponseCode(
                    XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.code)
            .setDebugMessage(XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.msg).build();

    /**
     * Copies the ids into a fresh list, so a null or empty input is passed on as an empty list.
     * The outcome reaches completeListener as a success code with mapped products, or as an error
     * code, and every returned SkuDetails is also cached.
     */
    @Override
    public void queryProduct(List<String> productIds,
                             final XCompleteListener<XProductResult> completeListener) {
        List<String> productId = new ArrayList<>();
        if (productIds != null && !productIds.isEmpty()) {
            productId.addAll(productIds);
            // The joined string is only used for logging; ids a and b produce "a,b," with a
            // trailing comma.
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : productIds) {
                stringBuilder.append(s).append(",");
            }
            try{
                Log.i("xLowPurchase==","request ids:"+stringBuilder);
            } catch (Exception e){
                Log.i("xLowPurchase==","log error:"+e.getMessage());
            }
        }
        this.queryProducts(productId, new QueryProductComplete() {
            @Override
            public void onComplete(BillingResult result, List<SkuDetails> skuDetails) {
                Log.i("xLowPurchase==","query product:" + result.toString());
                // Starts as success with an empty message and is overwritten only when no details
                // come back. A non-OK response that still carries a non-empty list is therefore
                // reported as success.
                final XProductResult xProductResult = new XProductResult(
                        XBillingResultCode.X_BILLING_SUCCESS.code, "");
                StringBuilder sb = new StringBuilder();
                if (skuDetails != null && !skuDetails.isEmpty()) {
                    //product fetch suc
                    final List<XProduct> initProducts = new ArrayList<>();
                    for (SkuDetails skuDetail : skuDetails) {
                        productMap.put(skuDetail.getSku(), skuDetail);
                        final XProduct xProduct = sku2xproduct(skuDetail);
                        initProducts.add(xProduct);
                        sb.append(skuDetail.getSku()).append(",");
                    }
                    xProductResult.setProducts(initProducts);
                } else {
                    // For a null or empty list, a NOT_SUPPORT code (the disconnectResult case)
                    // keeps that code and message. Anything else, including an OK response that
                    // matched no ids, becomes PRODUCT_ID_INVALID, with Play's code and debug
                    // message appended on separate lines.
                    if (result.getResponseCode() == XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.code) {
                        xProductResult.setCode(XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.code);
                        xProductResult.setMessage(XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.msg);
                    } else {
                        xProductResult.setCode(XBillingResultCode.X_BILLING_ERROR_PRODUCT_ID_INVALID.code);
                        xProductResult
                                .setMessage(XBillingResultCode.X_BILLING_ERROR_PRODUCT_ID_INVALID
                                        .msg
                                        + "\n"
                                        + result.getResponseCode()
                                        + "\n"
                                        + result.getDebugMessage());
                    }
                }

                // completeListener may be null; in that case the query still runs and still fills
                // the cache.
                if (completeListener != null) {
                    completeListener.onComplete(xProductResult);
                }

                try{
                    Log.i("xLowPurchase==","request suc ids:"+sb);
                } catch (Exception e){
                    Log.i("xLowPurchase==","log error:"+e.getMessage());
                }
            }
        });
    }

    /**
     * Stops the XGooglePay auto make-up before doing anything else. The outcome of the payment is
     * delivered through XGooglePay.handlerPayResult, not through a return value or a listener.
     */
    @Override
    public void makePayment(final Activity activity, final String productID,
                            final String payload) {
        XGooglePay.getInstance().stopAutoMakeUp();

        Log.i("xLowPurchase==","start pay");
        //1. query purchase check is need consume
        this.queryPurchased(new QueryPurchasedComplete() {
            @Override
            public void onComplete(BillingResult result, List<Purchase> purchases) {
                //2. if no matching purchase then start billing
                if (purchases == null || purchases.isEmpty()) {
                    queryPayProduct(activity, productID, payload);
                } else {
                    for (Purchase purchase : purchases) {
                        // Only the first owned purchase whose SKU list contains productID is
                        // handled. It is reported through checkOrder and no billing flow is
                        // launched, because Play rejects buying an item the user already owns.
                        if (purchase.getSkus().contains(productID)) {
                            checkOrder(purchase);
                            return;
                        }
                    }

                    queryPayProduct(activity, productID, payload);
                }
            }
        });
    }

    /**
     * Always fetches fresh details for productID instead of reading the cache, then launches the
     * billing flow with the first entry returned.
     */
    private void queryPayProduct(Activity activity, String productID, String payload) {
        Log.i("xLowPurchase==","start query query");
        Log.e("xLowPurchase==", productMap.toString());
        List<String> products = new ArrayList<>();
        products.add(productID);
        queryProducts(products, new QueryProductComplete() {
            @Override
            public void onComplete(BillingResult result, List<SkuDetails> skuDetails) {
                if (skuDetails == null || skuDetails.isEmpty()) {
                    // query product err
                    if (result.getResponseCode() == XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.code) {
                        XGooglePay.getInstance().handlerPayResult(
                                new XOrderResult(
                                        XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT
                                                .code,
                                        XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT
                                                .msg));
                    } else {
                        XGooglePay.getInstance().handlerPayResult(
                                new XOrderResult(
                                        XBillingResultCode.X_BILLING_ERROR_PRODUCT_ID_INVALID
                                                .code,
                                        XBillingResultCode.X_BILLING_ERROR_PRODUCT_ID_INVALID
                                                .msg
                                                + "\n"
                                                + result.getResponseCode()
                                                + "\n"
                                                + result.getDebugMessage()));
                    }

                    return;
                }

                // Only one id was requested, so the first entry is used. It is cached under the
                // requested productID, whereas the other lookups cache under getSku().
                final SkuDetails skuDetails1 = skuDetails.get(0);
                productMap.put(productID, skuDetails1);//cache product info
                //call google pay
                Log.e("xLowPurchase2==", productMap.toString());
                startGooglePay(activity, skuDetails1, payload);
            }
        });
    }

    /**
     * Reports each owned purchase in the PURCHASED state to handlerPayResult as a success order.
     * Nothing is reported when the query fails or returns nothing. Purchases whose details are
     * cached are reported inside the loop; the others are reported when their lookup returns, so
     * reports can arrive out of list order.
     */
    @Override
    public void queryPurchasesAsync() {
        queryPurchased(new QueryPurchasedComplete() {
            @Override
            public void onComplete(BillingResult result, List<Purchase> purchases) {
                if (purchases == null || purchases.isEmpty()) {
                    return;
                }

                // Process the result.
                for (Purchase purchase : purchases) {
                    // A purchase that is not in the PURCHASED state is skipped; later purchases
                    // in the list are still reported.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        Log.i("xLowPurchase==","product purchased code:" + purchase.getPurchaseState());
                        continue;
                    } else {
                        //check order
                        ArrayList<String> skus = purchase.getSkus();
                        String productId = null;
                        if(!skus.isEmpty()) {
                            productId = skus.get(0);
                        }
                        Log.i("xLowPurchase==","check order:" + purchase.getOrderId());
                        SkuDetails sku = productMap.get(productId);
                        // On a cache miss the details are fetched asynchronously and the loop
                        // moves on without waiting. If that lookup returns nothing, the purchase
                        // is only logged, whereas checkOrder reports an error in the same case.
                        if (sku == null) {
                            List<String> productIds = new ArrayList<>();
                            productIds.add(productId);
                            SkuDetailsParams.newBuilder().setSkusList(productIds).setType("inapp");
                            queryProducts(productIds, new QueryProductComplete() {

                                @Override
                                public void onComplete(BillingResult result, List<SkuDetails> skuDetails) {
                                    Log.i("xLowPurchase==","check order query code:"+result.getResponseCode());
                                    if (skuDetails == null || skuDetails.isEmpty()) {
                                        Log.i("xLowPurchase==", "check order query sku is null");
                                        return;
                                    }
                                    final SkuDetails skuDetail = skuDetails.get(0);
                                    productMap.put(skuDetail.getSku(), skuDetail);
                                    XOrder order = purchase2XOrder(purchase, skuDetail);
                                    XOrderResult result1 = new XOrderResult(XBillingResultCode.X_BILLING_SUCCESS.code,
                                            XBillingResultCode.X_BILLING_SUCCESS.msg);
                                    result1.setOrder(order);
                                    XGooglePay.getInstance().handlerPayResult(result1);
                                    Log.i("xLowPurchase==","check query productId:" + skuDetail.getSku());
                                }
                            });
                            continue;
                        }

                        XOrder order = purchase2XOrder(purchase, sku);
                        XOrderResult result1 = new XOrderResult(XBillingResultCode.X_BILLING_SUCCESS.code, XBillingResultCode.X_BILLING_SUCCESS.msg);
                        result1.setOrder(order);
                        XGooglePay.getInstance().handlerPayResult(result1);
                        Log.i("xLowPurchase==","check productId:" + sku.getSku());
                    }
                }
            }
        });
    }

    /**
     * Passes the purchase list straight through, including null when the query or the reconnect
     * fails. The BillingResult is dropped, so the listener cannot tell an empty query from a
     * failed one.
     */
    @Override
    public void queryPurchasesWithCallBack(final XQueryPurchaseListener xQueryPurchaseListener) {
        queryPurchased(new QueryPurchasedComplete() {
            @Override
            public void onComplete(BillingResult result, List<Purchase> purchases) {
                if (xQueryPurchaseListener != null) {
                    xQueryPurchaseListener.onComplete(purchases);
                }
            }
        });
    }

    private void startGooglePay(Activity activity, SkuDetails skuDetails,
                                String payload) {
        Log.i("xLowPurchase==","startGooglePay, payload:" + payload + ",product id:" + skuDetails.getSku());
        // The caller's payload travels in the billing flow's account-id field. purchase2XOrder
        // reads it back from the purchase's account identifiers, so the payload returns with the
        // order.
        BillingFlowParams pay = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(payload).build();

        XGooglePay.billingClient.launchBillingFlow(activity, pay);
    }

    /**
     * Performs the same reporting as queryPurchasesAsync, but for a single purchase. A purchase
     * not in the PURCHASED state (a pending one, for example) is reported with the GOOGLE_IAP
     * error. A failed detail lookup is reported as NOT_SUPPORT or PRODUCT_ID_INVALID, following
     * the same rule as queryProduct.
     */
    @Override
    public void checkOrder(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            XGooglePay.getInstance().handlerPayResult(
                    new XOrderResult(
                            XBillingResultCode.X_BILLING_ERROR_GOOGLE_IAP
                                    .code,
                            XBillingResultCode.X_BILLING_ERROR_GOOGLE_IAP
                                    .msg));
            return;
        }
        ArrayList<String> skus = purchase.getSkus();
        String productId = null;
        if(!skus.isEmpty()) {
            productId = skus.get(0);
        }
        // A HashMap accepts get(null), so a purchase with no SKUs misses the cache and takes the
        // query path.
        SkuDetails sku = productMap.get(productId);
        if (sku == null) {
            List<String> productIds = new ArrayList<>();
            productIds.add(productId);
            queryProducts(productIds, new QueryProductComplete() {
                @Override
                public void onComplete(BillingResult result, List<SkuDetails> skuDetails) {
                    if (skuDetails == null || skuDetails.isEmpty()) {
                        // query product err
                        if (result.getResponseCode() == XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.code) {
                            XGooglePay.getInstance().handlerPayResult(
                                    new XOrderResult(
                                            XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT
                                                    .code,
                                            XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT
                                                    .msg));
                        } else {
                            XGooglePay.getInstance().handlerPayResult(
                                    new XOrderResult(
                                            XBillingResultCode.X_BILLING_ERROR_PRODUCT_ID_INVALID
                                                    .code,
                                            XBillingResultCode.X_BILLING_ERROR_PRODUCT_ID_INVALID
                                                    .msg
                                                    + "\n"
                                                    + result.getResponseCode()
                                                    + "\n"
                                                    + result.getDebugMessage()));
                        }
                        return;
                    }
                    final SkuDetails skuDetail = skuDetails.get(0);
                    // Cached under the SKU that Play returned, so the next check for this product
                    // takes the synchronous path below.
                    productMap.put(skuDetail.getSku(), skuDetail);
                    XOrder order = purchase2XOrder(purchase, skuDetail);
                    XOrderResult result1 = new XOrderResult(XBillingResultCode.X_BILLING_SUCCESS.code, XBillingResultCode.X_BILLING_SUCCESS.msg);
                    result1.setOrder(order);
                    XGooglePay.getInstance().handlerPayResult(result1);
                    Log.i("xLowPurchase==","check productId:" + skuDetail.getSku());
                }
            });
            return;
        }

        XOrder order = purchase2XOrder(purchase, sku);
        XOrderResult result = new XOrderResult(XBillingResultCode.X_BILLING_SUCCESS.code, XBillingResultCode.X_BILLING_SUCCESS.msg);
        result.setOrder(order);

        XGooglePay.getInstance().handlerPayResult(result);
        Log.i("xLowPurchase==","check productId:" + sku.getSku());
    }

    /**
     * Looks up owned purchases and consumes every one whose order id equals transactionId, so
     * duplicate matches are each consumed. Nothing is reported back to the caller; the consume
     * result is only logged.
     */
    @Override
    public void consumeOrder(String transactionId) {
        queryPurchased(new QueryPurchasedComplete() {
            @Override
            public void onComplete(BillingResult result, List<Purchase> purchases) {
                if (purchases == null || purchases.isEmpty()) {
                    return;
                }

                for (Purchase purchase : purchases) {
                    // A null transactionId makes equals return false for every non-null order id,
                    // so nothing is consumed.
                    if (purchase.getOrderId().equals(transactionId)) {
                        consumePurchase(purchase);
                    }
                }

            }
        });
    }

    /**
     * Builds consume parameters from the purchase token alone; the overload below handles the
     * connection state and any reconnect.
     */
    private void consumePurchase(Purchase purchase) {
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        ConsumeParams consumeParams = builder.build();

        this.consumePurchase(consumeParams, new ConsumePurchaseComplete() {
            @Override
            public void onComplete(BillingResult billingResult, String s) {
                Log.i("xLowPurchase==","consume code:" + billingResult.getResponseCode());
            }
        });

    }

    /**
     * The symbol is taken from java.util.Currency for the ISO code that Play returns.
     * Currency.getInstance throws IllegalArgumentException for a code it does not recognise, and
     * that exception would escape queryProduct's callback.
     */
    private XProduct sku2xproduct(SkuDetails skuDetails) {
        final XProduct xProduct = new XProduct();
        xProduct.setAmount(price2str(skuDetails.getPriceAmountMicros()));
        xProduct.setCurrency(skuDetails.getPriceCurrencyCode());
        xProduct.setSymbol(Currency.getInstance(
                skuDetails.getPriceCurrencyCode()).getSymbol());
        xProduct.setDetail(skuDetails.getDescription());
        xProduct.setName(skuDetails.getTitle());
        xProduct.setProductId(skuDetails.getSku());
        return xProduct;
    }

    /**
     * Amount and currency come from the product details, not from the purchase itself. The payload
     * stays an empty string when the purchase has no account identifiers; otherwise it is whatever
     * account id Play stored from the billing flow.
     */
    private XOrder purchase2XOrder(Purchase purchase, SkuDetails productDetail) {
        String payload = "";
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers != null) {
            payload = accountIdentifiers.getObfuscatedAccountId();
        }

        XOrder xOrder = new XOrder();
        xOrder.setTransactionId(purchase.getOrderId());
        xOrder.setProductId(productDetail.getSku());
        xOrder.setCurrency(productDetail.getPriceCurrencyCode());
        xOrder.setAmount(price2str(productDetail.getPriceAmountMicros()));

        xOrder.setSignature(purchase.getSignature());
        xOrder.setJsonData(purchase.getOriginalJson());

        xOrder.setPayload(payload);
        return xOrder;
    }

    /**
     * Converts micros to units with exact BigDecimal division, which always terminates because the
     * divisor is a power of ten. The long is widened to a double, so 990000 becomes "990000.0" and
     * then "0.99", and 1000000 becomes "1.0". From 10^7 upward, String.valueOf uses exponent form,
     * so 12000000 becomes "1.2E7" and the result is "12", with no decimal part.
     */
    private String price2str(double price) {
        final BigDecimal bigDecimal = new BigDecimal(String.valueOf(price));
        return bigDecimal.divide(new BigDecimal("1000000")).toString();
    }

    /**
     * Never reconnects. When the client is missing or not connected, it calls back at once, on the
     * caller's thread, with disconnectResult and a null list. Only the "inapp" type is queried, so
     * subscription ids come back without details.
     */
    private void queryProducts(List<String> productIds,
                               final QueryProductComplete queryProductComplete) {
        if (XGooglePay.billingClient == null || XGooglePay.billingClient.getConnectionState() != BillingClient.ConnectionState.CONNECTED) {
            queryProductComplete.onComplete(disconnectResult, null);
            return;
        }

        final SkuDetailsParams.Builder skuDetailsParamsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsParamsBuilder.setSkusList(productIds).setType("inapp");

        XGooglePay.billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        Log.i("xLowPurchase==","query product, code:" + billingResult.getResponseCode() + ",msg:" + billingResult.getDebugMessage());
                        // Play's result and list are passed on unchanged; each caller applies its
                        // own empty-list rules.
                        queryProductComplete.onComplete(billingResult, list);
                    }
                }
        );
    }

    /**
     * Has three paths. A missing client fails at once. A connected client queries directly.
     * Otherwise the client starts a new connection, and on a successful setup this method runs
     * again from the main thread, this time taking the connected path.
     */
    private void queryPurchased(final QueryPurchasedComplete queryPurchasedComplete) {
        if (XGooglePay.billingClient == null) {
            queryPurchasedComplete.onComplete(disconnectResult, null);
            return;
        }

        //connect suc
        if (XGooglePay.billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            // Only in-app purchases are queried, so subscriptions never reach the callers.
            XGooglePay.billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchaseList) {
                    Log.i("xLowPurchase==","query purchased, code:" + billingResult.getResponseCode() + ",msg:" + billingResult.getDebugMessage());
                    Log.i("xLowPurchase==","purchase list size:" + purchaseList.size());
                    queryPurchasedComplete.onComplete(billingResult, purchaseList);
                }
            });

            return;
        }

        //start connect again and query
        if (XGooglePay.billingClient != null) {
            try {
                XGooglePay.billingClient.startConnection(new BillingClientStateListener() {
                    // Each connection attempt has its own flag, so that its setup callback handles
                    // its waiting query exactly once, whatever other attempts run. A second setup
                    // callback for the same attempt only refreshes the listener choice and returns.
                    private boolean isHandleReconnect = false;

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        Log.i("xLowPurchase==","query purchase setup, code:" + billingResult.getResponseCode() + ", msg:" + billingResult.getDebugMessage());

                        // Runs on every setup callback, before the flag check, so even a repeated
                        // callback repoints XGooglePay's listener. It picks the high-level proxy
                        // when this feature check returns OK and this class otherwise.
                        BillingResult productDetailResult = XGooglePay.billingClient.isFeatureSupported("fff");
                        Log.i("xLowPurchase==","productDetailResult:" + productDetailResult.toString());
                        if (productDetailResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            XGooglePay.xGoogleIAPFunListener = XGoogleHighLevelPay.getProxy();
                        } else {
                            XGooglePay.xGoogleIAPFunListener = XGoogleLowLevelPay.getProxy();
                        }

                        if (isHandleReconnect) {
                            return;
                        }

                        isHandleReconnect = true;

                        // Retries only when setup returned OK and the client reports CONNECTED.
                        // The retry is posted to the main thread through XThreadUtil rather than
                        // run inside the setup callback.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && XGooglePay.billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
                            Log.i("xLowPurchase==","query purchased reconnect success");
                            XThreadUtil.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    queryPurchased(queryPurchasedComplete);
                                }
                            });
                        } else {
                            Log.i("xLowPurchase==","err happen");
                            // On a failed setup the caller receives the setup result itself, with
                            // Play's code, rather than disconnectResult.
                            queryPurchasedComplete.onComplete(billingResult, null);
                        }
                    }

                    // A later disconnect does nothing here. The next call finds the client not
                    // connected and starts a new connection.
                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            } catch (Exception e) {
                // If startConnection throws, the error is reported to the caller as
                // disconnectResult with a null list.
                Log.e("xLowPurchase==", "query err==" + e.getMessage());
                queryPurchasedComplete.onComplete(disconnectResult, null);
            }
        } else {
            queryPurchasedComplete.onComplete(disconnectResult, null);
        }
    }

    /**
     * Follows the same connect, reconnect and retry pattern as queryPurchased, but for a consume
     * request; the token Play returns on success is passed to the callback.
     */
    private void consumePurchase(final ConsumeParams consumeParams,
                                 final ConsumePurchaseComplete consumePurchaseComplete) {

        if (XGooglePay.billingClient != null && XGooglePay.billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            Log.i("xLowPurchase==","consume connect");
            XGooglePay.billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    Log.i("xLowPurchase==","consume purchased, code:" + billingResult.getResponseCode() + ",msg:" + billingResult.getDebugMessage());
                    consumePurchaseComplete.onComplete(billingResult, s);

                }
            });

            return;
        }

        if (XGooglePay.billingClient != null) {
            Log.i("xLowPurchase==","start reconnect consume");
            try {
                XGooglePay.billingClient.startConnection(new BillingClientStateListener() {
                    // This attempt's own flag, so that its setup callback retries or fails the
                    // pending consume whatever other attempts run.
                    private boolean isHandleReconnect = false;

                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        Log.i("xLowPurchase==","consume setup, code:" + billingResult.getResponseCode() + ", msg:" + billingResult.getDebugMessage());
                        BillingResult productDetailResult = XGooglePay.billingClient.isFeatureSupported("fff");
                        Log.i("xLowPurchase==","productDetailResult:" + productDetailResult.toString());
                        if (productDetailResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            XGooglePay.xGoogleIAPFunListener = XGoogleHighLevelPay.getProxy();
                        } else {
                            XGooglePay.xGoogleIAPFunListener = XGoogleLowLevelPay.getProxy();
                        }

                        if (isHandleReconnect) {
                            return;
                        }
                        isHandleReconnect = true;
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && XGooglePay.billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
                            Log.i("xLowPurchase==","consume reconnect success");
                            XThreadUtil.postOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The same params and callback are reused. On the main thread
                                    // this call finds the client connected and goes straight to
                                    // consumeAsync.
                                    consumePurchase(consumeParams, consumePurchaseComplete);
                                }
                            });
                            return;
                        } else {
                            Log.i("xLowPurchase==","consume error, connect state:" +XGooglePay.billingClient.getConnectionState());
                        }
                        // Reached only when setup failed or the client is not connected; the
                        // callback receives the setup result and a null token.
                        consumePurchaseComplete.onComplete(billingResult, null);
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        Log.i("xLowPurchase==","consume disconnect");
                    }
                });
            } catch (Exception e) {
                Log.e("xPurchase==", "consume err==" + e.getMessage());
                consumePurchaseComplete.onComplete(disconnectResult, null);
            }
            // Returns so that the no-client failure below runs only when billingClient is null.
            return;
        }

        Log.i("xLowPurchase==","consume failed");
        // With no client at all, the consume fails at once with disconnectResult.
        consumePurchaseComplete.onComplete(disconnectResult, null);

    }

    /**
     * Internal callback for product lookups. The list is null whenever the request never reached
     * Play.
     */
    private interface QueryProductComplete {
        public void onComplete(BillingResult billingResult,
                               List<SkuDetails> list);
    }

    /**
     * The string is the purchase token that Play passes back, and it is null on the failure paths
     * in this class.
     */
    private interface ConsumePurchaseComplete {
        public void onComplete(BillingResult billingResult, String s);
    }

    /**
     * Internal callback for purchase lookups. The list is null when there is no client, when a
     * reconnect fails or throws, or when Play passes null.
     */
    private interface QueryPurchasedComplete {
        public void onComplete(BillingResult billingResult,
                               List<Purchase> list);
    }
}
