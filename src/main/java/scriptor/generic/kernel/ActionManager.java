/*
 * Declares how manageable actions get their calls registered and cleared, how action and parameter
 * identifiers are checked, whether call resolution is still required, and which start and end
 * separators delimit scripts.
 */
package scriptor.generic.kernel;

import java.util.Iterator;

public interface ActionManager
{
	public void clearAll();
	
	public void clearCalls( ManageableAction action );
	public void clearCalls( ManageableAction action, Iterator calls );
	
	public void registerCalls( ManageableAction action );

	/**
	 * An invalid identifier is reported by throwing IllegalArgumentException, not by a return
	 * value.
	 */
	public void checkActionIdentifier (String name ) throws IllegalArgumentException;
	public void checkActionParameterIdentifier (String name ) throws IllegalArgumentException;

	public boolean isResolutionRequired();
	public void setResolutionStatus( boolean required );
	public boolean canResolve();

	public void updateManagement( ManageableAction action );

	public void updateResolution( ManageableAction action );

	public void setScriptSeparators(String startSeparator, String endSeparator);

	public String getScriptStartSeparator();

	public String getScriptEndSeparator();
}
