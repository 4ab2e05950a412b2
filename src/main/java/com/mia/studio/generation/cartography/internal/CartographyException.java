package com.mia.studio.generation.cartography.internal;

/**
 * Exceptions thrown during the cartography
 */
public class CartographyException extends RuntimeException {

    /**
     * Creates an instance of CartographyException
     */
    public CartographyException() {
    }

    /**
     * Creates an instance of CartographyException
     * @param message
     */
    public CartographyException(String message) {
        super(message);
    }

    /**
     * Creates an instance of CartographyException
     * @param cause
     */
    public CartographyException(Throwable cause) {
        super(cause);
    }

    /**
     * Creates an instance of CartographyException
     * @param message
     * @param cause
     */
    public CartographyException(String message, Throwable cause) {
        // CartographyBuilder.build uses this to wrap failures with a message naming the failing
        // project; being unchecked, it need not be declared.
        super(message, cause);
    }

}
