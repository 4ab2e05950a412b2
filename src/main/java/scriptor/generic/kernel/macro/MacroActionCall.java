package scriptor.generic.kernel.macro;

import scriptor.generic.kernel.ManageableAction;

/**
 * A macro or service name used as a parameter, with the number of arguments it was called with.
 */
public class MacroActionCall extends MacroActionParameter {

	//The arguments count of the called macro or service
	private int argumentsCount;
	
	//indique si l'action peut être résolue
	private boolean canBeResolved;


	//#ifdef JAVADOC
	/**
	 * Constructor
	 * @param actionName
	 * @param argumentsCount
	 */
	//#endif
	public MacroActionCall(String actionName, int argumentsCount) {
		this(actionName, argumentsCount, false);
	}


	//#ifdef JAVADOC
	/**
	 * Constructor
	 * @param actionName
	 * @param argumentsCount
	 * @param canBeResolved
	 */
	//#endif
	public MacroActionCall(String actionName, int argumentsCount, boolean canBeResolved) {
		super(actionName);
		this.argumentsCount = argumentsCount;
		this.canBeResolved = canBeResolved;
	}
	
	public void setCanBeResolved(boolean canBeResolved) {
		this.canBeResolved = canBeResolved;
	}
	
	public boolean canBeResolved() {
		return canBeResolved;
	}
	
	/**
	 * Builds a new Signature on each call, because MacroActionHandler sets targets on the returned
	 * object.
	 */
	public ManageableAction.Signature getSignature() {
		return new ManageableAction.Signature(getActionName(), getArgumentsCount());
	}
	
	
	public int getArgumentsCount() {
		return argumentsCount;
	}
	
	
	//#ifdef JAVADOC
	/**
	 * @see java.lang.Object#toString()
	 */
	//#endif
	public String toString() {
		return getActionName() + "(" + getArgumentsCount() + ")";
	}
	
	
	//#ifdef JAVADOC
	/**
	 * @see java.lang.Object#hashCode()
	 */
	//#endif
	public int hashCode() {
		final int PRIME = 31;
		// Extends the parent's hash with argumentsCount, matching equals. canBeResolved is left
		// out of both.
		int result = super.hashCode();
		result = PRIME * result + argumentsCount;
		return result;
	}
	
	
	//#ifdef JAVADOC
	/**
	 * @see java.lang.Object#equals(Object)
	 */
	//#endif
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// The exact class check means a MacroActionCallN never equals a MacroActionCall.
		if (getClass() != obj.getClass())
			return false;
		final MacroActionCall other = (MacroActionCall) obj;
		if (argumentsCount != other.argumentsCount)
			return false;
		return true;
	}



}
