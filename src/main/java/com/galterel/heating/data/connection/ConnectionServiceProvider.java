package com.galterel.heating.data.connection;

import com.galterel.heating.data.config.connection.ConnectionData;

/**
 * Builds the {@link ConnectionService} for a connection and tells which servers and connection
 * types it can serve.
 */
interface ConnectionServiceProvider {

    /**
     * Returns the service for the given connection, or null when none can be built.
     */
    ConnectionService createConnectionService(ConnectionData connectionData);

    /**
     * Tells whether a server running the given version can be served.
     */
    boolean supportsVersion(String version);

    /**
     * Tells whether connections of the given type can be served.
     */
    boolean supportsConnectionType(int connectionType);
}
