/*
 * Forwards generation trace events to an EvaluationMonitor so that progress, file writes and
 * failures are reported. When the main scenario is called, it counts the FileTemplate steps it
 * holds, recursing through nested scenario calls, and starts a task of that size. Each action
 * evaluation and each file write then calls worked with a label, and the task ends when the main
 * scenario is applied. Only events for mainScenario start or end the task, so nested scenarios
 * leave progress alone. Cancellation is read back from the monitor through isGenerationAborted.
 */
package scriptor.generic.generation;

import com.mia.openapi.oem.EvaluationMonitor;
import com.mia.resource.MiaEcoreUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.CallsTracerAdapter;
import scriptor.generic.kernel.FileTemplateCall;
import scriptor.generic.kernel.GenerationStepCall;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.ScenarioCall;

public class MonitorAdapter extends CallsTracerAdapter {

    private Scriptor scriptor;
    private EvaluationMonitor monitor;
    private Scenario mainScenario;
    /**
     * Number of FileTemplate steps under the main scenario, passed to the monitor as the task
     * size.
     */
    private int subTaskCount;
    private int subTaskIndex;
    private int resultFilesCount;

    public MonitorAdapter(Scriptor scriptor, EvaluationMonitor monitor, Scenario mainScenario) {
        this.scriptor = scriptor;
        this.monitor = monitor;
        this.mainScenario = mainScenario;
    }

    /**
     * @param scenario
     * @return the number of FileTemplate steps to be evaluated in the scenario.
     */
    private static int getElementCount(Scenario scenario) {
        int count = 0;
        // Example: the steps [FileTemplateCall, ScenarioCall to a scenario with two
        // FileTemplateCalls, some other step] give 1 + 2 = 3, because other step kinds add
        // nothing.
        for (GenerationStepCall step : scenario.getGenerationSteps()) {
            if (step instanceof FileTemplateCall) {
                count++;
            } else if (step instanceof ScenarioCall) {
                count += getElementCount((ScenarioCall)step);
            }
        }
        return count;
    }

    /**
     * @param call
     * @return the number of FileTemplate steps to be evaluated in the scenario call.
     */
    private static int getElementCount(ScenarioCall call) {
        // A call whose called scenario is unset contributes zero steps.
        if (call.getCalledScenario() != null) {
            return getElementCount(call.getCalledScenario());
        }
        return 0;
    }

    @Override
    public void scenarioCalled(Scenario scenario, Collection<EObject> eObjects) {
        if (scenario.equals(mainScenario)) {
            subTaskCount = getElementCount(scenario);
            monitor.startTask(scenario.getName(), subTaskCount);
        }
    }

    @Override
    public void scenarioApplied(Scenario scenario) {
        if (scenario.equals(mainScenario)) {
            if (scriptor.getProperties().getGenerateAllBeforeWriting())
                monitor.endSubTask();
            monitor.endTask();
        }
    }

    @Override
    public void buildResultCalled(MOFAction action, EObject object) {
        monitor.worked("Evaluation of " + action.getName() + " on " + MiaEcoreUtil.toString(object));
    }

    @Override
    public void buildResultApplied(BuildResult result) {
        resultFilesCount++;
    }

    @Override
    public void buildResultWriteCalled(BuildFileScriptResult result) {
        String value = "";
        // The label depends on the mode. When all results are built before writing, it names the
        // file being written. Otherwise it names the action and target being evaluated, marked as
        // writing.
        if (scriptor.getProperties().getGenerateAllBeforeWriting()) {
            value = "Writing " + result.getFile().getName();
        } else {
            value =
                    "Evaluation of " + result.getAction().getName() + " on " + MiaEcoreUtil.toString(result.getTarget())
                            + " (writing)";
        }
        monitor.worked(value);
        monitor.writingFile(result.getFile());
    }

    @Override
    public void buildResultWriteApplied(BuildFileScriptResult result) {
        monitor.writtenFile(result.getFile(), result.getFileStatus());
    }

    public boolean isGenerationAborted() {
        return monitor.isCancelled();
    }

    public void generationFailed(MOFAction action, EObject object, File file, Exception e) {
        // An IOException tied to a known file is reported as a write failure for that file. Any
        // other exception, or an IOException with no file, is reported as an evaluation failure.
        if (e instanceof IOException && file != null) {
            monitor.writingFailed(file, (IOException)e);
        } else {
            monitor.evaluationFailed(e);
        }
    }

}
