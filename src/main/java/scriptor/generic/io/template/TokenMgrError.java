package scriptor.generic.io.template;

/**
 * Thrown when a template directive holds a character no token starts with.
 */
public class TokenMgrError extends Error {

    private static final long serialVersionUID = 1L;
}
