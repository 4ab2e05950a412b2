/*
 * Lists meta-objects for a resource's model, with the project's profiles taken into account.
 * getAllMetaObjects merges the project's metamodel definition meta-objects with each profile's
 * extended EClasses into one read-only list. getEClasses puts the project's extended EClass for an
 * element, when it has one, ahead of the inherited lookup.
 */
package scriptor.generic.kernel.internal;

import com.mia.resource.MiaResource;
import com.mia.resource.modisco.internal.MetaclassInstancesAdapter;
import com.mia.resource.modisco.internal.ProfiledMetaclassInstances;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.Profile;
import scriptor.generic.kernel.Project;

/**
 * An adapter to provide the MetaclassInstances adapter
 * with the information on the MetamodelDefinition of the 
 * project to which belongs the model (the resource) this 
 * adapter is attached to.
 *
 */
public class ProfiledMetaclassInstancesAdapter extends MetaclassInstancesAdapter implements ProfiledMetaclassInstances {
	private final ProjectImpl fProject;
	private final MiaResource fModel;

	public ProfiledMetaclassInstancesAdapter(ProjectImpl project, MiaResource resource) {
		super(resource, false);
		this.fProject = project;
		this.fModel = resource;
	}

	public List<EClass> getAllMetaObjects() {

		// FastCompare drops duplicates by identity, so an EClass found both in the definition and
		// in a profile appears once, at its first position.
		List<EClass> list = new UniqueEList.FastCompare<EClass>();
		list.addAll(fProject.getMetamodelDefinition().getAllMetaObjects());
		Iterator<Profile> profiles = fProject.getProfiles();
		while (profiles.hasNext()) {
			Profile profile = profiles.next();
			list.addAll(profile.getMetaObjects());
		}
		return Collections.unmodifiableList(list);
	}

	public boolean isAdapterForType(Object type) {
		if (type == ProfiledMetaclassInstances.class) {
			return true;
		}
		return false;
	}

	@Override
	protected List<EClass> getEClasses(EObject element) {
		EClass eClass = fProject.getExtendedEClass(element);
		List<EClass> eClasses;
		if (eClass == null) {
			eClasses = super.getEClasses(element);
		}
		else {
			// Only the extended class is returned, replacing the inherited result, and the
			// singleton list cannot be modified.
			eClasses = Collections.singletonList(eClass);
		}
		return eClasses;
	}

	public Project getProject() {
		return fProject;
	}

}
