package com.android.billingclient.api;

/** Test code alone makes purchases paid, pending or owned in the billing stand-in, or drops its connection. */
public class TestPurchases {
    public static void reset() {
        BillingClient.owned.clear();
        BillingClient.flowEndsAs = 0;
    }

    public static void flowsEndAs(int purchaseState) {
        BillingClient.flowEndsAs = purchaseState;
    }

    public static Purchase own(String productId, String orderId, int purchaseState, String accountId) {
        Purchase purchase = new Purchase(productId, orderId, "token-" + orderId, purchaseState, accountId);
        BillingClient.owned.add(purchase);
        return purchase;
    }

    public static boolean isOwned(String orderId) {
        return BillingClient.owned.stream().anyMatch(p -> p.getOrderId().equals(orderId));
    }

    public static int ownedCount() {
        return BillingClient.owned.size();
    }

    public static void disconnect(BillingClient client) {
        client.connectionState = BillingClient.ConnectionState.DISCONNECTED;
    }
}
