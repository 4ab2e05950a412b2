package com.mia.openapi;

import org.eclipse.emf.ecore.EObject;

/**
 * Resolves and runs the script a {@link Call} names on a model object; the evaluation manager of
 * a generation is one, and legacy (migrated) models send their calls to one.
 */
public interface DefaultCallHandler {

	/**
	 * Runs the script named by the call, with its arguments, on the object.
	 * 
	 * @return the script's result
	 */
	public Object action(EObject object, Call call);

	/**
	 * Runs the script that the script being evaluated redefines, with the call's name and
	 * arguments, on the object.
	 * 
	 * @return the script's result
	 */
	public Object superAction(EObject object, Call call);
}
