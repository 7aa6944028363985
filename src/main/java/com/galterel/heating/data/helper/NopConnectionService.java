/*
 * Every ConnectionService method has an empty body, so a request returns at once and neither
 * onResult nor onFailure ever runs. Code that waits for the matching event, such as a heating
 * information refresh, receives none.
 */
package com.galterel.heating.data.helper;

import com.galterel.heating.data.connection.ConnectionService;

/**
 * The connection service in use while there is no connection. It sends nothing, and no callback
 * is ever called.
 */
public class NopConnectionService implements ConnectionService {

    @Override
    public void sendAndParseCloudGetCommand(CommandBuilder command, JSONCallback callback) {
    }

    @Override
    public void sendAndParseCloudPostCommand(CommandBuilder command, JSONCallback callback) {
    }

    @Override
    public void sendAndParseCloudPostCommandWithBody(CommandBuilder command, String body, JSONCallback callback) {
    }

    @Override
    public void sendRawCommand(String url, Object unused, JSONCallback callback, boolean raw) {
    }
}
