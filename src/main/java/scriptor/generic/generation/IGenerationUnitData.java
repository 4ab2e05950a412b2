/*
 * Read-only view of the package elements, EMF objects and model registered together for one
 * resource.
 */
package scriptor.generic.generation;

import com.mia.resource.MiaResource;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.PackageElement;

public interface IGenerationUnitData {

    List<PackageElement> getElements();

    List<EObject> getObjects();

    MiaResource getModel();

}
