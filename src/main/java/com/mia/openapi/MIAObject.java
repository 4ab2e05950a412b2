package com.mia.openapi;

import org.eclipse.emf.ecore.EObject;

/**
 * An object of a legacy (migrated) model, which knows its model so that it can call scripts.
 */
public interface MIAObject extends EObject {

	/**
	 * @return the model of this object, null while it has none
	 */
	public DefaultMIAModel getMIAModel();

	public void setMIAModel(DefaultMIAModel model);
}
