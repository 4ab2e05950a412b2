/*
 * Common view of anything placed in a package. It reports its package, category and meta-object
 * facade, can be copied into another package and category under a new name, and maps to a virtual
 * path and resource in the Eclipse workspace.
 */
package scriptor.generic.kernel;

import com.mia.common.Manageable;
import com.mia.common.Resolvable;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

import scriptor.generic.common.Documentable;
import scriptor.generic.common.Traceable;

public interface PackageElement extends Documentable, Manageable, Resolvable, Traceable
{
    String KIND = "Package element";
    String KINDS = "Package elements";

    Package getPackage();

    Category getCategory();

    MetaObjectFacade getMetaObjectFacade();

    /**
     * MOFAction narrows this return type to MOFAction.
     */
    PackageElement copy(Package pkg, Category category, String name);

    boolean isSystem();

    IPath getVirtualLocation();

    IResource getVirtualResource();
}
