package com.mia.metamodel;

/**
 * Thrown when a metamodel has no model factory (connector) of a given id or name.
 */
public class NoSuchFactoryException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoSuchFactoryException(String message) {
        super(message);
    }
}
