/*
 * Unit launch configuration whose selected model elements and scripts live in the shared
 * IGenerationUnitDataManager registry, under the ID stored in the launch configuration's
 * "generationUnitDataID" attribute. updateAdditionalData refreshes that entry from the
 * configuration's "selected_model_elements" URIs and "selected_scripts" names, keeping only
 * objects and scripts of the applicable type. getObjects, getCalls and getModel read the registry
 * on every call and return empty or null results when there is no ID or no entry. Each
 * registration rebuilds the whole entry and carries over the part not being updated.
 */
package scriptor.generic.kernel.internal;

import com.mia.core.util.Couple;
import com.mia.gen.util.MiaGenEcoreUtil;
import com.mia.resource.MiaResource;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.MiaGenerationPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

import scriptor.generic.Scriptor;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.common.PackageElementCall;
import scriptor.generic.generation.IGenerationUnitData;
import scriptor.generic.generation.IGenerationUnitDataManager;
import scriptor.generic.generation.ILaunchableUnitGeneration;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.Scenario;

public class GenerationUnitConfiguration extends AbstractGenerationConfiguration implements ILaunchableUnitGeneration {



	public static final String KIND = "Unit Launch Configuration based on Eclipse Run Configuration";

	public static final String KINDS = "Unit Launch Configurations";

	public GenerationUnitConfiguration(ILaunchConfiguration launchConfig,
			Scriptor scriptor) {
		super(launchConfig, scriptor);
	}


	public void checkCanEvaluate() throws EvaluationException {

		super.checkCanEvaluate();

		String error = null;

		// Both checks run after the superclass check; when objects and scripts are both missing,
		// the later scripts message is the one thrown.
		if (this.getObjects().isEmpty()) {
			error = "Unable to generate because no model elements were found.\n";
		}

		if (this.getCalls().isEmpty()) {
			error = "Unable to generate because no scripts were found.\n";
		}


		if (error != null) throw new EvaluationException(error);

	}

	public String getKind() {
		return KIND;
	}

	public String getKinds() {
		return KINDS;
	}

	public List<EObject> getObjects() {
		IGenerationUnitData data = getUnitData();

		List<EObject> objects;

		if (data == null) {
			objects = Collections.emptyList();
		} else {
			objects = data.getObjects();
		}

		return objects;
	}

	public Collection<PackageElementCall> getCalls() {

		List<PackageElementCall> elements = new ArrayList<PackageElementCall>();

		IGenerationUnitData data = getUnitData();

		if (data != null) {

			for (PackageElement element : data.getElements()) {
				// A new unmodifiable list is built on each call, and an element of an unhandled
				// kind adds a null entry.
				elements.add(createCall(element));
			}
		}

		return Collections.unmodifiableList(elements);

	}


	public List<Couple<FileTemplate, EObject>> getCouplesFTObjects() {

		return Collections.emptyList();

	}


	private PackageElementCall createCall(PackageElement element) {
		PackageElementCall call = null;

		// FileTemplate is tested before MOFAction because a file template is also a MOFAction and
		// needs the file-specific call.
		if (element instanceof FileTemplate) {
			call = new FileTemplateCallImpl(getProject(), getApplicableType(), this, (FileTemplate) element);
		} else if (element instanceof MOFAction) {
			call = new MOFActionCallImpl(getProject(), getApplicableType(), this, (MOFAction) element);
		} else if (element instanceof Scenario) {
			call = new ScenarioCallImpl(this, (Scenario) element);
		}

		return call;
	}

	protected IGenerationUnitData getUnitData() {
		IGenerationUnitData data = null;

		String dataId = getGenerationUnitDataID();

		if (dataId != null) {
			data = IGenerationUnitDataManager.INSTANCE.getData(dataId);
		}
		return data;
	}

	public String getGenerationUnitDataID() {

		String result = null;
		try {
			// A read failure is only logged; the null result then makes getUnitData return null,
			// so the unit has no objects, calls or model.
			result = getConfiguration().getAttribute("generationUnitDataID", (String)null);
		} catch (CoreException ex) {

			// Considered as a WARNING, not an ERROR
			MiaStudioLogger.logWarning(ex, MiaGenerationPlugin.getDefault());
		}

		return result;
	}



	public MiaResource getModel() {
		MiaResource model = null;
		IGenerationUnitData data = getUnitData();
		if (data != null) {
			model = data.getModel();
		}
		return model;
	}


	public MetamodelScriptsManager getMMScriptsManager() {

		return getProject().getMMScriptsContainer();
	}


	@Override
	public void updateAdditionalData(MiaResource model) {
		if (getGenerationUnitDataID() == null) {
			return;
		}
		// Model elements are reselected only when nothing is registered yet or the model changed.
		// They must be registered before updateSelectedCalls runs, because it reads the entry's
		// objects and model without a null check.
		if (getUnitData() == null || !model.equals(getUnitData().getModel())) {
			updateSelectedModelElements(model);
		}
		updateSelectedCalls();
	}


	private void updateSelectedModelElements(MiaResource model) {

		List<String> uris = new ArrayList<String>();

		try {
			uris = getConfiguration().getAttribute("selected_model_elements", new ArrayList<String>());
		} catch (CoreException ex) {
			MiaStudioLogger.logWarning(ex, MiaGenerationPlugin.getDefault());
		}

		List<URI> uRIs = new ArrayList<URI>();

		for (String uri : uris) {
			uRIs.add(URI.createURI(uri));
		}

		List<EObject> selectedModelElements = new ArrayList<EObject>();

		// Selection keeps the model's instance order rather than the attribute's order. An
		// instance is kept when its EcoreUtil URI equals one of the stored URIs, and stored URIs
		// with no matching instance are dropped.
		for (EObject eObject : getAvailableObjects(true, model)) {
			URI uri = EcoreUtil.getURI(eObject);
			if (uRIs.contains(uri)) {
				selectedModelElements.add(eObject);
			}
		}

		// With no entry yet, the scripts list starts empty; otherwise the registered scripts are
		// kept, and only the objects and model are replaced.
		if (getUnitData() == null) {
			IGenerationUnitDataManager.INSTANCE.register(getGenerationUnitDataID(), Collections.<PackageElement>emptyList(), Collections.unmodifiableList(selectedModelElements), model);
		} else {
			IGenerationUnitDataManager.INSTANCE.register(getGenerationUnitDataID(), getUnitData().getElements(), Collections.unmodifiableList(selectedModelElements), model);
		}

	}

	private final List<EObject> getAvailableObjects(boolean withSubTypes, MiaResource model) {
		// The one-element array holds the result, so the empty default survives a missing project
		// or a NoSuchMetaObjectException, which is logged as a warning.
		final Object[] result = new Object[] { Collections.emptyList()};

		try {
			Project project = getProject();
			if (project != null) {
				// The only caller passes true, so the getAllInstancesOfType branch is the one
				// used.
				if (withSubTypes) {
					result[0] = MiaGenEcoreUtil.getAllInstancesOfType(getApplicableType().getMetaObjectQualifiedName(), model, project);
				} else {
					result[0] = MiaGenEcoreUtil.getAllInstancesOfClass(getApplicableType().getMetaObjectQualifiedName(), model, project);
				}
			}
		} catch (NoSuchMetaObjectException ex) {
			MiaStudioLogger.logWarning(ex, MiaGenerationPlugin.getDefault());

		}
		return (List<EObject>) result[0];
	}


	private void updateSelectedCalls() {

		List<PackageElement> elements = new ArrayList<PackageElement>();

		List<String> names = new ArrayList<String>();

		try {
			names = getConfiguration().getAttribute("selected_scripts", new ArrayList<String>());
		} catch (CoreException e) {
			MiaStudioLogger.logWarning(e, MiaGenerationPlugin.getDefault());
		}



		for (String scriptName : names) {
			// Every project action with the name is considered, and only those whose meta object
			// facade equals the applicable type are kept; a name repeated in the attribute adds
			// its actions again.
			Collection<MOFAction> actions = getProject().getActions(scriptName);



			for (MOFAction action : actions) {
				if(action.getMetaObjectFacade().equals(getApplicableType())) {
					elements.add(action);
				}
			}
		}
		// Keeps the registered objects and model, and replaces only the scripts.
		IGenerationUnitDataManager.INSTANCE.register(getGenerationUnitDataID(), Collections.unmodifiableList(elements), getUnitData().getObjects(), getUnitData().getModel());
	}
}
