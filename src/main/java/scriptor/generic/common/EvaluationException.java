package scriptor.generic.common;

/**
 * Exception thrown when evaluation of a scenario template raise an error
 */
public class EvaluationException extends Exception {

	public EvaluationException(String imessage) {
		super(imessage);
	}

	/**
	 * Yields only the message, without the class name that Throwable.toString would prepend.
	 */
	public String toString() {
		return getMessage();
	}

}// end-of-file
