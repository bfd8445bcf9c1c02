/*
 * Stand-in for the app's own servers (config, passport, payment, BI and RUM log intake, push
 * hook), which cannot be reached from here. One small HTTP server on 127.0.0.1 with a free port;
 * each route does the plain work its caller needs: it checks the request's signature with the
 * game's key, keeps its state in memory and answers {"status":1,"data":{...}} or
 * {"status":0,"error":<code>}. The games, their keys and config documents come from
 * stubs/games.json.
 */
package com.obterex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppServers {

    /** Error codes the routes answer with (the SDK's ObterexError codes). */
    static final int ERROR_CONFIG_REFUSED = 102;

    private final HttpServer server;
    public final JSONObject games;
    public final Passport passport = new Passport(this);
    /** The events the log intakes took, one JSON text each. */
    public final List<String> rumEvents = new CopyOnWriteArrayList<>();
    public final List<String> biEvents = new CopyOnWriteArrayList<>();
    /** The number of events in each batch the log intakes took. */
    public final List<Integer> logBatches = new CopyOnWriteArrayList<>();
    /** The routes that answer 503, as a server that is down, and the requests they refused. */
    public final Set<String> down = ConcurrentHashMap.newKeySet();
    public final List<String> refused = new CopyOnWriteArrayList<>();
    /** The orders the payment route took. */
    public final List<JSONObject> orders = new CopyOnWriteArrayList<>();
    /** The push event reports the push hook took. */
    public final List<JSONObject> pushReports = new CopyOnWriteArrayList<>();

    public AppServers() throws Exception {
        games = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "games.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/config", this::config);
        route("/passport/client", passport::handle);
        route("/passport/server", passport::handle);
        route("/payment", this::payment);
        route("/thirdparty", this::gateways);
        route("/thirdparty/pay", this::gatewayPage);
        route("/thirdparty/logo/", this::gatewayLogo);
        route("/rum", logIntake("rum", rumEvents));
        route("/bi", logIntake("bi", biEvents));
        route("/push/event_hook", this::pushHook);
        server.start();
    }

    interface Route {
        void handle(HttpExchange exchange) throws Exception;
    }

    /** A route that fails answers 500, which the SDK sees as a network error. */
    void route(String path, Route route) {
        server.createContext(path, exchange -> {
            try {
                if (down.contains(path)) {
                    refused.add(path);
                    exchange.sendResponseHeaders(503, -1);
                    exchange.close();
                    return;
                }
                route.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        });
    }

    public void stop() {
        server.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * The SDK settings that point every endpoint at this server.
     */
    public Map<String, String> settings() {
        Map<String, String> settings = new HashMap<>();
        settings.put("config_endpoint", url("/config"));
        settings.put("passport_client_endpoint", url("/passport/client"));
        settings.put("passport_server_endpoint", url("/passport/server"));
        settings.put("push_event_hook", url("/push/event_hook"));
        return settings;
    }

    /** The config service: the game's config document, encrypted with its key for versions 3.0 and 4.0. */
    private void config(HttpExchange exchange) throws Exception {
        Map<String, String> form = readForm(exchange);
        JSONObject game = games.optJSONObject(String.valueOf(form.get("game_id")));
        if (game == null || !signConfig(form, game).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer(exchange, new JSONObject().put("status", 0).put("error", ERROR_CONFIG_REFUSED));
            return;
        }
        // The document names this server's own routes as {servers}.
        JSONObject config = new JSONObject(game.getJSONObject("config").toString().replace("{servers}", url("")));
        JSONObject response = new JSONObject().put("status", 1);
        String version = form.get("version");
        if ("3.0".equals(version) || "4.0".equals(version)) {
            response.put("config_set", encryptAES(config.toString(), game.getString("key")));
        } else {
            response.put("config_set", config);
        }
        answer(exchange, response);
    }

    /**
     * The payment server: takes a Google Play purchase for one of the app's products and records
     * the order; a purchase it cannot read, or of another product, gets status 0.
     */
    private void payment(HttpExchange exchange) throws Exception {
        Map<String, String> form = readForm(exchange);
        for (Iterator<String> ids = games.keys(); ids.hasNext(); ) {
            JSONObject payment = games.getJSONObject(ids.next()).getJSONObject("config").optJSONObject("payment");
            JSONObject iab = payment == null ? null : payment.optJSONObject("googleiab");
            if (iab != null && iab.getString("payment_app_id").equals(form.get("appid"))) {
                JSONObject purchase;
                try {
                    purchase = new JSONObject(form.get("signed_data"));
                } catch (Exception e) {
                    break;
                }
                String productId = purchase.optString("productId");
                if (!productId.equals(form.get("product_id")) || !iab.getJSONArray("products").toString().contains("\"" + productId + "\"")) {
                    break;
                }
                JSONObject order = new JSONObject().put("order_id", purchase.getString("orderId")).put("product_id", productId)
                        .put("uid", form.get("uid")).put("through_cargo", form.get("through_cargo"));
                orders.add(order);
                answer(exchange, new JSONObject().put("status", 1).put("data", order));
                return;
            }
        }
        answer(exchange, new JSONObject().put("status", 0).put("error", 2007));
    }

    /**
     * The gateway list of a third-party payment app id, from stubs/gateways.json; each gateway's
     * redirect_url is the page below. An unknown app id gets status 0.
     */
    private void gateways(HttpExchange exchange) throws Exception {
        Map<String, String> query = readForm(exchange);
        for (Iterator<String> ids = games.keys(); ids.hasNext(); ) {
            JSONObject payment = games.getJSONObject(ids.next()).getJSONObject("config").optJSONObject("payment");
            JSONObject web = payment == null ? null : payment.optJSONObject("thirdparty");
            if (web != null && web.getString("payment_app_id").equals(query.get("appid"))) {
                String channels = new String(Files.readAllBytes(Paths.get("stubs", "gateways.json")), StandardCharsets.UTF_8);
                answer(exchange, new JSONObject().put("status", 1)
                        .put("data", new JSONObject().put("channels", new JSONArray(channels.replace("{servers}", url(""))))));
                return;
            }
        }
        answer(exchange, new JSONObject().put("status", 0).put("error", 2101));
    }

    /** The gateway's payment page: shows the order it was opened with. */
    private void gatewayPage(HttpExchange exchange) throws Exception {
        send(exchange, "text/html; charset=utf-8",
                ("<html><body><h1>Pay</h1><p>" + readForm(exchange) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** A gateway's logo: the small plain image of that name in stubs/logos/, or 404. */
    private void gatewayLogo(HttpExchange exchange) throws Exception {
        Path logo = Paths.get("stubs", "logos", Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
        if (!Files.exists(logo)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "image/png", Files.readAllBytes(logo));
    }

    /**
     * A log intake: takes "?tag&timestamp&num&signature" with num newline-joined events, signed
     * md5("tag:timestamp:key") with the key the module's config gives that tag. A bad signature
     * is refused (403), so the SDK puts the batch back.
     */
    private Route logIntake(String module, List<String> events) {
        return exchange -> {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String key = null;
            for (Iterator<String> ids = games.keys(); ids.hasNext(); ) {
                JSONObject config = games.getJSONObject(ids.next()).getJSONObject("config").optJSONObject(module);
                if (config != null && query.get("tag").equals(config.optString(module + "_app_tag"))) {
                    key = config.getString(module + "_app_key");
                }
            }
            String[] lines = readBody(exchange).split("\n");
            if (key == null || !md5(query.get("tag") + ":" + query.get("timestamp") + ":" + key).equals(query.get("signature"))) {
                exchange.sendResponseHeaders(403, -1);
            } else if (lines.length != Integer.parseInt(query.get("num"))) {
                exchange.sendResponseHeaders(400, -1);
            } else {
                events.addAll(Arrays.asList(lines));
                logBatches.add(lines.length);
                exchange.sendResponseHeaders(200, -1);
            }
            exchange.close();
        };
    }

    /**
     * The push hook: keeps the JSON report of a push event (the game, the player, the campaign
     * when the push had one, the event). A report of an unknown game, or without a player or an
     * event, gets status 0.
     */
    private void pushHook(HttpExchange exchange) throws Exception {
        JSONObject report = new JSONObject(readBody(exchange));
        if (!games.has(report.optString("game_id")) || report.optString("obterex_id").isEmpty() || report.optString("event").isEmpty()) {
            answer(exchange, new JSONObject().put("status", 0));
            return;
        }
        pushReports.add(report);
        answer(exchange, new JSONObject().put("status", 1));
    }

    /** "FP <gameId>:" and the md5 of the values in key order, each followed by "#", then the key. */
    static String signConfig(Map<String, String> form, JSONObject game) throws Exception {
        StringBuilder toSign = new StringBuilder();
        SortedSet<String> keys = new TreeSet<>(form.keySet());
        for (String key : keys) {
            toSign.append(form.get(key)).append('#');
        }
        toSign.append(game.getString("key"));
        return "FP " + form.get("game_id") + ":" + md5(toSign.toString());
    }

    /** AES/CBC/PKCS5Padding under the md5 digest of the key, the random IV in front, Base64. */
    public static String encryptAES(String text, String key) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[16 + body.length];
            System.arraycopy(iv, 0, all, 0, 16);
            System.arraycopy(body, 0, all, 16, body.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String readBody(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The form parameters of the body, or of the query for a GET. */
    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        return parse("GET".equals(exchange.getRequestMethod())
                ? exchange.getRequestURI().getRawQuery() : readBody(exchange));
    }

    /** "a=1&b=2", decoded, in its order. */
    static Map<String, String> parse(String encoded) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return form;
    }

    static void answer(HttpExchange exchange, Object body) throws IOException {
        send(exchange, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
