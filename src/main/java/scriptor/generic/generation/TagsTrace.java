/*
 * Traces a generation run to check the begin and end tags of scripts that declare tags, and to
 * capture the file name produced by the traced file template. As actions are applied, it watches
 * property templates. A BeginTag result opens the current script, and the matching EndTag closes
 * it and records the begin/end pair in tracedTags. Duplicate, unclosed or mismatched tags become a
 * TagException, which is stored in traceError rather than thrown out of actionApplied. After the
 * base trace runs, startTrace checks any script still left open.
 */
package scriptor.generic.generation;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.GenerationResult;
import scriptor.generic.kernel.BasicTrace;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroCondition;
import scriptor.generic.kernel.Template;

public class TagsTrace extends BasicTrace {

    /** Table of forbidden tags (tags that are used in several scripts or at several places in same script) */
    private HashMap<String, String> tracedTags = new HashMap<String, String>();

    /**
     * File-level tags. The end tag comes from a file template's EndTag seen while no script is
     * open. The begin tag comes from a file template still open when the trace ends.
     */
    private String fileTemplateBeginTag;
    private String fileTemplateEndTag;

    /**
     * Script whose BeginTag has been seen but whose EndTag has not yet been seen; null when no
     * pair is open.
     */
    private Template currentScript;
    private String lastEvaluatedTag;
    /**
     * Latest tag error found. A non-null value is rethrown at the next non-file EndTag, which is
     * caught again, so the error stays recorded.
     */
    private TagException traceError;

    /**
     * Reassigned on every MacroCondition result. It is true only when the condition belongs to the
     * traced action and returned a Boolean other than TRUE.
     */
    private boolean failedPrecondition;
    
	/**
	 * Kept from the first non-exception evaluation of the traced file template's filename
	 * property; later evaluations do not replace it.
	 */
	private String filename;

    public TagsTrace(MOFAction actionToTrace, EObject target, GenerationManager generationManager) {
        super(actionToTrace, target, generationManager);
    }

    @Override
    public void actionApplied(MOFAction anAction, EObject anObject, Collection parameters, Object result) {

        // Example: a precondition of the traced action returning Boolean.FALSE sets the flag. One
        // returning TRUE, a non-Boolean value, or a condition owned by another action clears it.
        if (anAction instanceof MacroCondition) {
            failedPrecondition =
                    ((result instanceof Boolean) && anAction.getOwner().equals(getActionTraced()) && !Boolean.TRUE
                            .equals(result));

        } else if ((anAction instanceof Template) && ((Template)anAction).isProperty()) {
            try {
                Template currentProperty = (Template)anAction;

                MOFAction owner = (MOFAction)currentProperty.getOwner();
                if (owner instanceof Template) {
                    Template ownerScript = (Template)owner;

                    if(ownerScript.isFileTemplate() 
                			&& (((FileTemplate) ownerScript).getFilename() == currentProperty) 
							&& !(result instanceof Throwable) && (filename == null)){
						filename = String.valueOf(result);
					}

                    if (ownerScript.hasTags()) {

                        // A BeginTag opens a pair. If another script is already open, an EndTag
                        // was skipped. If the begin value is already in tracedTags, two pairs
                        // would share the same tag.
                        if (ownerScript.getBeginTag() == currentProperty) {
                            if (currentScript != null) {
                                throw new TagException("EndTag's " + currentScript.getName() + " expected.");
                            }
                            currentScript = ownerScript;
                            lastEvaluatedTag = (String)result;

                            if (tracedTags.containsKey(lastEvaluatedTag)) {
                                throw new TagException(
                                        "BeginTag: "
                                                + currentProperty.getName()
                                                + ", on "
                                                + anObject.toString()
                                                + ", evaluated to the same value as a previous BeginTag.\nBeginTag evaluated to : "
                                                + lastEvaluatedTag);
                            }
                        }

                        // For a non-file template, the EndTag must close the open script, must
                        // differ from its BeginTag value, and must not follow an earlier tag
                        // error. For a file template, an EndTag seen while no script is open sets
                        // the file-level end tag.
                        if (ownerScript.getEndTag() == anAction) {
                            if (!ownerScript.isFileTemplate()) {
                                if (traceError != null) {
                                    throw traceError;
                                }
                                if (currentScript == null) {
                                    throw new TagException("EndTag: " + currentProperty.getName()
                                            + " used without corresponding BeginTag.");
                                }

                                if (result.equals(lastEvaluatedTag)) {
                                    throw new TagException("EndTag: " + currentProperty.getName() + ", on "
                                            + anObject.toString()
                                            + ", evaluated to the same value as its BeginTag.\nBeginTag evaluated to : "
                                            + lastEvaluatedTag);
                                }

                                if (currentScript != owner) {
                                    throw new TagException("EndTag's " + currentScript.getName() + " expected.");
                                }
                            } else {
                                if (currentScript == null) {
                                    fileTemplateEndTag = (String)result;
                                }
                            }
                            // EndTag formal parameters compared to BeginTag
                            if (fileTemplateEndTag != null && fileTemplateBeginTag != null
                                    && fileTemplateEndTag.equals(fileTemplateBeginTag)) {
                                throw new TagException(
                                        "EndTag: "
                                                + currentProperty.getName()
                                                + ", on "
                                                + anObject.toString()
                                                + ", evaluated to the same value as a previous BeginTag.\nEndTag evaluated to : "
                                                + fileTemplateEndTag);
                            }

                            if (tracedTags.containsKey(lastEvaluatedTag)) {
                                throw new TagException("BeginTag: " + currentProperty.getName() + ", on "
                                        + anObject.toString()
                                        + ", evaluated to the same value as a previous BeginTag.\nBeginTag evaluated to : "
                                        + lastEvaluatedTag);
                            }

                            if (lastEvaluatedTag != null) {
                                // Records the pair as begin value to end value, for example "<a>"
                                // to "</a>". A later BeginTag that evaluates to "<a>" is then
                                // rejected.
                                tracedTags.put(lastEvaluatedTag, (String)result);
                            }

                            currentScript = null;
                        }

                    }
                }
            } catch (TagException e) {
                // Any tag error clears the open script and is stored rather than thrown, so
                // evaluation goes on. Callers see it through getTraceError, or it fails the next
                // non-file EndTag check.
                currentScript = null;
                traceError = e;
            }
        }
    }

    public boolean isFailedPrecondition() {
        return failedPrecondition;
    }

    public String getFilename(){
    	return filename;
    }

    @Override
    public void flushTrace() {
        super.flushTrace();
        // Resets only the tag table, the error and the open script. The file-level tags, the
        // filename, the precondition flag and the last begin value carry over into the next run.
        tracedTags.clear();
        traceError = null;
        currentScript = null;
    }

    public String getFileTemplateBeginTag() {
        return fileTemplateBeginTag;
    }

    public String getFileTemplateEndTag() {
        return fileTemplateEndTag;
    }

    /**
     * Returns the table itself, so any changes a caller makes affect later duplicate checks.
     */
    public HashMap<String, String> getTracedTags() {
        return tracedTags;
    }

    public TagException getTraceError() {
        return traceError;
    }

    @Override
    public Object startTrace() {
        super.startTrace();

        // Handles a script still open after the trace ran. A non-file template, or a file template
        // without a filename property, has an unclosed tag. Otherwise its last BeginTag value
        // becomes the file-level begin tag and must differ from the file-level end tag.
        if (currentScript != null) {
            if (!currentScript.isFileTemplate() || ((FileTemplate)currentScript).getFilename() == null) {
                traceError = new TagException("EndTag's " + currentScript.getName() + " expected.");
            } else {
                fileTemplateBeginTag = lastEvaluatedTag;
                try {
                    // BeginTag formal parameters compared to EndTag
                    if (fileTemplateEndTag != null && fileTemplateBeginTag != null
                            && fileTemplateEndTag.equals(fileTemplateBeginTag)) {
                        throw new TagException("BeginTag: " + currentScript.getName()
                                + " evaluated to the same value as a previous EndTag.");
                    }
                } catch (TagException e) {
                    traceError = e;
                }
            }
        }

        // Errors found in the check above are only stored, so callers must read getTraceError
        // after the run.
        return getResultOfCall();
    }

    @Override
    public String toString() {
        return super.toString() + "\n" + tracedTags;
    }

	@Override
	public void generationByScenarioCalled(IGenerationByScenario configuration) {
	}

	@Override
	public void generationByScenarioApplied(IGenerationByScenario configuration, List<GenerationResult> results, GenerationManager generationManager) {
	}

}
