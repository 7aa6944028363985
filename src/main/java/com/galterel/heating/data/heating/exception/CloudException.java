/*
 * A checked exception for cloud data that cannot be mapped. GetHeatingInformationCallback catches
 * it and posts a failure event.
 */
package com.galterel.heating.data.heating.exception;

/**
 * Thrown when a cloud reply cannot be turned into domain objects, e.g. a zone without its id.
 */
public class CloudException extends Exception {
    private static final long serialVersionUID = 1L;

    public CloudException(String message) {
        super(message);
    }
}
