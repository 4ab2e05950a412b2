/*
 * Declares a store of generation data keyed by resource name, reached through the shared INSTANCE;
 * register, getData and discardData each take that name as their key.
 */
package scriptor.generic.generation;

import com.mia.resource.MiaResource;

import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.generation.internal.GenerationUnitDataManager;
import scriptor.generic.kernel.PackageElement;

public interface IGenerationUnitDataManager {

    IGenerationUnitDataManager INSTANCE = new GenerationUnitDataManager();

    void register(String resourceName, List<PackageElement> elements, List<EObject> objects, MiaResource model);

    IGenerationUnitData getData(String resourceName);

    void discardData(String resourceName);

}
