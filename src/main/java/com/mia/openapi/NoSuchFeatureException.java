package com.mia.openapi;

/**
 * Thrown when a script reads a structural feature that the class of the object does not have.
 */
public class NoSuchFeatureException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param metaClassName
	 *            the name of the object's class
	 * @param featureName
	 *            the name of the missing feature
	 */
	public NoSuchFeatureException(String metaClassName, String featureName) {
		super("The feature \"" + featureName + "\" does not exist on " + metaClassName);
	}
}
