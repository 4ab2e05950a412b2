package scriptor.generic.kernel.macro;

import scriptor.generic.kernel.ManageableAction;

/**
 * A call with a variable argument count, marked by -1. It has no signature and can never be
 * resolved, whatever setCanBeResolved is given.
 */
public class MacroActionCallN extends MacroActionCall {



	//#ifdef JAVADOC
	/**
	 * Constructor
	 * @param actionName
	 */
	//#endif
	public MacroActionCallN(String actionName) {
		super(actionName, -1, false);
	}


	//#ifdef JAVADOC
	/**
	 * @see scriptor.generic.kernel.macro.MacroActionCall#getSignature()
	 */
	//#endif
	public ManageableAction.Signature getSignature() {
		throw new UnsupportedOperationException();
	}


	//#ifdef JAVADOC
	/**
	 * @see scriptor.generic.kernel.macro.MacroActionCall#canBeResolved()
	 */
	//#endif
	public boolean canBeResolved() {
		return false;
	}

}
