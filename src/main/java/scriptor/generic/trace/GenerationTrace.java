package scriptor.generic.trace;

import com.mia.common.Manageable;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.Scriptor;
import scriptor.generic.common.StorableElement;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.io.TraceWriter;
import scriptor.generic.kernel.MOFAction;

/**
 * GenerationTrace records steps during generations for a Trace Inspector and for statistics.
 */
public class GenerationTrace implements Manageable, StorableElement {

    /**
     * the generation manager
     */
    private GenerationManager manager;

    /**
     * the trace root step
     */
    private TraceStep rootStep;

    /**
     * the trace will collect statistics if <code>true</code>
     */
    private boolean useStatistics;

    /**
     * The call statistics container : a map with
     * - key : action
     * - value : node
     *      - key : object
     *      - value : Call Statistics
     */
    private Map<MOFAction, Map<EObject, CallStatistics>> callStatistics;

    /** The trace kind : "Trace" */
    public static final String KIND = "Trace";

    /** The trace kinds : "Traces" */
    public static final String KINDS = "Traces";


    /**
     * Constructor for GenerationTrace.
     *
     * @param manager the generation manager
     * @param useStatistics must the trace collect statistics
     */
    public GenerationTrace(GenerationManager manager, boolean useStatistics) {
        this.manager = manager;
        // Statistics can be switched later with setUseStatistics.
        setUseStatistics(useStatistics);
    }


    /*  (non-Javadoc)
     * @see com.mia.common.Manageable#getManager()
     */
    public GenerationManager getManager() {
        return manager;
    }

    /**
     * Returns true if the module is kind to be saved.
     *
     * @return true if the module is kind to be saved
     */
    public boolean canBeSaved() {
        // A trace can only be saved while attached to a manager; remove() detaches it.
        return !this.isRemoved();
    }

    /**
     * File.
     *
     * @return the file
     */
    public File getFile() {
        // The trace has no backing file; saveTrace takes its target file as an argument.
        return null;
    }

    /**
     * Adds a call to the call statistics of this trace.
     *
     * @param step an trace step representing the call
     */
    protected void addCall(TraceActionStep step) {
        // This is null when statistics are off, so callers must check getUseStatistics first or
        // this line throws NullPointerException.
        CallStatistics call = this.getCallStatistics(step);
        call.addCall(step.getExecutionTime());
    }

    /**
     * Returns the call statistics class.
     *
     * @return the call statistics
     */
    protected Map<MOFAction, Map<EObject, CallStatistics>> getCallStatistics() {
        if (this.callStatistics == null) {
            this.callStatistics = new HashMap<MOFAction, Map<EObject, CallStatistics>>();
        }
        return callStatistics;
    }

    /**
     * Returns the call statistics for a trace step.
     *
     * @param step the trace step
     * @return the call statistics found or <CODE>null</CODE> if statistics are not used
     */
    public CallStatistics getCallStatistics(TraceActionStep step) {
        // With statistics off, no map entries are created.
        if (!this.getUseStatistics()) {
            return null;
        }

        MOFAction action = step.getAction();
        EObject object = step.getObject();

        // Stats exists for the action ?
        Map<EObject, CallStatistics> stats = this.getCallStatistics().get(action);
        if (stats == null) {
            // Statistics are keyed by action, then by object. Repeated calls of one action on one
            // object accumulate in a single CallStatistics; a null object is a valid HashMap key.
            stats = new HashMap<EObject, CallStatistics>(0);
            this.getCallStatistics().put(action, stats);
        }

        // Stats exists for the object ?
        CallStatistics stat = stats.get(object);
        if (stat == null) {
            stat = new CallStatistics(this, action, object);
            stats.put(object, stat);
        }
        return stat;
    }



    /**
     * Returns the root step.
     *
     * @return the root step
     */
    public TraceStep getRootStep() {
        return rootStep;
    }

    /**
     * Set the root step.
     *
     * @param rootStep the trace's root
     */
    public void setRootStep(TraceStep rootStep) {
        this.rootStep = rootStep;
    }

    /**
     * Returns the generation's execution time.
     *
     * @return the generation's execution time
     */
    public long getExecutionTime() {
        // Returning 0 here makes every execution percentage 0 when the trace is empty or
        // statistics are off.
        if (isEmpty() || !getUseStatistics()) {
            return 0;
        }

        // The root step's time stands for the whole generation.
        return this.getRootStep().getExecutionTime();
    }


    /**
     * Returns the generation step corresponding to build result.
     *
     * @param result the generation build result
     * @return the matching generation step
     */
    public TraceActionStepContainer getStep(BuildResult result) {
        if (isEmpty()) {
            return null;
        }

        return this.getRootStep().getStep(result);
    }


    /**
     * Lookup a generation step for an action.
     *
     * @param action an action
     * @return the trace step for the action or <code>null</code> if no generation step was found
     */
    public TraceActionStepContainer getStep(MOFAction action) {
        if (isEmpty()) {
            return null;
        }

        return this.getRootStep().getStep(action);
    }


    /**
     * Lookup a generation step for an action and an object.
     *
     * @param action an action
     * @param eObject an object
     * @return the trace step for the action and the object or <code>null</code> if no generation step was found
     */
    public TraceActionStepContainer getStep(MOFAction action, EObject eObject) {
        if (isEmpty()) {
            return null;
        }

        return this.getRootStep().getStep(action, eObject);
    }



    /**
     * Analyzes the trace and give the list of the unused actions in a scriptor.
     *
     * @param scriptor a scriptor
     * @return the set of unused actions
     */
    public Set<MOFAction> getUnusedActions(Scriptor scriptor) {
        Set<MOFAction> result = new HashSet<MOFAction>();
        // The candidates are every non-system action of the manager's project; the used ones are
        // removed below.
        Iterator<MOFAction> i = this.manager.getProject().getActions().iterator();
        while (i.hasNext()) {
            MOFAction action = i.next();
            if (!action.isSystem()) {
                result.add(action);
            }
        }
        result.removeAll(this.getUsedActions());
        return result;
    }

    /**
     * Get the action used for the generation.
     * If the trace is empty, return an empty set.
     *
     * @return the set of used actions
     */
    public Set<MOFAction> getUsedActions() {
        if (isEmpty()) {
            // Collections.emptySet is immutable, so callers must not add to the returned set.
            return Collections.emptySet();
        }

        return this.getRootStep().getUsedActions();
    }

    /**
     * Does the trace record statistics.
     *
     * @return true if used
     */
    public boolean getUseStatistics() {
        return useStatistics;
    }


    /**
     * Tells if the trace has no root step.
     *
     * @return true if the trace is empty
     */
    public boolean isEmpty() {
        if (this.getRootStep() == null) {
            return true;
        }
        return false;
    }


    /**
     * Set the trace to use to collect statistics.
     *
     * @param useStatistics collect statistics for the trace if <code>true
     */
    public void setUseStatistics(boolean useStatistics) {
        this.useStatistics = useStatistics;
    }

    /*
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return this.getName();
    }

    /*
     * @see Nameable#addPropertyChangeListener(PropertyChangeListener)
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {

    }

    /*
     * @see Nameable#getKind()
     */
    public String getKind() {
        return KIND;
    }

    /*
     * @see Nameable#getKinds()
     */
    public String getKinds() {
        return KINDS;
    }

    /*
     * @see Nameable#getName()
     */
    public String getName() {
        return "Trace";
    }

    /*
     * @see Nameable#getQualifiedName()
     */
    public String getQualifiedName() {
        return this.getName();
    }

    /*
     * @see Nameable#isRemoved()
     */
    public boolean isRemoved() {
        return this.getManager() == null;
    }

    /*
     * @see Nameable#remove()
     */
    public void remove() {
        // Removing a trace twice has no effect.
        if (this.isRemoved()) {
            return;
        }

        GenerationManager tmp = this.getManager();
        // The fields are cleared before notifying the manager, so a re-entrant remove() sees
        // isRemoved() and returns.
        this.manager = null;
        this.rootStep = null;
        tmp.removeTrace();
    }

    /*
     * @see Nameable#removePropertyChangeListener(PropertyChangeListener)
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {

    }

    /*
     * @see StorableElement#isModified()
     */
    public boolean isModified() {
        return false;
    }

    /*
     * @see StorableElement#cut()
     */
    public void cut() {

    }

    /**
     * Saves the trace into a file.
     *
     * @param file the target file
     */
    public void saveTrace(File file) {
        // The trace directory is recorded even when the root is null and nothing is written.
        this.getManager().getScriptor().getProperties().setTraceDirectory(file.getParent());
        TraceStep step = this.getRootStep();
        if (step != null) {
            try {
                OutputStream os = new FileOutputStream(file);
                try {
                    TraceWriter writer = this.getManager().getScriptor()
                            .getResourceWriterFactory().createTraceWriter(this.getManager());

                    writer.fileOut(Collections.singletonList(step), os);
                } finally {
                    os.close();
                }
            } catch (IOException e) {
                // Failures are reported to the error console, never thrown; the Throwable branch
                // also covers runtime errors from the writer.
                this.getManager().getLogManager().getErrConsole().submitRequest("Unable to save trace : " + e.getMessage());
            } catch (Throwable e) {
                this.getManager().getLogManager().getErrConsole().submitRequest("Unable to save trace : " + e.getMessage());
            }
        }
    }
}
