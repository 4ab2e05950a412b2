/*
 * An alert that also carries a new and an old string value, and that adds both values to the base
 * alert message on two extra indented lines.
 */
package scriptor.generic.generation;

public class AlertWithValues extends Alert {
	
	private String newValue;
	private String oldValue;
	
	public AlertWithValues(AlertType type, String newValue, String oldValue) {
		super(type);
		this.newValue = newValue;
		this.oldValue = oldValue;
	}

	public AlertWithValues(String code, String newValue, String oldValue) {
		super(code);
		this.newValue = newValue;
		this.oldValue = oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public String getOldValue() {
		return oldValue;
	}
	
	public String getMessage() {
		String old = "Previous generation : " + getOldValue();
		String current = "Current generation : " + getNewValue();
		// With old value "a" and new value "b", the result is the base message followed by "\n\t
		// Previous generation : a\n\t Current generation : b".
		return super.getMessage() + "\n\t " + old + "\n\t " + current;
	}
	
	/**
	 * The copy is built from getType() and shares the same value strings.
	 */
	public AlertWithValues copy() {
		return new AlertWithValues(getType(), newValue, oldValue);
	}

}
