/*
 * Drives the Unity-facing billing bridge end to end against the TestPurchases fake, with a
 * catalogue file named by the billing.catalogue system property. setUp resets the fake, publishes
 * an activity through UnityPlayer.currentActivity and registers the payment handler, and only then
 * calls XUnity.init. Each step idles the main looper so queued callbacks run, and the JSON answers
 * land in init, products and payments. The shared job runs under both billing paths, which the
 * billing.productDetails property selects. tearDown clears both properties so one test's choice
 * does not leak into the next.
 */
package com.gg.nova.iap.unity.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestPurchases;
import com.gg.nova.iap.XGooglePay;
import com.gg.nova.iap.billing.XGoogleHighLevelPay;
import com.gg.nova.iap.billing.XGoogleLowLevelPay;
import com.gg.nova.iap.unity.XUnity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XUnityBillingTest {
    /**
     * Each list collects the raw JSON callbacks in arrival order, so the tests index them by
     * position.
     */
    private final List<String> init = new ArrayList<>();
    private final List<String> products = new ArrayList<>();
    private final List<JSONObject> payments = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A catalogue of this test's own, so that vip_pass is in no earlier test's product cache.
        File catalogue = File.createTempFile("catalogue", ".json");
        // Prices are in micros: 1990000 becomes amount 1.99 and 4990000 becomes 4.99 in the
        // assertions below.
        Files.writeString(catalogue.toPath(), "[{\"id\":\"gem_small\",\"title\":\"Small\",\"description\":\"60 gems\","
                + "\"priceMicros\":1990000,\"currency\":\"USD\"},{\"id\":\"vip_pass\",\"title\":\"VIP\",\"description\":\"pass\","
                + "\"priceMicros\":4990000,\"currency\":\"USD\"}]");
        System.setProperty("billing.catalogue", catalogue.getPath());
        TestPurchases.reset();
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered before any payment call, so every makePayment and enterGame result lands in
        // payments.
        XUnityBilling.registerPaymentCompletionHandler(r -> payments.add(json(r)));
        XUnity.init(init::add);
        idle();
    }

    @After
    public void tearDown() {
        System.clearProperty("billing.catalogue");
        System.clearProperty("billing.productDetails");
    }

    /**
     * Parses a callback string into JSON and fails the test with the raw text when it does not
     * parse.
     */
    private static JSONObject json(String text) {
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            throw new AssertionError(text, e);
        }
    }

    /**
     * Runs everything queued on the main looper; billing callbacks posted there stay unrun until
     * this is called.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Shared by both billing-path tests. It expects init to have reported code 0 at index 0 and
     * payments to be empty on entry, since it reads payments from index 0.
     */
    private void runsTheBillingJob() throws Exception {
        assertEquals(0, json(init.get(0)).getInt("code"));
        // One catalogued and one unknown ID come back as a single data entry for gem_small. A
        // request made only of unknown IDs answers 31002 instead of an empty data array.
        XUnityBilling.requestProducts(new ArrayList<>(Arrays.asList("gem_small", "gem_big")), products::add);
        XUnityBilling.requestProducts(new ArrayList<>(List.of("nothing_here")), products::add);
        idle();
        JSONArray data = json(products.get(0)).getJSONArray("data");
        assertEquals(1, data.length());
        JSONObject gem = data.getJSONObject(0);
        assertEquals("1.99", gem.getString("amount"));
        assertEquals("USD", gem.getString("currency"));
        assertEquals("$", gem.getString("symbol"));
        assertEquals("Small", gem.getString("name"));
        assertEquals("60 gems", gem.getString("detail"));
        assertEquals("gem_small", gem.getString("productId"));
        assertEquals(31002, json(products.get(1)).getInt("code"));

        // A catalogued product reports 31004 here, echoing its product ID and payload. An empty
        // product ID reports 31002.
        XUnityBilling.makePayment("gem_small", "payload-1");
        idle();
        XUnityBilling.makePayment("", "payload-2");
        idle();
        assertEquals(31004, payments.get(0).getInt("code"));
        assertEquals("gem_small", payments.get(0).getJSONObject("data").getString("productId"));
        assertEquals("payload-1", payments.get(0).getJSONObject("data").getString("payload"));
        assertEquals(31002, payments.get(1).getInt("code"));

        // An owned, purchased item is reported by enterGame with code 0 and its order ID GPA.1 as
        // transactionId.
        TestPurchases.own("gem_small", "GPA.1", Purchase.PurchaseState.PURCHASED, "payload-3");
        XUnityBilling.enterGame();
        idle();
        assertEquals(0, payments.get(2).getInt("code"));
        assertEquals("GPA.1", payments.get(2).getJSONObject("data").getString("transactionId"));
        // An empty ID is passed first without disturbing anything; only the real order ID consumes
        // the purchase, after which the fake no longer owns GPA.1.
        XUnityBilling.finishTransaction("");
        XUnityBilling.finishTransaction("GPA.1");
        idle();
        assertFalse(TestPurchases.isOwned("GPA.1"));
    }

    @Test
    public void billingRunsThroughProductDetails() throws Exception {
        runsTheBillingJob();
        // With the default properties, init picks the high-level implementation.
        assertTrue(XGooglePay.xGoogleIAPFunListener instanceof XGoogleHighLevelPay);
    }

    @Test
    public void billingRunsThroughSkuDetailsWithoutTheFeature() throws Exception {
        // Setting the property to false and calling init again switches to the low-level path.
        // init is cleared first so that runsTheBillingJob reads this second result at index 0.
        System.setProperty("billing.productDetails", "false");
        init.clear();
        XUnity.init(init::add);
        idle();
        runsTheBillingJob();
        assertTrue(XGooglePay.xGoogleIAPFunListener instanceof XGoogleLowLevelPay);
    }

    @Test
    public void skuDetailsPathAnswersEveryCallerAfterAReconnectAndSkipsAPendingPurchase() throws Exception {
        // init is not cleared here because no assertion in this test reads it.
        System.setProperty("billing.productDetails", "false");
        XUnity.init(init::add);
        idle();
        // Both items are owned before the client is disconnected, so makePayment and enterGame
        // arrive while a reconnect is still needed.
        TestPurchases.own("gem_small", "GPA.5", Purchase.PurchaseState.PENDING, "payload-6");
        TestPurchases.own("vip_pass", "GPA.6", Purchase.PurchaseState.PURCHASED, "payload-7");
        TestPurchases.disconnect(XGooglePay.billingClient);
        XUnityBilling.makePayment("gem_small", "payload-6");
        XUnityBilling.enterGame();
        // Several idle rounds let the reconnect and the requests queued behind it finish.
        for (int i = 0; i < 5; i++) {
            idle();
        }
        // Exactly two results come back: one 31005 for the pending gem_small purchase and one
        // success for GPA.6. Neither caller is lost across the reconnect, and pending GPA.5 is
        // never reported as paid.
        assertEquals(2, payments.size());
        assertTrue(payments.stream().anyMatch(p -> p.optInt("code") == 31005));
        assertTrue(payments.stream().anyMatch(p -> p.optInt("code") == 0
                && "GPA.6".equals(p.optJSONObject("data").optString("transactionId"))));
    }

    @Test
    public void paidOwnedProductIsReportedAndConsumedAndPendingFails() throws Exception {
        // Buying a product that is already owned and paid reports it at once with catalogue price
        // 4.99, and the fake no longer owns it afterwards.
        TestPurchases.own("vip_pass", "GPA.2", Purchase.PurchaseState.PURCHASED, "payload-4");
        XUnityBilling.makePayment("vip_pass", "payload-4");
        idle();
        JSONObject order = payments.get(0).getJSONObject("data");
        assertEquals(0, payments.get(0).getInt("code"));
        assertEquals("GPA.2", order.getString("transactionId"));
        assertEquals("4.99", order.getString("amount"));
        assertFalse(TestPurchases.isOwned("GPA.2"));

        // From here the fake ends each new flow as pending, which the bridge reports as 31005.
        TestPurchases.flowsEndAs(Purchase.PurchaseState.PENDING);
        XUnityBilling.makePayment("gem_small", "payload-5");
        idle();
        assertEquals(31005, payments.get(1).getInt("code"));
    }
}
