/*
 * Stand-in for the heating server and its cloud sign-in, for tests and the start command: a plain
 * HTTP server (com.sun.net.httpserver) that answers the app's requests with the JSON the app's
 * parsers read.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The frame of the stand-in server: one context "/" that dispatches by the request path. It signs
 * in the one account of its data file (cloud and direct), answers the version, the server id and
 * the session logins itself, refuses (HTTP 401) any other {@code public/dss/} path without a valid
 * session token, and hands everything else to {@link HeatingCommands}. Requests may arrive with an
 * absolute URI, as they do when the JVM's http.proxyHost/http.proxyPort point here; only the
 * URI's path counts.
 */
public class StandInServer {

    private static final String CLOUD_LOGIN = "public/accessmanagement/v1_0/RemoteConnectivity/GetRelayLinkAndToken";
    private static final String VERSION = "public/dss/v1_0/DSSApartment/GetDSSVersion";
    private static final String SERVER_ID = "public/dss/v1_0/DSSApartment/GetServerId";
    private static final String LOGIN_APPLICATION = "public/dss/v1_0/Session/LoginApplication";
    private static final String LOGIN = "public/dss/v1_0/Session/Login";

    private static final String DSS_VERSION = "1.19.2";
    private static final String THE_SERVER_ID = "stand-in-0001";

    private final JSONObject account;
    private final HeatingCommands commands;
    private final Set<String> applicationTokens = ConcurrentHashMap.newKeySet();
    private final Set<String> sessionTokens = ConcurrentHashMap.newKeySet();
    private HttpServer server;
    private volatile CountDownLatch held;

    /**
     * @param dataFile the JSON data file; its "account" holds user and password
     */
    public StandInServer(String dataFile) {
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
            account = data.getJSONObject("account");
            commands = new HeatingCommands(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad data file " + dataFile, e);
        }
    }

    /**
     * Starts serving on the given port of 127.0.0.1; 0 picks a free port.
     */
    public void start(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        release();
        server.stop(0);
    }

    /**
     * Holds every answer until {@link #release()}, as a slow server does.
     */
    public void hold() {
        held = new CountDownLatch(1);
    }

    public void release() {
        CountDownLatch latch = held;
        held = null;
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * Makes every session token invalid, as if all sessions had timed out.
     */
    public void expireSessions() {
        sessionTokens.clear();
    }

    private void serve(HttpExchange exchange) throws IOException {
        CountDownLatch latch = held;
        if (latch != null) {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            params.putAll(parse(body));
        }

        if (needsSession(path) && !sessionTokens.contains(String.valueOf(params.get("token")))) {
            respond(exchange, 401, "text/plain", "no valid session");
            return;
        }
        String reply;
        try {
            reply = answer(path, params, body);
        } catch (Exception e) {
            e.printStackTrace();
            respond(exchange, 500, "text/plain", String.valueOf(e));
            return;
        }
        if (reply == null) {
            respond(exchange, 404, "text/plain", "unknown path " + path);
        } else {
            respond(exchange, 200, "application/json", reply);
        }
    }

    private static boolean needsSession(String path) {
        return path.startsWith("public/dss/")
                && !path.equals(VERSION) && !path.equals(SERVER_ID)
                && !path.equals(LOGIN_APPLICATION) && !path.equals(LOGIN);
    }

    /**
     * Returns the whole reply body, or null for an unknown path.
     */
    private String answer(String path, Map<String, String> params, String body) throws Exception {
        switch (path) {
            case CLOUD_LOGIN:
                if (!signsIn(params)) {
                    return failure(4, "user or password wrong");
                }
                // The relay link points back at this same server on its actual port, so the cloud
                // sign-in and every later request are answered by one process rather than by a
                // separate cloud service and heating server.
                JSONObject link = new JSONObject()
                        .put("RelayLink", "http://127.0.0.1:" + getPort() + "/")
                        .put("Token", newToken(applicationTokens));
                return success(link);
            case VERSION:
                return success(new JSONObject().put("Version", DSS_VERSION));
            case SERVER_ID:
                return success(new JSONObject().put("ServerId", THE_SERVER_ID));
            case LOGIN_APPLICATION:
                if (!applicationTokens.contains(String.valueOf(params.get("applicationToken")))) {
                    return failure(4, "application token unknown");
                }
                return success(new JSONObject().put("SessionToken", newToken(sessionTokens)));
            case LOGIN:
                if (!signsIn(params)) {
                    return failure(4, "user or password wrong");
                }
                return success(new JSONObject()
                        .put("SessionToken", newToken(sessionTokens))
                        .put("ApplicationToken", newToken(applicationTokens)));
            default:
                return commands.handle(path, params, body);
        }
    }

    private boolean signsIn(Map<String, String> params) {
        return account.optString("user").equals(params.get("user"))
                && account.optString("password").equals(params.get("password"));
    }

    private static String newToken(Set<String> tokens) {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    private static String success(JSONObject response) throws JSONException {
        return new JSONObject().put("ReturnCode", 0).put("Response", response).toString();
    }

    private static String failure(int returnCode, String message) throws JSONException {
        return new JSONObject().put("ReturnCode", returnCode).put("ReturnMessage", message).toString();
    }

    private static Map<String, String> parse(String encoded) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
