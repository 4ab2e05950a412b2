package com.mia.openapi;

/**
 * The context shared by the objects of a legacy (migrated) model: the old metamodel
 * definition and the call handler that runs the scripts they call.
 */
public class DefaultMIAModel {

	private final Object oldDefinition;

	private DefaultCallHandler callHandler;

	/**
	 * @param oldDefinition
	 *            the old metamodel definition, as the migrated metamodel definition gives it
	 */
	public DefaultMIAModel(Object oldDefinition) {
		this.oldDefinition = oldDefinition;
	}

	public void setCallHandler(DefaultCallHandler callHandler) {
		this.callHandler = callHandler;
	}
}
