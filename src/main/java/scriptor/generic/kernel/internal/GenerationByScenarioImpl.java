/*
 * Describes a launch of one scenario on an in-memory model, with options for traces, for applying
 * the scenario to subtype elements and for exporting used and unused script lists to files. Each
 * setter returns early when the value is unchanged; otherwise it marks the configuration modified
 * and calls resolve, so the stored error message follows the current settings. checkCanEvaluate
 * builds on resolve before delegating to the scenario's own check. The project and scriptor are
 * reached through the scenario's package.
 */
package scriptor.generic.kernel.internal;

import com.mia.resource.MiaResource;

import java.io.File;

import scriptor.generic.Scriptor;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.generation.IGenerationByScenario;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.Scenario;

public class GenerationByScenarioImpl extends AbstractLaunchableElement implements
		IGenerationByScenario {

	public static final String KIND = "Scenario Launch Configuration";

	public static final String KINDS = "Scenario Launch Configurations";

	/*
	 * scenario
	 */

	private Scenario scenario;

	private boolean applyOnSubElements;

	/*
	 * options
	 */


	private boolean generateTraces;

	/*
	 * model
	 */

	private MiaResource model;

	private boolean exportUsedScripts;

	private boolean exportUnusedScripts;

	private File usedScriptsFile;

	private File unusedScriptsFile;

	public GenerationByScenarioImpl(Scenario scenario) {
		this.scenario = scenario;
	}

	public GenerationByScenarioImpl(Scenario scenario, MiaResource aModel) {
		this.scenario = scenario;
		this.model = aModel;
	}

	@Override
	protected Scriptor getScriptor() {

		return getProject().getManager().getScriptor();
	}


	@Override
	public boolean generateTraces() {
		return generateTraces;
	}

	@Override
	public Project getProject() {
		return scenario.getPackage().getProject();
	}




	@Override
	public void checkCanEvaluate() throws EvaluationException {

		String error = null;

		// A failed resolve throws here only when it left a last error; otherwise the scenario's
		// own check runs and may throw its own exception.
		if (!resolve() && (getLastError()!= null)) error = getLastError().getMessage();

		if (error == null) {
			scenario.checkCanEvaluate();
		}

		if (error != null) throw new EvaluationException(error);


	}

	@Override
	public String getKind() {

		return KIND;
	}

	@Override
	public String getKinds() {
		return KINDS;
	}

	@Override
	public String getQualifiedName() {

		return getName();
	}

	@Override
	public void cut() {

	}

	@Override
	public boolean resolve() {
		String error = null;

		// The modified flag is captured before the checks and restored in the finally block, so
		// resolving never changes whether the configuration counts as modified, even if a check
		// throws.
		boolean isModified = isModified();

		if (!isResolvable()) error = "Not resolvable";

		try {


		// Checks run in order and only the first failure is kept: resolvable, then context keys
		// allowed by the edition when any are set, then a scenario, then a model. For example, a
		// missing scenario and a missing model together report only "No scenario to evaluate".
		if ((error == null) &&
				(!getScriptor().getEdition().canPreinitializeContextKeys())
				&& !getContext().keySet().isEmpty()) {

			error = "This edition of Mia-Generation does not allow initializing context keys.";
		}


		if ((error == null) && (scenario == null)) {
			error = "No scenario to evaluate";
		}

		if ((error == null) && (getModel() == null)) {

			error = "A model must be set";
		}


		} finally {
		setModified(isModified);
		}



		// The message is passed on every call, null included, so the stored message follows the
		// latest settings.
		setErrorMessage(error);

		if (error == null) return true;

		return false;
	}

	@Override
	public String getScenarioName() {
		String result = "";
		if (scenario != null) {
			result = scenario.getName();
		}
		return result;
	}

	@Override
	public String getScenarioMetaObject() {
		String result = "";
		if (scenario != null) {
			result = scenario.getMetaObjectFacade().getMetaObjectUnambiguousName();
		}
		return result;
	}


	@Override
	public Scenario getScenario() {
		return scenario;
	}

	@Override
	public boolean applyScenarioOnSubtypeElements() {
		return applyOnSubElements;
	}

	@Override
	public boolean isRemoved() {
		return false;
	}

	@Override
	public String getName() {

		// The configuration has no name of its own, so getQualifiedName also returns an empty
		// string.
		return "";
	}

	protected MiaResource getModel() {
		return model;
	}

	protected void setModel(MiaResource model) {
		// Only an equal non-null model short-circuits. Setting null when the model is already null
		// still marks the configuration modified and re-resolves, and the two file setters below
		// follow the same rule.
		if (this.model != null && this.model.equals(model))   return;

		this.model = model;
		hasBeenModified();
		resolve();
	}


	public void setGenerateTraces(boolean flag) {

		if (generateTraces == flag)  return;

		this.generateTraces = flag;
		hasBeenModified();
		resolve();
	}


	public void setApplyOnSubElements(boolean flag) {

		if (applyOnSubElements == flag)  return;

		this.applyOnSubElements = flag;
		hasBeenModified();
		resolve();

	}


	@Override
	public boolean exportUsedScripts() {
		return exportUsedScripts;
	}

	@Override
	public boolean exportUnusedScripts() {
		return exportUnusedScripts;
	}

	@Override
	public File getUsedScriptsFile() {
		return usedScriptsFile;
	}

	@Override
	public File getUnusedScriptsFile() {
		return unusedScriptsFile;
	}

	public void setExportUsedScripts(boolean flag) {
		if (exportUsedScripts == flag) return;

		this.exportUsedScripts = flag;
		hasBeenModified();
		resolve();
	}

	public void setExportUnusedScripts(boolean flag) {

		if (exportUnusedScripts == flag) return;

		this.exportUnusedScripts = flag;
		hasBeenModified();
		resolve();
	}

	public void setUsedScriptsFile(File usFile) {

		if (usedScriptsFile != null && usedScriptsFile.equals(usFile)) return;

		this.usedScriptsFile = usFile;
		hasBeenModified();
		resolve();

	}

	public void setUnusedScriptsFile(File uFile) {

		if (unusedScriptsFile != null && unusedScriptsFile.equals(uFile)) return;

		this.unusedScriptsFile = uFile;
		hasBeenModified();
		resolve();

	}


}
