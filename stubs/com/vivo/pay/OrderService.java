// Stand-in for vivo's order service (getVivoOrderNum), which no machine here reaches: a small HTTP
// server on this machine's loopback address. It knows each store's key, checks an order's
// signature and answers with a new order number, or with an error.
package com.vivo.pay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class OrderService {
    private static final String PATH = "/vivoPay/getVivoOrderNum";

    private final Map<String, String> storeKeys = new ConcurrentHashMap<String, String>();
    private final AtomicLong lastOrder = new AtomicLong(System.currentTimeMillis());
    private HttpServer server;

    public void registerStore(String storeId, String key) {
        storeKeys.put(storeId, key);
    }

    /** Starts the server and gives the order address. */
    public String start() throws IOException {
        // Port 0 takes a free port on the loopback address, so only this machine reaches it,
        // unlike the remote order service; start must run before stop.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String key = storeKeys.get(String.valueOf(form.get("storeId")));
        Map<String, String> reply = new HashMap<String, String>();
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply.put("respCode", "405");
            reply.put("respMsg", "POST only");
        } else if (key == null) {
            reply.put("respCode", "401");
            reply.put("respMsg", "unknown store");
        } else if (!sign(form, key).equals(form.get("signature"))) {
            reply.put("respCode", "400");
            reply.put("respMsg", "signature mismatch");
        } else {
            reply.put("respCode", "200");
            reply.put("orderAmount", form.get("orderAmount"));
            // Order numbers here come from a counter seeded with the start time in milliseconds
            // and raised by one per accepted order, not numbers issued by the real service.
            reply.put("vivoOrder", String.valueOf(lastOrder.incrementAndGet()));
            reply.put("vivoSignature", sign(reply, key));
        }
        byte[] out = new JSONObject(reply).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The order signature rule, on its own: non-empty fields but the signature ones, by key. */
    static String sign(Map<String, String> fields, String key) {
        String joined = fields.entrySet().stream()
                .filter(e -> e.getValue() != null && !e.getValue().isEmpty())
                .filter(e -> !e.getKey().equalsIgnoreCase("signature") && !e.getKey().equalsIgnoreCase("signMethod"))
                .sorted(Map.Entry.comparingByKey())
                .map(e -> e.getKey() + "=" + e.getValue())
                .collect(Collectors.joining("&"));
        return md5Hex(joined + "&" + md5Hex(key));
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
