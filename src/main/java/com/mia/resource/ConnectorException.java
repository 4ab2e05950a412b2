package com.mia.resource;

/**
 * Thrown when a connector (a model format) cannot load or read a model.
 */
public class ConnectorException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectorException(String message, Throwable cause) {
        super(message, cause);
    }
}
