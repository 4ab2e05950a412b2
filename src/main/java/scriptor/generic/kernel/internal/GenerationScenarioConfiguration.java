/*
 * Scenario launch configuration backed by an Eclipse launch configuration. The scenario name and
 * meta object are read from its "scenarioName" and "scenarioMetaObject" attributes, and read
 * failures are rethrown as IllegalStateException. The scenario itself is looked up in the project
 * loaded from the artifact and cached after the first successful lookup.
 */
package scriptor.generic.kernel.internal;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;

import scriptor.generic.Scriptor;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.generation.IGenerationByScenario;
import scriptor.generic.kernel.ProjectLoadingHandler;
import scriptor.generic.kernel.Scenario;

public class GenerationScenarioConfiguration extends
		AbstractGenerationConfiguration implements IGenerationByScenario {

	public static final String KIND = "Scenario Launch Configuration based on Eclipse Run Configuration";

	public static final String KINDS = "Scenario Launch Configurations";

	private Scenario fScenario;

	public GenerationScenarioConfiguration(ILaunchConfiguration configuration, Scriptor scriptor) {
		super(configuration, scriptor);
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
	public String getScenarioName() {
		try {
			return getConfiguration().getAttribute("scenarioName", (String)null);
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Scenario getScenario() {
		if (fScenario == null) {
			// Only a found scenario is cached; a null result leaves the field null, so the project
			// is loaded and searched again on the next call.
			fScenario = getScriptor().getProjectManager().loadProject(getArtifact(),ProjectLoadingHandler.NULL_HANDLER).getScenario(getScenarioName(), getScenarioMetaObject());
		}
		return fScenario;
	}

	@Override
	public void checkCanEvaluate() throws EvaluationException {

		String error = null;

		super.checkCanEvaluate();

		Scenario scenario = getScenario();

		if (scenario == null) {
			error = "A scenario must be selected";
		} else {

			scenario.checkCanEvaluate();

			// The scenario's own check runs first and may throw. This check adds an error only
			// when the scenario has errors and no warnings, and reports it with this
			// configuration's kind, name and last error.
			if ((getScenario().hasError()) && !(getScenario().hasWarning())) {

				error = MessageFormat.format("{0} {1} has errors: {2}", getKind(), getName(), getLastError().getMessage());
			}
		}


		// A format is required only when no model manager URI is selected; an empty format string
		// counts as missing.
		if (error == null && (this.getModelManagerSelectedURI() == null) && (((this.getFormat() == null) || (this.getFormat().length() == 0)))) {
			error = "A format must be selected";
		}

		if (error != null) throw new EvaluationException(error);
	}

	@Override
	public String getScenarioMetaObject() {

		try {
			return getConfiguration().getAttribute("scenarioMetaObject", (String)null);
		} catch (CoreException e) {
			throw new IllegalStateException(e);
		}

	}
}
