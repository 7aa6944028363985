/*
 * Builds a ConnectionService for a stored connection. The ConnectionData is wrapped in a new
 * ConnectionHandler, and a LoginHandler variant is chosen from the connection type; both are then
 * injected into a new ConnectionServiceImpl. If either factory step yields null, creation stops
 * and null is returned, so callers must handle a missing service. supportsVersion and
 * supportsConnectionType let callers check beforehand whether this provider can serve a given DSS
 * version and connection type.
 */
package com.galterel.heating.data.connection;

import android.util.Log;

import com.galterel.heating.data.config.connection.ConnectionData;
import com.galterel.heating.data.connection.cloud_1_0.LoginHandlerCloud;
import com.galterel.heating.data.connection.cloud_1_0.LoginHandlerCloudOnly;
import com.galterel.heating.data.connection.direct_1_17_0.LoginHandlerDirect;
import com.galterel.heating.data.helper.VersionHelper;

/**
 * provides factory methods for the {@link ConnectionService}
 */
class ConnectionServiceProviderImpl implements ConnectionServiceProvider {

    /**
     * The oldest version running on a DSS, this class is supporting
     */
    public static final String MIN_DSS_VERSION = "1.17.0";

    @Override
    public ConnectionService createConnectionService(ConnectionData connectionData) {
        Log.d("LOGIN-TRACE", "\ngetConnectionService");
        // Null connection data gives a null handler here, which ends creation with null before any
        // login handler is built.
        ConnectionHandler connectionH = createNewConnectionHandler(connectionData);
        if (connectionH == null) {
            Log.d("LOGIN-TRACE", "-- could not create connection handler, returning null");
            return null;
        }

        // Any type other than 0 to 3 gives no login handler, so the connection handler already
        // built is dropped and null is returned.
        LoginHandler loginH = createNewLoginHandler(connectionH);
        if (loginH == null) {
            Log.d("LOGIN-TRACE", "-- could not create login handler, returning null");
            return null;
        }

        ConnectionServiceImpl connectionService = new ConnectionServiceImpl();
        connectionService.injectConnectionHandler(connectionH);
        connectionService.injectLoginHandler(loginH);

        Log.d("LOGIN-TRACE", "-- connection service created");
        return connectionService;
    }

    @Override
    public boolean supportsVersion(String version) {
        // The comparison itself is done in VersionHelper against the fixed minimum "1.17.0".
        return VersionHelper.dssVersionIsNewerThanMinVersion(version, MIN_DSS_VERSION);
    }

    @Override
    public boolean supportsConnectionType(int connectionType) {
        // The accepted set 0, 1, 2, 3 matches the cases of the switch in createNewLoginHandler;
        // adding a type to one without the other would make createConnectionService return null
        // for a type reported as supported.
        return connectionType == 0 || 2 == connectionType || 1 == connectionType || 3 == connectionType;
    }

    private static ConnectionHandler createNewConnectionHandler(ConnectionData connectionData) {
        Log.d("LOGIN-TRACE", "-- createNewConnectionHandler");
        if (connectionData == null) {
            return null;
        }

        ConnectionHandler connectionHandler = new ConnectionHandler();
        connectionHandler.injectConnectionData(connectionData);
        return connectionHandler;
    }

    private static LoginHandler createNewLoginHandler(ConnectionHandler connectionHandler) {
        Log.d("LOGIN-TRACE", "-- createNewLoginHandler");
        LoginHandler loginHandler = null;
        if (connectionHandler != null) {
            // connection types: 0 and 2 direct, 1 cloud, 3 cloud only
            switch (connectionHandler.getConnectionData().getType()) {
                case 0:
                case 2:
                    Log.d("LOGIN-TRACE", "  -- for type direct");
                    loginHandler = new LoginHandlerDirect(connectionHandler);
                    break;
                case 1:
                    Log.d("LOGIN-TRACE", "  -- for type cloud");
                    loginHandler = new LoginHandlerCloud(connectionHandler);
                    break;
                case 3:
                    Log.d("LOGIN-TRACE", "  -- for type cloud only");
                    loginHandler = new LoginHandlerCloudOnly(connectionHandler);
                    break;
                // loginHandler stays null here, which createConnectionService turns into a null
                // service.
                default:
                    Log.d("LOGIN-TRACE", "  -- could not create login handler..returning null");
            }
        }
        return loginHandler;
    }
}
