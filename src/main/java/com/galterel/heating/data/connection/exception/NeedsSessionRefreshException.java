/*
 * Checked exception that carries only a cause; both login handlers catch it together with
 * IOException and treat it as a communication failure.
 */
package com.galterel.heating.data.connection.exception;

/**
 * Thrown by the connection layer when the server no longer accepts the session, so the caller has
 * to refresh the session before it tries again.
 */
public class NeedsSessionRefreshException extends Exception {
    private static final long serialVersionUID = 1L;

    public NeedsSessionRefreshException(Throwable cause) {
        super(cause);
    }
}
