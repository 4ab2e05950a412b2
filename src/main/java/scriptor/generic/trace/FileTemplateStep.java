package scriptor.generic.trace;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.Template;

/**
 * FileTemplateStep records a step for a file template.
 */
public class FileTemplateStep extends ScriptStep {
    /** The filename step */
    private ScriptStep filename;
    /** The file template result*/
    private BuildFileScriptResult ftResult;

    /**
     * Constructor for FileTemplateStep.
     *
     * @param target the object on which the action is applied
     * @param fileTemplate the template
     * @param parameters the template parameters
     */
    FileTemplateStep(EObject target, FileTemplate fileTemplate, Collection parameters) {
        super(target, fileTemplate, parameters);
    }

    /*
     * @see ScriptStep#getOffset()
     */
    @Override
    public int getOffset() {
        // A file template step always reports offset 0, whatever its position among sibling steps.
        return 0;
    }

    /*
     * @see ScriptStep#getExecutionPercentage()
     */
    @Override
    public float getExecutionPercentage() {
        // A nested file template uses the parent-relative computation; only a top-level one
        // measures its share against the whole trace time.
        if (this.hasParent()) {
            return super.getExecutionPercentage();
        }

        long total = this.getTrace().getExecutionTime();
        // A zero trace total (empty trace or statistics off) yields 0 instead of a float division
        // by zero.
        if (total == 0) {
            return 0;
        }

        return ((float) this.getExecutionTime() / (float) total);

    }

    /*
     * Looks up the substep which evaluates the filename template.
     */
    private ScriptStep lookupFilename() {
        Template filenameScript = ((FileTemplate) this.getAction()).getFilename();
        Iterator i = this.getSubsteps().iterator();
        while (i.hasNext()) {
            // Every substep must be a TraceActionStep, or this cast throws ClassCastException.
            TraceActionStep subStep = (TraceActionStep) i.next();
            // The first script substep whose action equals the filename template is taken;
            // substeps of other kinds are skipped.
            if ((subStep instanceof ScriptStep) && subStep.getAction().equals(filenameScript)) {
                return (ScriptStep) subStep;
            }
        }
        return null;
    }

    /**
     * Gets the. filename.
     *
     * @return the step which contains the filename evaluation
     */
    public ScriptStep getFilename() {
        // Only a found step is cached; a null result is looked up again on each call, so a
        // filename substep added later is still found.
        if (this.filename == null) {
            this.filename = this.lookupFilename();
        }
        return filename;
    }

    /*
     * @see TraceStep#addUsedActions(Set)
     */
    @Override
    void addUsedActions(Set actions) {
        super.addUsedActions(actions);
        // The filename step's actions are added explicitly to the used set.
        if (this.getFilename() != null) {
            this.getFilename().addUsedActions(actions);
        }
    }

    /**
     * Sets the. ftResult.
     *
     * @param ftResult The ftResult to set
     */
    public void setFileTemplateResult(BuildFileScriptResult ftResult) {
        this.ftResult = ftResult;
    }
    /**
     * Gets the. fileTemplateResult.
     *
     * @return Returns the fileTemplateResult.
     */
    public BuildFileScriptResult getFileTemplateResult() {
        return ftResult;
    }

    /*
     * @see TraceStep#getBuildResultStep()
     */
    @Override
    public BuildResult getBuildResultStep() {
        return this.getFileTemplateResult();
    }

}
