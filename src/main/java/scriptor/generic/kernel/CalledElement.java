/*
 * Element that reports whether it can be registered.
 */
package scriptor.generic.kernel;

public interface CalledElement 
{
	public boolean isRegistrable();
}
