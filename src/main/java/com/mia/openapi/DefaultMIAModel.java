package com.mia.openapi;

/**
 * The context shared by the objects of a legacy (migrated) MIA model: the old metamodel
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

	public Object getOldDefinition() {
		return oldDefinition;
	}

	/**
	 * @return the handler of the calls of this model's objects, null until a generation sets one
	 */
	public DefaultCallHandler getCallHandler() {
		return callHandler;
	}

	public void setCallHandler(DefaultCallHandler callHandler) {
		this.callHandler = callHandler;
	}
}
