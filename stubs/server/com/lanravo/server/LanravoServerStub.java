/*
 * Stand-in for the SDK's game server, which is not rebuilt here. It answers the routes the SDK
 * calls (sign-in, password reset, push token, heartbeat, score, abort), checks sign-in
 * credentials against the accounts it was given and grants on the routes that need them, and
 * keeps every request it received so a run can read them. It listens on 127.0.0.1 only.
 *
 * Run alone: LanravoServerStub PORT [USERNAME:PASSWORD:USER_ID ...]
 */
package com.lanravo.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LanravoServerStub {
    private static final Pattern USER_ROUTE = Pattern.compile("^/users/([^/]+)/(push_tokens|matches/([^/]+)/players/([^/]+)/heartbeats)$");
    private static final Pattern MATCH_ROUTE = Pattern.compile("^/matches/([^/]+)/players/([^/]+)/(score|abort)$");

    /**
     * One request as it arrived.
     */
    public static class Received {
        public final String method;
        public final String path;
        public final String authorization;
        public final String body;

        Received(String method, String path, String authorization, String body) {
            this.method = method;
            this.path = path;
            this.authorization = authorization;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body;
        }
    }

    private final HttpServer mServer;
    private final Gson mGson = new Gson();
    private final Map<String, String[]> mAccounts = new HashMap<>();
    private final Map<String, String> mGrants = new HashMap<>();
    private final Map<String, String> mSettings = new LinkedHashMap<>();
    private final List<Received> mReceived = new ArrayList<>();
    private int mHeartbeats;

    public LanravoServerStub(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public LanravoServerStub start() {
        mServer.start();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public synchronized void addAccount(String username, String password, String userId) {
        mAccounts.put(username, new String[]{password, userId});
    }

    /**
     * A game setting sent with every session, e.g. heartbeat_seconds.
     */
    public synchronized void setSetting(String key, String value) {
        mSettings.put(key, value);
    }

    public synchronized List<Received> getReceived() {
        return new ArrayList<>(mReceived);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String body = read(exchange.getRequestBody());
        int status;
        String reply;
        synchronized (this) {
            mReceived.add(new Received(method, path, authorization, body));
            Matcher user = USER_ROUTE.matcher(path);
            Matcher match = MATCH_ROUTE.matcher(path);
            if (!"POST".equals(method)) {
                status = 405;
                reply = error("method not allowed");
            } else if (path.equals("/sessions")) {
                JsonObject signIn = JsonParser.parseString(body).getAsJsonObject();
                String[] account = mAccounts.get(signIn.get("username").getAsString());
                if (account != null && account[0].equals(signIn.get("password").getAsString())) {
                    status = 200;
                    reply = session(signIn.get("username").getAsString(), account[1]);
                } else {
                    status = 401;
                    reply = error("invalid username or password");
                }
            } else if (path.equals("/password_resets")) {
                status = 200;
                reply = "{}";
            } else if (user.matches() || match.matches()) {
                String grantUser = authorization == null ? null : mGrants.get(authorization.replace("Bearer ", ""));
                if (grantUser == null || (user.matches() && !grantUser.equals(user.group(1)))) {
                    status = 401;
                    reply = error("not authorised");
                } else if (user.matches() && user.group(3) != null) {
                    status = 201;
                    JsonObject heartbeat = JsonParser.parseString(body).getAsJsonObject();
                    heartbeat.addProperty("id", String.valueOf(++mHeartbeats));
                    reply = heartbeat.toString();
                } else {
                    status = 200;
                    reply = "{}";
                }
            } else {
                status = 404;
                reply = error("no route " + path);
            }
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String session(String username, String userId) {
        String grant = UUID.randomUUID().toString();
        mGrants.put(grant, userId);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", userId);
        user.put("username", username);
        Map<String, Object> session = new LinkedHashMap<>();
        session.put("grant", grant);
        session.put("user", user);
        session.put("settings", mSettings);
        return mGson.toJson(session);
    }

    private String error(String message) {
        return mGson.toJson(java.util.Collections.singletonMap("error", message));
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        LanravoServerStub server = new LanravoServerStub(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] account = args[i].split(":");
            server.addAccount(account[0], account[1], account[2]);
        }
        server.start();
        System.out.println("Lanravo server stand-in listening on " + server.getUrl());
    }
}
