package scriptor.generic.generation.internal;

import com.mia.resource.MiaResource;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.generation.IGenerationUnitData;
import scriptor.generic.generation.IGenerationUnitDataManager;
import scriptor.generic.kernel.PackageElement;

/**
 * Keeps the elements, objects and model registered for each generation unit resource.
 */
public class GenerationUnitDataManager implements IGenerationUnitDataManager {

    private final Map<String, IGenerationUnitData> data = Collections.synchronizedMap(new HashMap<String, IGenerationUnitData>());

    /**
     * Registers the data of a resource, replacing any registered before.
     */
    public void register(String resourceName, final List<PackageElement> elements, final List<EObject> objects,
            final MiaResource model) {
        data.put(resourceName, new IGenerationUnitData() {

            public List<PackageElement> getElements() {
                return elements;
            }

            public List<EObject> getObjects() {
                return objects;
            }

            public MiaResource getModel() {
                return model;
            }
        });
    }

    /**
     * @return the data registered for the resource, or null when there is none
     */
    public IGenerationUnitData getData(String resourceName) {
        return data.get(resourceName);
    }

    public void discardData(String resourceName) {
        data.remove(resourceName);
    }
}
