/*
 * Declares a launchable generation unit that exposes its EMF objects, its package element calls,
 * pairs of file template and target object, a name, and the metamodel scripts manager it relies
 * on.
 */
package scriptor.generic.generation;

import com.mia.core.util.Couple;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.ILaunchable;
import scriptor.generic.common.PackageElementCall;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MetamodelScriptsManager;

public interface ILaunchableUnitGeneration extends ILaunchable {

    public List<EObject> getObjects();

    public Collection<PackageElementCall> getCalls();

    public List<Couple<FileTemplate, EObject>> getCouplesFTObjects();

    public String getName();

    public MetamodelScriptsManager getMMScriptsManager();

}
