package com.mia.studio.generation.core.launch;

import com.mia.core.console.Console;
import com.mia.resource.ConnectorException;
import com.mia.resource.MiaResource;
import com.mia.resource.VisibilityKind;
import com.mia.studio.generation.MiaGenerationPlugin;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;

import scriptor.generic.Scriptor;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.GenerationErrorHandler;
import scriptor.generic.generation.IGenerationManagerFactory;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.internal.AbstractGenerationConfiguration;
import scriptor.generic.kernel.internal.GenerationScenarioConfiguration;
import scriptor.generic.kernel.internal.GenerationUnitConfiguration;
import scriptor.generic.kernel.internal.IGenerationLaunchConstants;

/**
 * The delegate of the two generation launch configuration types (scenario and unit launches): it
 * runs the generation with the plug-in's Scriptor and reports on the Scriptor's consoles.
 */
public class GenerationLaunchDelegate implements ILaunchConfigurationDelegate {

    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) {
        Scriptor scriptor = MiaGenerationPlugin.getDefault().getScriptor();
        AbstractGenerationConfiguration generation;
        try {
            if (IGenerationLaunchConstants.UNIT_LAUNCH_TYPE.equals(configuration.getType().getIdentifier())) {
                generation = new GenerationUnitConfiguration(configuration, scriptor);
            } else {
                generation = new GenerationScenarioConfiguration(configuration, scriptor);
            }
            List<BuildResult> results = generate(generation, scriptor, monitor);
            if (!generation.useOnScreenGenerationMode()) {
                int written = 0;
                for (BuildResult result : results) {
                    if (result instanceof BuildFileScriptResult && !result.hasError() && result.getFile() != null) {
                        written++;
                    }
                }
                scriptor.getLogManager().getOutConsole().submitRequest(
                        written + " file(s) generated in " + generation.getTargetGenerationDirectory());
            }
        } catch (Exception e) {
            scriptor.getLogManager().getErrConsole().submitRequest(
                    "Generation of " + configuration.getName() + " failed: " + (e.getMessage() != null ? e.getMessage() : e.toString()));
        }
    }

    /**
     * Runs the generation of a launch configuration built with the Scriptor: the launch is
     * resolved, its model loaded in the Scriptor's model set, then generated; the failure of a
     * script is reported on the Scriptor's error console and the generation goes on.
     *
     * @return the results of the generation
     * @throws EvaluationException when the launch cannot be generated, e.g. the edition refuses
     *             its generator
     * @throws ConnectorException when the model cannot be loaded
     */
    public static List<BuildResult> generate(AbstractGenerationConfiguration configuration, Scriptor scriptor,
            IProgressMonitor monitor) throws EvaluationException, ConnectorException {
        // the model's factory comes from the generator's metamodel, which a refused launch has not
        if (!configuration.resolve()) {
            throw new EvaluationException(configuration.getLastError().getMessage());
        }
        URI uri = configuration.getModelURI() != null ? configuration.getModelURI() : configuration.getModelManagerSelectedURI();
        MiaResource model = null;
        if (uri != null) {
            model = scriptor.getMiaResourceSet().loadModel(configuration.getResourceFactory(), uri, VisibilityKind.PUBLIC, null);
            configuration.updateAdditionalData(model);
        }
        // without a model, the generation's own checks tell what is missing
        return IGenerationManagerFactory.INSTANCE.createInstance(scriptor, configuration, model)
                .generate(new ConsoleErrorHandler(scriptor.getLogManager().getErrConsole()), monitor);
    }

    /**
     * Reports the failures of the scripts on a console; a generation it reports to is never
     * aborted.
     */
    private static class ConsoleErrorHandler implements GenerationErrorHandler {

        private final Console console;

        ConsoleErrorHandler(Console console) {
            this.console = console;
        }

        public boolean isGenerationAborted() {
            return false;
        }

        public void generationFailed(MOFAction action, EObject target, File file, Throwable e) {
            console.submitRequest((action != null ? action.getName() : "") + (file != null ? " (" + file + ")" : "")
                    + " failed: " + e);
        }

        public void generationInterrupted(MOFAction action, EObject target, File file, Exception e) {
            generationFailed(action, target, file, e);
        }

        public void generationCanceled(MOFAction action, EObject target, File file) {
            console.submitRequest((action != null ? action.getName() : "") + " canceled");
        }
    }
}
