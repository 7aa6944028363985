package com.galterel.heating.data.connection;

import com.galterel.heating.data.helper.CommandBuilder;
import com.galterel.heating.data.helper.JSONCallback;

/**
 * Sends commands to the server of the current connection. Every call returns at once; the
 * callback later runs on the main thread, with the whole reply in onResult, or with onFailure when
 * the server cannot be reached or the reply cannot be parsed.
 */
public interface ConnectionService {

    /**
     * Sends the command as an HTTP GET.
     */
    void sendAndParseCloudGetCommand(CommandBuilder command, JSONCallback callback);

    /**
     * Sends the command as an HTTP POST.
     */
    void sendAndParseCloudPostCommand(CommandBuilder command, JSONCallback callback);

    /**
     * Sends the command as an HTTP POST with the given JSON text as its body.
     */
    void sendAndParseCloudPostCommandWithBody(CommandBuilder command, String body, JSONCallback callback);

    /**
     * Requests an absolute URL of another service, outside the session. The reply is handed over
     * as it is, without the cloud envelope. The callers pass null and true for the last two
     * arguments.
     */
    void sendRawCommand(String url, Object unused, JSONCallback callback, boolean raw);
}
