package scriptor.generic.kernel.macro;

public interface IMacroActionParameter {

	/**
	 * Marker string used as the name of a parameter that is missing.
	 */
	public static final String NULL = "@@missing@@";

	/**
	 * @return the name of the action
	 */
	String getActionName();

}
