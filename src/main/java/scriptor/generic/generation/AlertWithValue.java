/*
 * Adds a value to an alert, appending it to the message and writing it to the history through
 * getStringValue().
 */
package scriptor.generic.generation;

public class AlertWithValue extends Alert
{
	private Object value;

	public AlertWithValue(AlertType type, Object value)
	{
		super(type);
		this.value = value;
	}

	public AlertWithValue(String code, Object value)
	{
		super(code);
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}

	public AlertWithValue copy()
	{
		return new AlertWithValue(getType(), value);
	}

	public String getStringValue()
	{
		return getValue().toString();
	}

	public String getMessage()
	{
		// The value follows the type's message on a new indented line.
		return super.getMessage() + "\n\t " + getStringValue();
	}

}
