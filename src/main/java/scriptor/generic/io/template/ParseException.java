package scriptor.generic.io.template;

/**
 * Thrown when a template directive cannot be parsed.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException(String message) {
        super(message);
    }
}
