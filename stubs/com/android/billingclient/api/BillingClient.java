// Stand-in for Google Play Billing (a billing service, not rebuilt here). Products come from a
// catalogue file, a JSON array of {id, title, description, priceMicros, currency}: the file named by
// the system property billing.catalogue, else stubs/billing-catalogue.json. Unknown ids are not
// returned. Nothing is owned at start, and every purchase flow ends unpaid (USER_CANCELED), or
// ITEM_ALREADY_OWNED for an owned product; only code among the tests may make a flow end paid or
// pending, or a purchase owned. isFeatureSupported answers OK
// unless the system property billing.productDetails is "false". Answers arrive on the main looper;
// the client is connected once its setup answer arrives.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    public static class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTED = 2;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class ProductType {
        public static final String INAPP = "inapp";
    }

    /** Owned purchases of this device; tests add to it. */
    static final List<Purchase> owned = new CopyOnWriteArrayList<>();
    /** The state a purchase flow ends in: 0 is unpaid; only tests set PURCHASED or PENDING. */
    static int flowEndsAs = 0;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    int connectionState = ConnectionState.DISCONNECTED;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> {
            connectionState = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public int getConnectionState() {
        return connectionState;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public BillingResult isFeatureSupported(String feature) {
        boolean supported = !"false".equals(System.getProperty("billing.productDetails"));
        return result(supported ? BillingResponseCode.OK : -2, supported ? "" : "Feature not supported");
    }

    static List<SkuDetails> catalogue(List<String> ids) {
        List<SkuDetails> found = new ArrayList<>();
        try {
            String path = System.getProperty("billing.catalogue", "stubs/billing-catalogue.json");
            JSONArray items = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                if (ids.contains(item.getString("id"))) {
                    found.add(new SkuDetails(item.getString("id"), item.getString("title"), item.getString("description"),
                            item.getLong("priceMicros"), item.getString("currency")));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("billing catalogue: " + e.getMessage(), e);
        }
        return found;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = catalogue(params.skus);
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<String> ids = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ids.add(product.productId);
        }
        List<ProductDetails> found = new ArrayList<>();
        for (SkuDetails item : catalogue(ids)) {
            found.add(new ProductDetails(item));
        }
        main.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        queryPurchasesAsync(SkuType.INAPP, responseListener);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>(owned);
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (owned.stream().anyMatch(p -> p.getSkus().contains(params.productId))) {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED, "Owned"), null));
        } else if (flowEndsAs != 0) {
            Purchase paid = new Purchase(params.productId, "GPA." + UUID.randomUUID(), UUID.randomUUID().toString(),
                    flowEndsAs, params.obfuscatedAccountId);
            owned.add(paid);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(paid);
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases));
        } else {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "Not paid"), null));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean consumed = owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        int code = consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> responseListener.onConsumeResponse(result(code, ""), params.purchaseToken));
    }
}
