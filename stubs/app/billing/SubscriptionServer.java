package app.billing;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the subscription server that SubscriptionManager asks
 * (https://account.service.example). It listens on 127.0.0.1 on a free port and answers
 * GET /v1/user/subscription?packageName&userToken&deviceId with {"data":{}} for a token it does not
 * know, or {"data":{subscriptionId,state,created,expiresAt,info}} for a registered one. Point the
 * "subscriptionServerUrl" preference at getUrl() to use it.
 */
public class SubscriptionServer {
    private final HttpServer server;
    private final Map<String, JSONObject> subscriptions = new ConcurrentHashMap<>();
    private final AtomicInteger requests = new AtomicInteger();

    public SubscriptionServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/user/subscription", exchange -> {
            requests.incrementAndGet();
            String token = Uri.parse(exchange.getRequestURI().toString()).getQueryParameter("userToken");
            JSONObject data = token == null ? null : subscriptions.get(token);
            byte[] body = ("{\"data\":" + (data == null ? "{}" : data) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void register(String token, String subscriptionId, String state, long created, long expiresAt, String info) throws JSONException {
        subscriptions.put(token, new JSONObject().put("subscriptionId", subscriptionId).put("state", state)
                .put("created", created).put("expiresAt", expiresAt).put("info", info));
    }

    /** How many lookups have arrived. */
    public int getRequestCount() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }
}
