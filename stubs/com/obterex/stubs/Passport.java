/*
 * Stand-in for the passport servers (the account service's client and server endpoints). Keeps
 * accounts and sessions in memory, checks each request's HMAC-SHA256 signature with the game's
 * key, and answers every method the SDK sends with the fields it reads, or with the error code
 * ObterexError gives the failure.
 */
package com.obterex.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class Passport {
    static final int EMAIL_NOT_FOUND = 1106;
    static final int FAILED_CHANGE_PASSWORD = 1107;
    static final int FAILED_TO_BIND = 1108;
    static final int WRONG_PASSWORD = 1113;
    static final int EMAIL_TAKEN = 1114;
    static final int BAD_SESSION = 1115;

    public static class Account {
        public final String fpid;
        String guid;
        public String email;
        String password;
        public final Set<String> platformIds = new HashSet<>();

        Account(String fpid) {
            this.fpid = fpid;
        }
    }

    private final AppServers servers;
    public final List<Account> accounts = new ArrayList<>();
    /** Session key to fpid. */
    public final Map<String, String> sessions = new HashMap<>();
    /** What the sessions it gives out last, in seconds. */
    public volatile long sessionExpireIn = 30L * 24 * 3600;

    Passport(AppServers servers) {
        this.servers = servers;
    }

    synchronized void handle(HttpExchange exchange) throws Exception {
        Map<String, String> form = AppServers.readForm(exchange);
        JSONObject game = servers.games.optJSONObject(String.valueOf(form.get("game_id")));
        if (game == null || !sign(form, game.getString("key")).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            AppServers.answer(exchange, new JSONObject().put("status", 0).put("error", BAD_SESSION));
            return;
        }
        Object result = call(form, game);
        JSONObject response = result instanceof Integer
                ? new JSONObject().put("status", 0).put("error", result)
                : new JSONObject().put("status", 1).put("data", result);
        AppServers.answer(exchange, response);
    }

    /** The method's data, or an error code. */
    private Object call(Map<String, String> form, JSONObject game) throws Exception {
        String email = form.get("email");
        String platformId = form.get("platform_id");
        Account byFpid = form.containsKey("fpid") ? find(form.get("fpid"), null, null) : null;
        Account bySession = form.containsKey("session_key") ? find(sessions.get(form.get("session_key")), null, null) : null;
        switch (form.get("method")) {
            case "express_signin": {
                Account account = find(null, form.get("guid"), null);
                if (account == null) {
                    account = create();
                    account.guid = form.get("guid");
                }
                return signIn(account);
            }
            case "signin": {
                Account account = find(null, null, email);
                if (account == null) {
                    return EMAIL_NOT_FOUND;
                }
                return account.password.equals(form.get("password")) ? signIn(account) : WRONG_PASSWORD;
            }
            case "signup": {
                if (email == null || find(null, null, email) != null) {
                    return EMAIL_TAKEN;
                }
                Account account = byFpid != null ? byFpid : create();
                account.email = email;
                account.password = form.get("password");
                return signIn(account);
            }
            case "social_signin": {
                if (platformId == null || form.get("access_token") == null) {
                    return FAILED_TO_BIND;
                }
                Account owner = find(null, null, null, platformId);
                // Binding a platform id that another account owns answers with that account.
                Account account = owner != null ? owner : byFpid != null ? byFpid : create();
                account.platformIds.add(platformId);
                return signIn(account);
            }
            case "check_session":
                return bySession == null ? BAD_SESSION
                        : new JSONObject().put("fpid", bySession.fpid).put("expire_in", sessionExpireIn);
            case "unbind":
                if (bySession == null) {
                    return BAD_SESSION;
                }
                if (platformId != null) {
                    bySession.platformIds.remove(platformId);
                } else {
                    bySession.email = null;
                    bySession.password = null;
                }
                return signIn(bySession);
            case "change_password":
                if (byFpid == null || byFpid.password == null || !byFpid.password.equals(form.get("old_password"))) {
                    return FAILED_CHANGE_PASSWORD;
                }
                byFpid.password = form.get("new_password");
                return new JSONObject().put("fpid", byFpid.fpid);
            case "reset_password": {
                Account account = find(null, null, email);
                return account == null ? EMAIL_NOT_FOUND : new JSONObject().put("fpid", account.fpid);
            }
            case "retrieve_signin_methods":
                return new JSONObject().put("signin_methods", game.getJSONArray("signin_methods"));
            default:
                return FAILED_TO_BIND;
        }
    }

    private Account create() {
        Account account = new Account(String.valueOf(10000 + accounts.size() + 1));
        accounts.add(account);
        return account;
    }

    private Account find(String fpid, String guid, String email, String... platformId) {
        for (Account account : accounts) {
            if (account.fpid.equals(fpid) || (guid != null && guid.equals(account.guid))
                    || (email != null && email.equals(account.email))
                    || (platformId.length > 0 && account.platformIds.contains(platformId[0]))) {
                return account;
            }
        }
        return null;
    }

    /** A new session for the account. */
    private JSONObject signIn(Account account) throws Exception {
        String sessionKey = UUID.randomUUID().toString();
        sessions.put(sessionKey, account.fpid);
        JSONObject data = new JSONObject().put("fpid", account.fpid).put("session_key", sessionKey)
                .put("session_expire_in", sessionExpireIn);
        return account.email == null ? data : data.put("email", account.email);
    }

    /** "FP <gameId>:" and the HMAC-SHA256 of "k1=v1&k2=v2..." in the order the form came. */
    static String sign(Map<String, String> form, String key) throws Exception {
        StringBuilder message = new StringBuilder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (message.length() > 0) {
                message.append('&');
            }
            message.append(entry.getKey()).append('=').append(entry.getValue());
        }
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(message.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return "FP " + form.get("game_id") + ":" + hex;
    }
}
