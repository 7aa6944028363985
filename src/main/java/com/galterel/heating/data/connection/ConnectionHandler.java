/*
 * Does the HTTP exchanges of one connection with HttpURLConnection. sendCommand adds the session
 * token to the command's query and goes to the server URL; sendCommandUnauthenticated goes to the
 * server or cloud URL without a token; sendRawCommand fetches an absolute URL. All three go
 * through send, which maps a 401 to NeedsSessionRefreshException and other non-2xx codes to
 * IOException, and returns the body decoded as UTF-8.
 */
package com.galterel.heating.data.connection;

import com.galterel.heating.data.config.connection.ConnectionData;
import com.galterel.heating.data.connection.exception.NeedsSessionRefreshException;
import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.EncodingHelper;
import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.io.CharStreams;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks HTTP to the server of one connection. It builds each request URL from the connection
 * data and the command, adds the session token to authenticated commands, and hands back the
 * reply body as it came. The call blocks, so it must not run on the main thread.
 */
public class ConnectionHandler {

    /**
     * Connecting may take up to 15 seconds and reading the reply up to 30 before an IOException
     * ends the call.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    /**
     * Set through injectConnectionData before any send; every send reads user and URLs from it.
     */
    private ConnectionData connectionData;

    /**
     * Set by the login handler; null until the first session is opened.
     */
    private volatile String sessionToken;

    public void injectConnectionData(ConnectionData connectionData) {
        this.connectionData = connectionData;
    }

    public ConnectionData getConnectionData() {
        return connectionData;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * Sends a command within the session to the server URL of the connection. A POST carries the
     * given JSON body, if any.
     *
     * @throws NeedsSessionRefreshException when the server no longer accepts the session token
     */
    public String sendCommand(CommandBuilder command, boolean post, String body)
            throws IOException, NeedsSessionRefreshException {
        String query = command.getQuery(connectionData.getUser());
        // The token is always added, empty while no session is open, so such a command reaches the
        // server with an empty token.
        String token = "token=" + EncodingHelper.getEncodedString(Strings.nullToEmpty(sessionToken));
        // Example: query "zoneid=0" becomes "zoneid=0&token=abc"; an empty query becomes just
        // "token=abc".
        query = Strings.isNullOrEmpty(query) ? token : query + "&" + token;
        return send(buildUrl(connectionData.getUrl(), command.getPath(), query), post, body);
    }

    /**
     * Sends a command outside any session, as the sign-in steps do.
     *
     * @param useServerUrl true: to the server URL of the connection, false: to its cloud URL
     * @param post         true: HTTP POST, false: HTTP GET
     */
    public String sendCommandUnauthenticated(CommandBuilder command, boolean useServerUrl, boolean post)
            throws IOException, NeedsSessionRefreshException {
        String base = useServerUrl ? connectionData.getUrl() : connectionData.getCloudUrl();
        // No token here, since these commands are the ones that obtain a session.
        return send(buildUrl(base, command.getPath(), command.getQuery(connectionData.getUser())), post, null);
    }

    /**
     * Requests an absolute URL of another service with a GET.
     */
    public String sendRawCommand(String url) throws IOException, NeedsSessionRefreshException {
        return send(url, false, null);
    }

    /**
     * Without a server address (a connection whose sign-in failed) the URL is malformed, which the
     * caller sees as an IOException like any unreachable server.
     */
    private static String buildUrl(String base, String path, String query) {
        base = Strings.nullToEmpty(base);
        String url = base.endsWith("/") ? base + path : base + "/" + path;
        // No "?" is added when there is no query.
        return Strings.isNullOrEmpty(query) ? url : url + "?" + query;
    }

    private static String send(String url, boolean post, String body)
            throws IOException, NeedsSessionRefreshException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // A null body sends zero bytes and no Content-Type; only a real body is declared
                // as JSON.
                byte[] bytes = Strings.nullToEmpty(body).getBytes(Charsets.UTF_8);
                if (body != null) {
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                }
                // The length is known beforehand, so the body is streamed without buffering or
                // chunking.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            // Sends the request and waits for the status; a timeout or network error throws
            // IOException here.
            int code = connection.getResponseCode();
            // 401 is told apart from other errors so the caller can open a new session and send
            // the command again.
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                throw new NeedsSessionRefreshException(new IOException("HTTP 401 for " + url));
            }
            // Other non-2xx statuses, and 1xx and 3xx ones, fail like an unreachable server.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            // The reply is decoded as UTF-8 whatever charset the server declares.
            InputStreamReader reader = new InputStreamReader(connection.getInputStream(), Charsets.UTF_8);
            try {
                return CharStreams.toString(reader);
            } finally {
                reader.close();
            }
        } finally {
            // Runs on every path, including the exceptions thrown above.
            connection.disconnect();
        }
    }
}
