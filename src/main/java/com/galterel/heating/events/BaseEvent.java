/*
 * Carries the outcome that every result event shares: a success flag and an error code.
 * Subscribers read isSuccess first and look at getErrorCode only on failure; the setters let one
 * instance switch between success and failure without a new object.
 */
package com.galterel.heating.events;

/**
 * Common supertype of the events that report a success or a failure. The no-arg constructor
 * builds the success form and the int constructor the failure form with its error code. The state
 * stays mutable so that a callback reusing one event instance (JSONCallback.rcCheck) can set it
 * anew before every post.
 */
public class BaseEvent {

    private boolean success;
    private int errorCode;

    public BaseEvent() {
        this.success = true;
        this.errorCode = 0;
    }

    /**
     * A code of 0 still gives a failure, since the flag is set here and not derived from the code.
     */
    public BaseEvent(int errorCode) {
        this.success = false;
        this.errorCode = errorCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * 0 for the success form. Otherwise a cloud ReturnCode or a failure code of the connection.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
