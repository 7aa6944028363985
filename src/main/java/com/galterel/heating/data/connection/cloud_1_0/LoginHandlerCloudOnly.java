/*
 * Adds nothing to LoginHandlerCloud and only passes on the connection handler, so every change to
 * cloud sign-in applies here too.
 */
package com.galterel.heating.data.connection.cloud_1_0;

import com.galterel.heating.data.connection.ConnectionHandler;

/**
 * Login handler of connection type 3 (cloud only): signs in through the cloud exactly as
 * {@link LoginHandlerCloud} does.
 */
public class LoginHandlerCloudOnly extends LoginHandlerCloud {

    public LoginHandlerCloudOnly(ConnectionHandler connectionHandler) {
        super(connectionHandler);
    }
}
