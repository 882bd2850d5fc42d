// Stand-in for the game's own servers (event-log and IAP-log collectors, pay API, chat upload and
// download): a small HTTP server on this machine's loopback address, on a free port. It keeps
// every request it receives; while errorStatus is non-zero every route answers with that status.
// Pay API routes, under pay/<appId>/: order/create/v1 makes a new order id; dispose/google/
// orderQuery/v1 answers a known order with status 20, an unknown one with code 20021;
// dispose/google/secondVerify/v1 answers code 0. The chat's upload route answers the uploaded
// file's address. Every other route answers {"code":0}.
package gameserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
    public static class Received {
        public final String method;
        public final String path;
        public final Headers headers;
        public final String body;

        Received(String method, String path, Headers headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    public final List<Received> received = new CopyOnWriteArrayList<>();
    public volatile int errorStatus = 0;
    private final Set<String> orders = ConcurrentHashMap.newKeySet();
    private final AtomicInteger lastOrder = new AtomicInteger();
    private final AtomicInteger lastUpload = new AtomicInteger();
    private final HttpServer server;

    public GameServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(String path, String body) throws JSONException {
        if (path.endsWith("/order/create/v1")) {
            String id = "order-" + lastOrder.incrementAndGet();
            orders.add(id);
            return new JSONObject().put("code", 0).put("data", new JSONObject().put("order", new JSONObject().put("id", id))).toString();
        }
        if (path.endsWith("/dispose/google/orderQuery/v1")) {
            String id = new JSONObject(body).optString("orderId");
            if (!orders.contains(id)) {
                return new JSONObject().put("code", 20021).put("errMsg", "order not found").toString();
            }
            JSONObject order = new JSONObject().put("id", id).put("status", 20);
            return new JSONObject().put("code", 0).put("data", new JSONObject().put("order", order)).toString();
        }
        if (path.endsWith("/upload")) {
            String url = baseUrl() + "files/upload-" + lastUpload.incrementAndGet();
            return new JSONObject().put("code", 0).put("data", new JSONObject().put("url", url)).toString();
        }
        return "{\"code\":0}";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        received.add(new Received(exchange.getRequestMethod(), path, exchange.getRequestHeaders(), body));
        int status = errorStatus;
        String answer;
        try {
            answer = status != 0 ? "{\"code\":" + status + "}" : answer(path, body);
        } catch (JSONException e) {
            answer = "{\"code\":400,\"errMsg\":\"bad request\"}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status != 0 ? status : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
