/*
 * Manageable grouping that lists its actions (all of them, or filtered by name pattern, signature
 * or type mode), its scenarios and its package elements; setName and rename may throw
 * DuplicateNameException.
 */
package scriptor.generic.kernel;

import com.mia.common.Manageable;

import java.util.Collection;

public interface Classification extends Manageable
{
	Collection<MOFAction> getActions(); 
	Collection<MOFAction> getActions( String caseSensitiveNamePattern ); 
	Collection<MOFAction> getActions( ManageableAction.Signature signature ); 
	Collection<MOFAction> getActionsOfType( String typeModeName );

	Collection<Scenario> getScenarios();
	Collection<PackageElement> getPackageElements();

	void setName( String newName ) throws DuplicateNameException;
	void rename( String newName ) throws DuplicateNameException;
}
