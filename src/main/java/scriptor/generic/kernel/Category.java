/*
 * Classification bound to a meta object, possibly a system one, that looks up actions by signature
 * and package elements in given packages.
 */
package scriptor.generic.kernel;

import java.util.Collection;
import java.util.List;

public interface Category extends Classification
{
	String KIND = "Category";
	String KINDS = "Categories";
	
	public MetaObjectFacade getMetaObject();
	
	public boolean isSystem();

	public MOFAction getAction( ManageableAction.Signature signature );

	public Collection<PackageElement> getPackageElements( List<Package> packages );
}
