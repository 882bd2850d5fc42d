/*
 * Implements the XGoogleIAPFunListener operations on the Billing Library's ProductDetails API: it
 * queries in-app product details, starts a purchase, reports owned purchases as orders, and
 * consumes orders. Every billing call goes through one of three private wrappers (queryProducts,
 * queryPurchased, consumePurchase). Each wrapper uses the shared XGooglePay.billingClient only
 * when it is connected and otherwise completes with an error result; the last two first try a
 * single reconnect. productMap caches ProductDetails by product id: queries fill it, and
 * checkOrder and queryPurchasesAsync read it so they can skip a fresh lookup. Outcomes go either
 * to the caller's listener or to XGooglePay.getInstance().handlerPayResult, depending on the
 * operation.
 */
package com.gg.nova.iap.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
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
 * Process-wide singleton obtained through getProxy; on each reconnect, the setup callbacks below
 * may hand XGooglePay either this proxy or XGoogleLowLevelPay's.
 */
public class XGoogleHighLevelPay implements XGoogleIAPFunListener {
    /**
     * Declared volatile so the double-checked locking in getProxy never hands another thread a
     * reference to a partly constructed instance.
     */
    private static volatile XGoogleHighLevelPay proxy;
    // <商品id，商品信息>
    private final Map<String, ProductDetails> productMap = new HashMap<>();
    /**
     * Shared failure result used when the client is null, not connected, or startConnection
     * throws. Callers compare its response code with NOT_SUPPORT to tell a connection problem
     * apart from a bad product id.
     */
    BillingResult disconnectResult = BillingResult.newBuilder()
            .setResponseCode(XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.code)
            .setDebugMessage(XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.msg).build();
    /**
     * Returned by queryProducts when no non-empty id is left to query, for example when the list
     * is null, empty, or holds only null or "" entries.
     */
    BillingResult queryErrResult = BillingResult.newBuilder()
            .setResponseCode(XBillingResultCode.X_BILLING_ERROR_PRODUCT_ID_INVALID.code)
            .setDebugMessage(XBillingResultCode.X_BILLING_ERROR_PRODUCT_ID_INVALID.msg).build();

    /**
     * The outer null check avoids taking the class lock once the instance exists; the inner check
     * stops two threads that both saw null from each creating an instance.
     */
    public static XGoogleHighLevelPay getProxy() {
        if (proxy == null) {
            synchronized (XGoogleHighLevelPay.class) {
                if (proxy == null) {
                    proxy = new XGoogleHighLevelPay();
                }
            }
        }
        return proxy;
    }

    @Override
    public void queryProduct(List<String> productIds,
                             XCompleteListener<XProductResult> completeListener) {
        // A null or empty productIds leaves newIds empty, so queryProducts answers with
        // queryErrResult and the listener receives PRODUCT_ID_INVALID.
        List<String> newIds = new ArrayList<>();
        if (productIds != null && !productIds.isEmpty()) {
            newIds.addAll(productIds);

            // Builds a log line with a trailing comma: ["a","b"] is logged as "request ids:a,b,".
            StringBuilder builder = new StringBuilder();
            for (String s : productIds) {
                builder.append(s);
                builder.append(",");
            }
            try {
                Log.i("xHighPurchase==", "request ids:" + builder);
            } catch (Exception e) {
                Log.i("xHighPurchase==", "log error:" + e.getMessage());
            }
        }
        // start query
        queryProducts(newIds, (r, list) -> {
            Log.i("xHighPurchase==", "query product:" + r.toString());
            // Starts as success with an empty message and is overwritten only when no details came
            // back. A non-empty reply therefore stays successful even if it holds no usable
            // product.
            XProductResult xProductResult = new XProductResult(
                    XBillingResultCode.X_BILLING_SUCCESS.code, ""
            );
            StringBuilder sku = new StringBuilder();
            if (list == null || list.isEmpty()) {
                // A code equal to NOT_SUPPORT means queryProducts found no connection. Any other
                // failure reports PRODUCT_ID_INVALID with the billing code and debug message
                // appended, each on its own line.
                if (r.getResponseCode() == XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.code) {
                    xProductResult.setCode(XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.code);
                    xProductResult.setMessage(XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.msg);
                } else {
                    xProductResult.setCode(XBillingResultCode.X_BILLING_ERROR_PRODUCT_ID_INVALID.code);
                    xProductResult.setMessage(XBillingResultCode.X_BILLING_ERROR_PRODUCT_ID_INVALID.msg
                            + "\n"
                            + r.getResponseCode()
                            + "\n"
                            + r.getDebugMessage());
                }
            } else {
                List<XProduct> products = new ArrayList<>();

                // Only details that have a one-time purchase offer are cached and returned. Every
                // returned id is still added to the log string, so if no product has such an offer
                // the listener gets a success code with an empty product list.
                for (ProductDetails details : list) {
                    if (details.getOneTimePurchaseOfferDetails() != null) {
                        productMap.put(details.getProductId(), details);
                        products.add(sku2xproduct(details));
                    }
                    sku.append(details.getProductId()).append(",");
                }
                xProductResult.setProducts(products);
            }
            // The listener is optional; the query still runs and fills productMap when it is null.
            if (completeListener != null) {
                completeListener.onComplete(xProductResult);
            }
            try {
                Log.i("xHighPurchase==", "request suc ids:" + sku);
            } catch (Exception e) {
                Log.i("xHighPurchase==", "log error:" + e.getMessage());
            }
        });
    }

    @Override
    public void makePayment(Activity activity, String productID, String payload) {
        // Automatic make-up is stopped before a new payment starts.
        XGooglePay.getInstance().stopAutoMakeUp();
        Log.i("xHighPurchase==", "start pay");
        // pay start check and query
        queryPurchased((r, list) -> {
            // If an owned purchase already contains this product, it goes to checkOrder instead of
            // a new billing flow, and the method returns so no second purchase is started.
            if (list != null && !list.isEmpty()) {
                for (Purchase purchase : list) {
                    List<String> skuS = purchase.getProducts();
                    if (skuS.contains(productID)) {
                        checkOrder(purchase);
                        return;
                    }
                }
            }
            // Also reached when the purchase query failed and gave a null list, so a connection
            // error here does not block the attempt to pay.
            queryPayProduct(activity, productID, payload);
        });
    }

    /**
     * query pay product
     *
     * @param activity  interface for activity
     * @param productID sku
     * @param payload   developer payload
     */
    private void queryPayProduct(Activity activity, String productID, String payload) {
        Log.i("xHighPurchase==", "start query query");
        List<String> skuS = new ArrayList<>();
        skuS.add(productID);
        // Queries a single id; on failure the error goes to handlerPayResult, because this path
        // has no listener of its own.
        queryProducts(skuS, (r, list) -> {
            if (list == null || list.isEmpty()) {
                if (r.getResponseCode() == XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.code) {
                    XGooglePay.getInstance().handlerPayResult(new XOrderResult(
                            XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.code,
                            XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.msg
                    ));
                } else {
                    XGooglePay.getInstance().handlerPayResult(new XOrderResult(
                            XBillingResultCode.X_BILLING_ERROR_PRODUCT_ID_INVALID.code,
                            XBillingResultCode.X_BILLING_ERROR_PRODUCT_ID_INVALID.msg
                                    + "\n"
                                    + r.getResponseCode()
                                    + "\n"
                                    + r.getDebugMessage()));
                }
            } else {
                // Only the first returned details are used. They are cached under the requested
                // productID before the billing flow launches, so checkOrder can later find them
                // without another query.
                ProductDetails productDetails = list.get(0);
                productMap.put(productID, productDetails);
                startGooglePay(activity, productDetails, payload);
            }
        });
    }

    /**
     * Reports owned purchases as successful orders through handlerPayResult and consumes none of
     * them. Details missing from productMap are queried one purchase at a time.
     */
    @Override
    public void queryPurchasesAsync() {
        queryPurchased((r, list) -> {
            if (list != null && !list.isEmpty()) {
                for (Purchase purchase : list) {
                    // The loop stops at the first purchase that is not in the PURCHASED state, so
                    // entries after it in the list are not reported.
                    if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                        Log.i("xHighPurchase==", "product purchased code:" + purchase.getPurchaseState());
                        break;
                    }
                    List<String> skuS = purchase.getProducts();
                    // sku stays null when the purchase lists no products. The map lookup then
                    // misses, queryProducts drops the null id and answers with queryErrResult, and
                    // only the "sku is null" line is logged.
                    String sku = null;
                    if (!skuS.isEmpty()) {
                        sku = skuS.get(0);
                    }
                    ProductDetails productDetails = productMap.get(sku);
                    if (productDetails == null) {
                        List<String> skuList = new ArrayList<>();
                        skuList.add(sku);
                        // On this path a failed lookup is only logged; no result reaches
                        // handlerPayResult for that purchase.
                        queryProducts(skuList, (r1, list1) -> {
                            if (list1 != null && !list1.isEmpty()) {
                                ProductDetails details = list1.get(0);
                                productMap.put(details.getProductId(), details);
                                XOrder xOrder = purchase2XOrder(purchase, details);
                                XOrderResult orderResult = new XOrderResult(
                                        XBillingResultCode.X_BILLING_SUCCESS.code,
                                        XBillingResultCode.X_BILLING_SUCCESS.msg);
                                orderResult.setOrder(xOrder);
                                XGooglePay.getInstance().handlerPayResult(orderResult);
                                Log.i("xHighPurchase==", "check query productId:" + details.getProductId());
                            } else {
                                Log.i("xHighPurchase==", "check order query sku is null");
                            }
                        });
                    } else {
                        XOrder xOrder = purchase2XOrder(purchase, productDetails);
                        XOrderResult orderResult = new XOrderResult(
                                XBillingResultCode.X_BILLING_SUCCESS.code,
                                XBillingResultCode.X_BILLING_SUCCESS.msg);
                        orderResult.setOrder(xOrder);
                        XGooglePay.getInstance().handlerPayResult(orderResult);
                        Log.i("xHighPurchase==", "check productId:" + productDetails.getProductId());
                    }
                }
            }
        });
    }

    @Override
    public void queryPurchasesWithCallBack(XQueryPurchaseListener xQueryPurchaseListener) {
        // Passes the list through unchanged; it is null when the query failed or could not
        // connect.
        queryPurchased((r, list) -> {
            if (xQueryPurchaseListener != null) {
                xQueryPurchaseListener.onComplete(list);
            }
        });
    }

    /**
     * start google pay
     *
     * @param activity       activity interface
     * @param productDetails sku details
     * @param payload        developer payload, passed as the obfuscated account id
     */
    private void startGooglePay(Activity activity, ProductDetails productDetails, String payload) {
        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()
        );
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(payload)
                .build();
        // Launch the billing flow
        XGooglePay.billingClient.launchBillingFlow(activity, flowParams);
    }

    /**
     * check the purchase state and report the order; when the sku details have to be
     * queried first, the order is also consumed
     *
     * @param purchase order info
     */
    @Override
    public void checkOrder(Purchase purchase) {
        // Any state other than PURCHASED, such as pending, is reported as a Google IAP error and
        // the purchase is neither looked up nor consumed.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            XGooglePay.getInstance().handlerPayResult(new XOrderResult(
                    XBillingResultCode.X_BILLING_ERROR_GOOGLE_IAP.code,
                    XBillingResultCode.X_BILLING_ERROR_GOOGLE_IAP.msg));
            return;
        }
        List<String> skuS = purchase.getProducts();
        String sku = null;
        // An empty product list leaves sku null, and that fails below exactly as described in
        // queryPurchasesAsync.
        if (!skuS.isEmpty()) {
            sku = skuS.get(0);
        }
        ProductDetails productDetails = productMap.get(sku);
        // Only this uncached path calls requestCheckOrder. Consumption there runs asynchronously,
        // so the success result below is reported before the consume completes.
        if (productDetails == null) {
            List<String> skuList = new ArrayList<>();
            skuList.add(sku);
            queryProducts(skuList, (result, list) -> {
                if (list != null && !list.isEmpty()) {
                    ProductDetails details = list.get(0);
                    productMap.put(details.getProductId(), details);
                    requestCheckOrder(purchase, details);
                    XOrder xOrder = purchase2XOrder(purchase, details);
                    XOrderResult orderResult = new XOrderResult(
                            XBillingResultCode.X_BILLING_SUCCESS.code,
                            XBillingResultCode.X_BILLING_SUCCESS.msg);
                    orderResult.setOrder(xOrder);
                    XGooglePay.getInstance().handlerPayResult(orderResult);
                    Log.i("xHighPurchase==", "check productId:" + details.getProductId());
                } else {
                    // Chooses the error message by the same rule queryProduct uses: NOT_SUPPORT
                    // for a connection failure, otherwise PRODUCT_ID_INVALID followed by the
                    // billing code and debug message.
                    if (result.getResponseCode() == XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.code) {
                        XGooglePay.getInstance().handlerPayResult(new XOrderResult(
                                XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.code,
                                XBillingResultCode.X_BILLING_ERROR_NOT_SUPPORT.msg
                        ));
                    } else {
                        XGooglePay.getInstance().handlerPayResult(new XOrderResult(
                                XBillingResultCode.X_BILLING_ERROR_PRODUCT_ID_INVALID.code,
                                XBillingResultCode.X_BILLING_ERROR_PRODUCT_ID_INVALID.msg
                                        + "\n"
                                        + result.getResponseCode()
                                        + "\n"
                                        + result.getDebugMessage()
                        ));
                    }
                }
            });
        } else {
            // Details are already cached, so the order is reported straight away and nothing is
            // consumed on this path.
            XOrder xOrder = purchase2XOrder(purchase, productDetails);
            XOrderResult orderResult = new XOrderResult(
                    XBillingResultCode.X_BILLING_SUCCESS.code,
                    XBillingResultCode.X_BILLING_SUCCESS.msg);
            orderResult.setOrder(xOrder);
            XGooglePay.getInstance().handlerPayResult(orderResult);
            Log.i("xHighPurchase==", "check productId:" + productDetails.getProductId());
        }
    }

    /**
     * consume the order of a one-time product, otherwise report an invalid product
     *
     * @param purchase       order
     * @param productDetails sku details
     */
    private void requestCheckOrder(Purchase purchase, ProductDetails productDetails) {
        // Only one-time products are consumed. Other details make this method report
        // PRODUCT_ID_INVALID instead.
        if (productDetails.getOneTimePurchaseOfferDetails() == null) {
            Log.i("xHighPurchase==", "getOneTimePurchaseOfferDetails is null");
            XGooglePay.getInstance().handlerPayResult(new XOrderResult(
                    XBillingResultCode.X_BILLING_ERROR_PRODUCT_ID_INVALID.code,
                    XBillingResultCode.X_BILLING_ERROR_PRODUCT_ID_INVALID.msg));
            return;
        }

        purchase.getAccountIdentifiers();
        // Consumes by order id rather than by this purchase's token, so the owned purchases are
        // queried again and matched by order id.
        consumeOrder(purchase.getOrderId());
    }

    /**
     * consume every purchased order whose order id matches
     *
     * @param transactionID order id of the purchase to consume
     */
    @Override
    public void consumeOrder(String transactionID) {
        // Each owned purchase whose order id equals transactionID is consumed, so duplicates with
        // the same id are all consumed. Nothing happens when the query returns null or an empty
        // list.
        queryPurchased((result, list) -> {
            if (list != null && !list.isEmpty()) {
                for (Purchase purchase : list) {
                    if (purchase.getOrderId().equals(transactionID)) {
                        consumePurchase(purchase);
                    }
                }
            }
        });
    }

    private void consumePurchase(Purchase purchase) {
        // The purchase token is the only parameter consume needs.
        ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();
        consumeParams.setPurchaseToken(purchase.getPurchaseToken());
        // Nothing in this completion reaches handlerPayResult; the consume outcome shows up only
        // in the wrapper's log lines.
        consumePurchase(consumeParams.build(), (r, purchaseToken) -> {
            if (r.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                r.getResponseCode();
            }
        });
    }

    /**
     * change type: <code>sku -> product</code>
     *
     * @param details sku
     * @return product
     */
    private XProduct sku2xproduct(ProductDetails details) {
        // Without a one-time offer every field stays unset. Currency.getInstance throws
        // IllegalArgumentException for a code it does not recognise, and getSymbol depends on the
        // default locale; for example, "USD" shows as "$" in a US locale.
        XProduct product = new XProduct();
        if (details.getOneTimePurchaseOfferDetails() != null) {
            product.setAmount(price2str(details.getOneTimePurchaseOfferDetails().getPriceAmountMicros()));
            product.setCurrency(details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            product.setSymbol(Currency.getInstance(details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode()).getSymbol());
            product.setDetail(details.getDescription());
            product.setName(details.getTitle());
            product.setProductId(details.getProductId());
        }
        return product;
    }

    /**
     * change type : <code>purchase-> order</code>
     *
     * @param purchase purchase info
     * @param details  sku details
     * @return order
     */
    private XOrder purchase2XOrder(Purchase purchase, ProductDetails details) {
        // The amount and currency come from the product's listed offer, not from the purchase. The
        // payload becomes "" when the purchase has no account identifiers. Without a one-time
        // offer an empty order is returned.
        XOrder order = new XOrder();
        if (details.getOneTimePurchaseOfferDetails() != null) {
            AccountIdentifiers payload = purchase.getAccountIdentifiers();
            String payloadStr = payload != null ? payload.getObfuscatedAccountId() : "";
            order.setTransactionId(purchase.getOrderId());
            order.setProductId(details.getProductId());
            order.setCurrency(details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
            order.setAmount(price2str(details.getOneTimePurchaseOfferDetails().getPriceAmountMicros()));
            order.setSignature(purchase.getSignature());
            order.setJsonData(purchase.getOriginalJson());
            order.setPayload(payloadStr);
        }
        return order;
    }

    /**
     * Turns micros into a decimal string. 1990000 widens to the double 1990000.0 and parses as
     * "1990000.0"; dividing by 1000000 gives exactly 1.99, printed as "1.99". 1000000 gives "1.0".
     * Dividing by a power of ten always ends, so the exact divide never throws.
     */
    private String price2str(double priceAmountMicros) {
        return new BigDecimal(String.valueOf(priceAmountMicros))
                .divide(new BigDecimal("1000000"))
                .toString();
    }

    /**
     * query product for google iap
     *
     * @param productIds ids
     */
    private void queryProducts(List<String> productIds, QueryProductComplete queryProductComplete) {
        // Unlike queryPurchased and consumePurchase, this wrapper never reconnects; a disconnected
        // client completes at once with disconnectResult.
        if (XGooglePay.billingClient != null && XGooglePay.billingClient.getConnectionState() ==
                BillingClient.ConnectionState.CONNECTED) {
            ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
            if (productIds != null && productIds.size() > 0) {
                for (String productId : productIds) {
                    // Blank ids are skipped and every id is queried as an in-app product. If
                    // nothing is left, the completion runs synchronously on the caller's thread.
                    if (!TextUtils.isEmpty(productId)) {
                        productList.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
                    }
                }
            }
            if (productList.isEmpty()) {
                queryProductComplete.onComplete(queryErrResult, null);
            } else {
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();
                XGooglePay.billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, list) -> {
                    Log.i("xHighPurchase==", "query product, code:" + billingResult.getResponseCode() + ",msg:" + billingResult.getDebugMessage());
                    queryProductComplete.onComplete(billingResult, list);
                });
            }
        } else {
            queryProductComplete.onComplete(disconnectResult, null);
        }
    }

    /**
     * query purchased product
     */
    private void queryPurchased(QueryPurchasedComplete queryPurchasedComplete) {
        // When the client is connected, owned in-app purchases are queried directly. Otherwise a
        // connection is started and, once setup succeeds, the whole method runs again, which
        // checks the connection state a second time.
        if (XGooglePay.billingClient != null && XGooglePay.billingClient.getConnectionState() ==
                BillingClient.ConnectionState.CONNECTED) {
            QueryPurchasesParams newInApp = QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build();
            XGooglePay.billingClient.queryPurchasesAsync(newInApp, (billingResult, purchaseList) -> {
                Log.i("xHighPurchase==", "query purchased, code:" + billingResult.getResponseCode() + ",msg:" + billingResult.getDebugMessage());
                Log.i("xHighPurchase==", "purchase list size:" + purchaseList.size());
                queryPurchasedComplete.onComplete(billingResult, purchaseList);
            });
        } else {
            if (XGooglePay.billingClient != null) {
                try {
                    XGooglePay.billingClient.startConnection(new BillingClientStateListener() {
                        // Each connection attempt has its own flag, set by its first setup
                        // callback, so only that callback retries or fails its pending request.
                        private boolean isHandleReconnect = false;

                        // No action is taken here; the pending request is completed or retried
                        // only from onBillingSetupFinished.
                        @Override
                        public void onBillingServiceDisconnected() {

                        }

                        @Override
                        public void onBillingSetupFinished(@NonNull BillingResult result) {
                            Log.i("xHighPurchase==", "query purchase setup, code:"
                                    + result.getResponseCode()
                                    + ", msg:"
                                    + result.getDebugMessage());
                            // Every setup callback, including repeated ones, re-selects the
                            // implementation XGooglePay routes later calls to, based on this
                            // feature check's code. The selection runs before the guard below.
                            BillingResult productDetailResult = XGooglePay.billingClient.isFeatureSupported("fff");
                            Log.i("xHighPurchase==", "productDetailResult:" + productDetailResult.toString());
                            if (productDetailResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                XGooglePay.xGoogleIAPFunListener = XGoogleHighLevelPay.getProxy();
                            } else {
                                XGooglePay.xGoogleIAPFunListener = XGoogleLowLevelPay.getProxy();
                            }
                            if (!isHandleReconnect) {
                                isHandleReconnect = true;
                                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                        XGooglePay.billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED
                                ) {
                                    Log.i("xHighPurchase==", "query purchased reconnect success");
                                    // The retry is posted to the main thread and re-enters
                                    // queryPurchased, so if the connection has dropped again it
                                    // starts another connection.
                                    XThreadUtil.postOnMainThread(() -> queryPurchased(queryPurchasedComplete));
                                } else {
                                    Log.i("xHighPurchase==", "err happen");
                                    // A failed setup completes with its own result and a null
                                    // list, which callers treat as having no purchases.
                                    queryPurchasedComplete.onComplete(result, null);
                                }
                            }

                        }
                    });
                } catch (Exception e) {
                    // If startConnection throws, the request is completed with disconnectResult so
                    // the caller is not left waiting.
                    Log.e("xHighPurchase==", "query err==" + e.getMessage());
                    queryPurchasedComplete.onComplete(disconnectResult, null);
                }
            } else {
                queryPurchasedComplete.onComplete(disconnectResult, null);
            }
        }
    }

    /**
     * consume purchase product, reconnecting once if the client is not connected
     */
    private void consumePurchase(ConsumeParams consumeParams, ConsumePurchaseComplete consumePurchaseComplete) {
        // Same structure as queryPurchased: consume directly when the client is connected, or
        // reconnect once and repeat the call on the main thread.
        if (XGooglePay.billingClient != null && XGooglePay.billingClient.getConnectionState() ==
                BillingClient.ConnectionState.CONNECTED) {
            Log.i("xHighPurchase==", "consume connect");
            XGooglePay.billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
                Log.i("xHighPurchase==", "consume purchased, code:" + billingResult.getResponseCode() + ",msg:" + billingResult.getDebugMessage());
                consumePurchaseComplete.onComplete(billingResult, purchaseToken);
            });
        } else {
            if (XGooglePay.billingClient != null) {
                Log.i("xHighPurchase==", "start reconnect consume");
                try {
                    XGooglePay.billingClient.startConnection(new BillingClientStateListener() {
                        // Each connection attempt has its own flag, set by its first setup
                        // callback, so only that callback retries or fails its pending request.
                        private boolean isHandleReconnect = false;

                        @Override
                        public void onBillingServiceDisconnected() {
                            Log.i("xHighPurchase==", "consume disconnect");
                        }

                        @Override
                        public void onBillingSetupFinished(@NonNull BillingResult result) {
                            Log.i("xHighPurchase==", "consume setup, code:"
                                    + result.getResponseCode()
                                    + ", msg:"
                                    + result.getDebugMessage());
                            // Same implementation selection as in queryPurchased, run on every
                            // setup callback.
                            BillingResult productDetailResult = XGooglePay.billingClient.isFeatureSupported("fff");
                            Log.i("xHighPurchase==", "productDetailResult:" + productDetailResult.toString());
                            if (productDetailResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                XGooglePay.xGoogleIAPFunListener = XGoogleHighLevelPay.getProxy();
                            } else {
                                XGooglePay.xGoogleIAPFunListener = XGoogleLowLevelPay.getProxy();
                            }
                            if (!isHandleReconnect) {
                                isHandleReconnect = true;
                                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                        XGooglePay.billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
                                    Log.i("xHighPurchase==", "consume reconnect success");
                                    // Reuses the same params and completion, so the retried
                                    // consume reports to the original caller.
                                    XThreadUtil.postOnMainThread(() -> consumePurchase(consumeParams, consumePurchaseComplete));
                                } else {
                                    Log.i("xHighPurchase==", "consume error, connect state:" + XGooglePay.billingClient.getConnectionState());
                                    // The purchase token passed on failure is null, and so it is
                                    // whenever this wrapper completes with an error.
                                    consumePurchaseComplete.onComplete(result, null);
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e("xHighPurchase==", "consume err==" + e.getMessage());
                    consumePurchaseComplete.onComplete(disconnectResult, null);
                }
            } else {
                Log.i("xHighPurchase==", "consume failed");
                consumePurchaseComplete.onComplete(disconnectResult, null);
            }
        }
    }

    /**
     * The list is null on every failure path of queryProducts, so implementations check it before
     * use.
     */
    private interface QueryProductComplete {
        void onComplete(BillingResult r, List<ProductDetails> skuS);
    }


    /**
     * purchaseList is null when a connection could not be made or setup failed.
     */
    private interface QueryPurchasedComplete {
        void onComplete(BillingResult r, List<Purchase> purchaseList);
    }


    /**
     * purchaseToken is null on every failure path of the consume wrapper.
     */
    private interface ConsumePurchaseComplete {
        void onComplete(BillingResult r, String purchaseToken);
    }
}
