/*
 * Robolectric tests that run GameClient, the purchase client, against a local GameServer and
 * against a billing fake controlled through TestPurchases. Callbacks append short strings to
 * results, or products to products, so each test checks one ordered list. Requests the server
 * received are picked out by path ending, and the client's log uploads are recognised by an
 * iap_log body. Replies arrive asynchronously and are delivered through the main looper, so tests
 * poll with await. setUp clears the client's static state, so every test starts as a fresh process
 * would.
 */
package com.tools.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestPurchases;
import com.tools.iap.datalog.DataLog;
import com.tools.iap.google.GoogleIapManager;
import com.tools.iap.request.RequestCallback;
import com.unity3d.player.UnityPlayer;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameClientTest {
    private final List<String> results = new ArrayList<>();
    private final List<GoogleProduct> products = new ArrayList<>();
    private GameServer server;

    /**
     * Each callback records its event as text, such as "created order-1" or "failed 1011", so
     * order and codes are compared in one assertion.
     */
    private final IPayCallback pay = new IPayCallback() {
        public void onCreateOrder(String orderId) {
            results.add("created " + orderId);
        }

        public void onPayFailed(int code, String message) {
            results.add("failed " + code);
        }

        public void onPaySuccess(String orderId) {
            results.add("paid " + orderId);
        }
    };

    private final IQueryCallback query = new IQueryCallback() {
        public void queryFailed(int code, String msg) {
            results.add("query failed " + code);
        }

        // Found products are kept apart from results so their fields can be checked one by one.
        public void querySuccess(GoogleProduct[] found) {
            products.addAll(List.of(found));
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new GameServer();
        // Each test is a fresh start of the process.
        for (Field field : NetUtils.class.getDeclaredFields()) {
            // Only non-final statics are cleared, since reflection cannot reassign a static final
            // field.
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.set(null, null);
            }
        }
        // The singleton and the worker handler are reset as well, and DataLog is marked not
        // started with no app id, so init runs its whole startup again.
        GoogleIapManager.instance = null;
        GameClient.workerHandler = null;
        DataLog.instance.started = false;
        DataLog.instance.appId = null;
        TestPurchases.reset();
        // A plain started Activity becomes Unity's current activity for the client code to use.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Stopping the server frees it, so the next test gets a server with an empty record.
        server.stop();
    }

    private void start() {
        // init comes first, then the base URLs, pointing both the API and the log at the local
        // server. Idling the looper runs anything init posted to the main thread.
        GameClient.init("app1", "key1", "googleplay");
        GameClient.setBaseUrls(new String[] {server.baseUrl()}, server.baseUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 500 times, 10 ms apart (about 5 seconds), idling the main looper each round. On
     * timeout it returns quietly, and the asserts that follow report the failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private List<GameServer.Received> calls(String pathEnd) {
        List<GameServer.Received> found = new ArrayList<>();
        for (GameServer.Received r : server.received) {
            if (r.path.endsWith(pathEnd)) {
                found.add(r);
            }
        }
        return found;
    }

    /**
     * Log uploads reach the same server; a body holding both iap_log and the text counts as
     * logged.
     */
    private boolean logged(String text) {
        return server.received.stream().anyMatch(r -> r.body.contains("iap_log") && r.body.contains(text));
    }

    private static PaymentInfo gemFor42() {
        PaymentInfo info = new PaymentInfo();
        info.setProductId("gem_small");
        info.setUid("42");
        info.setPrice("1.99");
        info.setRegionKey("eu-1");
        return info;
    }

    @Test
    public void beforeInitPurchaseAndQueryFailAtOnce() {
        // Before init both calls fail synchronously with 1001, so no waiting is needed.
        GameClient.purchase(gemFor42(), pay);
        GameClient.queryProducts(new String[] {"gem_small"}, query);
        assertEquals(List.of("failed 1001", "query failed 1001"), results);
    }

    @Test
    public void queryProductsGivesPricesAndUnknownIdsFail() throws Exception {
        start();
        GameClient.queryProducts(new String[] {"gem_small", "gem_big"}, query);
        GameClient.queryProducts(new String[] {"nothing_here"}, query);
        // Two known ids give two products, and the unknown id gives query failure 1013.
        await(() -> products.size() == 2 && results.size() == 1);
        GoogleProduct gem = products.get(0);
        assertEquals("gem_small", gem.getProductIdentifier());
        assertEquals("$1.99", gem.getPrice());
        assertEquals(1.99f, gem.getAmount(), 0.0001f);
        assertEquals("USD", gem.getCurrencyCode());
        assertEquals("$", gem.getCurrencySymbol());
        assertEquals("Small gem pack", gem.getLocalizedTitle());
        assertEquals("60 gems", gem.getLocalizedDescription());
        assertEquals(List.of("query failed 1013"), results);
    }

    @Test
    public void purchaseCreatesAServerOrderAndAnUnpaidFlowFails() throws Exception {
        start();
        GameClient.purchase(gemFor42(), pay);
        // The server creates order-1, but the billing flow does not end paid, so the purchase
        // fails with 1011.
        await(() -> results.size() == 2);
        assertEquals(List.of("created order-1", "failed 1011"), results);
        GameServer.Received order = calls("pay/app1/order/create/v1").get(0);
        JSONObject body = new JSONObject(order.body);
        assertEquals("google", body.getString("partnerId"));
        // Price 1.99 is sent as amount 1 and as originalAmount 1990000, which is 1.99 times one
        // million.
        assertEquals(1, body.getInt("amount"));
        assertEquals("gem_small", body.getString("productId"));
        assertEquals("42", body.getString("uid"));
        assertEquals("eu-1", body.getString("regionKey"));
        assertEquals("USD", body.getString("originalCurrency"));
        assertEquals("1990000", body.getString("originalAmount"));
        // The package name and uid also travel as request headers.
        assertEquals("com.renvavia.affairsgp", order.headers.getFirst("packName"));
        assertEquals("42", order.headers.getFirst("uid"));
        await(() -> logged("gem_small"));
        assertTrue(logged("gem_small"));
    }

    @Test
    public void ownedPurchasesWithNothingOwnedLogsIt() throws Exception {
        start();
        GameClient.ownedPurchases("42", "", "");
        // With nothing owned, the client uploads a log line carrying this text.
        await(() -> logged("没有未完成的订单"));
        assertTrue(logged("没有未完成的订单"));
    }

    @Test
    public void paidPurchaseIsConfirmedByTheServerAndConsumed() throws Exception {
        start();
        // Here the flow ends purchased: the server confirms order-1 through orderQuery, and the
        // purchase is then consumed, leaving nothing owned.
        TestPurchases.flowsEndAs(Purchase.PurchaseState.PURCHASED);
        GameClient.purchase(gemFor42(), pay);
        await(() -> results.size() == 2);
        assertEquals(List.of("created order-1", "paid order-1"), results);
        assertEquals("order-1", new JSONObject(calls("dispose/google/orderQuery/v1").get(0).body).getString("orderId"));
        await(() -> TestPurchases.ownedCount() == 0);
        assertEquals(0, TestPurchases.ownedCount());
    }

    @Test
    public void ownedPurchaseIsRedeliveredAndFallsBackToSecondVerify() throws Exception {
        start();
        // An owned purchase whose order the server does not know is queried with replenish true,
        // then verified through secondVerify and consumed.
        TestPurchases.own("gem_small", "GPA.5", Purchase.PurchaseState.PURCHASED, "order-unknown");
        GameClient.ownedPurchases("42", "", "");
        await(() -> calls("secondVerify/v1").size() == 1 && TestPurchases.ownedCount() == 0);
        assertTrue(new JSONObject(calls("orderQuery/v1").get(0).body).getBoolean("replenish"));
        assertEquals(1, calls("secondVerify/v1").size());
        assertEquals(0, TestPurchases.ownedCount());

        // With every request answering 500, each of five attempts adds one orderQuery and no
        // secondVerify; attempt 1 brings the count to 2 and attempt 5 to 6. The sleep and idle let
        // each attempt settle before the next one.
        server.errorStatus = 500;
        TestPurchases.own("gem_small", "GPA.6", Purchase.PurchaseState.PURCHASED, "order-busy");
        for (int attempt = 1; attempt <= 5; attempt++) {
            GameClient.ownedPurchases("42", "", "");
            // Copied into a local so the lambda captures an effectively final value.
            int queries = attempt + 1;
            await(() -> calls("orderQuery/v1").size() == queries);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, calls("secondVerify/v1").size());
        // This sixth attempt sends no orderQuery and falls back to secondVerify, so the counts end
        // at 6 and 2.
        GameClient.ownedPurchases("42", "", "");
        await(() -> calls("secondVerify/v1").size() == 2);
        assertEquals(6, calls("orderQuery/v1").size());
        assertEquals(2, calls("secondVerify/v1").size());
    }

    @Test
    public void aResponseTypeDeclaredOnAGenericBaseClassIsFound() {
        // Tagged fixes RequestCallback's type argument to String while declaring an unrelated type
        // parameter of its own, which Answer sets to Integer. parseAndDeliver must still resolve
        // the response type as String through the base class.
        abstract class Tagged<Tag> implements RequestCallback<String> {
            public void a(int code, String message, String response) {
                results.add("failed " + code);
            }
        }
        class Answer extends Tagged<Integer> {
            public void a(String result) {
                results.add("answer " + result);
            }
        }
        // The raw JSON text reaches a(String) unchanged. Delivery is posted to the main looper,
        // hence the idle, and no failure callback is expected.
        NetUtils.getProductRequest().parseAndDeliver("{\"ok\":1}", new Answer());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("answer {\"ok\":1}"), results);
    }
}
