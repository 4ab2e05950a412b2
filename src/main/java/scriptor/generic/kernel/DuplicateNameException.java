/*
 * IllegalArgumentException that keeps the clashing name; toString returns only the message,
 * without the class-name prefix the default would add.
 */
package scriptor.generic.kernel;

public class DuplicateNameException extends IllegalArgumentException
{
	private String name;
	
	public DuplicateNameException( ManageableAction.Signature signature )
	{
		// Stores the signature's plain name, while the message shows the full signature.
		this( signature.getName(), "An action "+signature+" is already defined" );
	}
	public DuplicateNameException( String name )
	{
		this( name, "The name \""+name+"\" is already used" );
	}
	public DuplicateNameException( String name, String message )
	{
		super( message );
		this.name = name;
	}
	public String getName()
	{
		return name;
	}
	public String toString()
	{
		return getMessage();
	}
}
