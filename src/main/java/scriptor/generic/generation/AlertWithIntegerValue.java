/*
 * An AlertWithValue whose value is an Integer, rendered as text with String.valueOf.
 */
package scriptor.generic.generation;

public class AlertWithIntegerValue extends AlertWithValue
{
	public AlertWithIntegerValue(AlertType type, Integer value)
	{
		super(type, value);
	}

	public Integer getValue()
	{
		return (Integer) super.getValue();
	}

	public String getStringValue()
	{
		return String.valueOf(getValue());
	}

}
