package com.mia.resource;

/**
 * Thrown when a metamodel knows no meta-object (metaclass) of a given name.
 */
public class NoSuchMetaObjectException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param metaObjectName the unknown name
     */
    public NoSuchMetaObjectException(String metaObjectName) {
        super("No meta object named " + metaObjectName);
    }
}
