package scriptor.generic.generation;

/**
 * An alert carrying a text value, such as the reference of a lost tag.
 */
public class AlertWithStringValue extends AlertWithValue
{
	public AlertWithStringValue(AlertType type, String value)
	{
		super(type, value);
	}

	public String getValue()
	{
		return (String) super.getValue();
	}

	public AlertWithStringValue copy()
	{
		return new AlertWithStringValue(getType(), getValue());
	}

}
