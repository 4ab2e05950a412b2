/*
 * Unchecked exception that carries only a message.
 */
package scriptor.generic.io.internal;

public class UnsupportedVersionException extends RuntimeException
{


	public UnsupportedVersionException(String exceptionMessage)
	{
		super(exceptionMessage);
	}


}
