package scriptor.generic.common;

import java.util.Collection;

import scriptor.generic.kernel.PackageElement;

/**
 * Describes possible call relations, meaning what might be invoked or invoke, not what was
 * actually invoked.
 */
public interface Traceable {

	/**
	 * List of all tags that can be evaluated by this object
	 */
	public Collection<String> getPotentialCalls();
	
	/**
	 * List of all objects/scripts that may be invoked
	 */
	public Collection getPotentialCalledObjects();
	
	/**
	 * List of all objects/scripts that might invoke
	 */
	public Collection getPotentialInvokers();

	/**
	 * List of all possible objects that may be the context owner of one of the objects given by getPotentialCalls(). 
	 */
	public Collection getSynonymObjects();
	
	/**
	 * Per-element check that matches the invoker side described by getPotentialInvokers.
	 */
	public boolean isPotentialInvokerOf(PackageElement elt);
}
