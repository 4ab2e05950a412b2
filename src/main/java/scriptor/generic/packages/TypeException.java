package scriptor.generic.packages;

/**
 * The type check fails
 *
 */
public class TypeException extends Exception {
	
	/**
	 * Checked exception carrying only a message.
	 */
	public TypeException(String s) {
		super(s);
	}

}
