package scriptor.generic.kernel.macro;

/**
 * A parameter of a macro call given by a name, such as a literal naming a script.
 */
public class MacroActionParameter implements IMacroActionParameter {

	/**
	 * Stands for an argument whose value could not be found.
	 */
	public static final MacroActionParameter UNKNOWN_ARG = new MacroActionParameter(IMacroActionParameter.NULL);

	private String actionName;

	public MacroActionParameter(String actionName) {
		this.actionName = actionName;
	}

	/**
	 * @see scriptor.generic.kernel.macro.IMacroActionParameter#getActionName()
	 */
	public String getActionName() {
		return actionName;
	}

	public String toString() {
		return getActionName();
	}

	public int hashCode() {
		return (actionName == null) ? 0 : actionName.hashCode();
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		final MacroActionParameter other = (MacroActionParameter) obj;
		return (actionName == null) ? other.actionName == null : actionName.equals(other.actionName);
	}
}
