/*
 * Holds the settings of one connection to a home server, with a type fixed at construction and
 * mutable fields for the rest. It is Serializable, and ConnectionConfigService reads and writes it
 * as JSON.
 */
package com.galterel.heating.data.config.connection;

import java.io.Serializable;

/**
 * The settings of one connection to a home server. Types: 0 manual and 2 local (direct login to
 * the server), 1 cloud and 3 cloud only (login through the cloud). url is the server's address
 * (the relay link after a cloud login), cloudUrl the cloud login server. The id is 0 until
 * ConnectionConfigService saves the connection for the first time.
 */
public class ConnectionData implements Serializable {
    /**
     * Fixed so that a serialized ConnectionData stays readable as long as the fields are
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private final int type;
    private long connectionId;
    /**
     * Starts empty rather than null, so a name is never null unless setName is given null.
     */
    private String name = "";
    private String user;
    private String url;
    private String cloudUrl;
    private String applicationToken;
    private boolean hasValidAppToken;
    private String serverId;

    public ConnectionData(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isCloudLogin() {
        // Types 1 and 3 log in through the cloud; 0, 2 and any other value do not.
        return type == 1 || type == 3;
    }

    public long getConnectionId() {
        return connectionId;
    }

    /**
     * Package-private, so only code in this package, as ConnectionConfigService, can give a
     * connection its id.
     */
    void setConnectionId(long connectionId) {
        this.connectionId = connectionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCloudUrl() {
        return cloudUrl;
    }

    public void setCloudUrl(String cloudUrl) {
        this.cloudUrl = cloudUrl;
    }

    public String getApplicationToken() {
        return applicationToken;
    }

    public void setApplicationToken(String applicationToken) {
        this.applicationToken = applicationToken;
    }

    public boolean hasValidAppToken() {
        return hasValidAppToken;
    }

    public void setHasValidAppToken(boolean hasValidAppToken) {
        this.hasValidAppToken = hasValidAppToken;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
