package scriptor.generic.trace;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.MOFAction;

/**
 * CallStatistics manages call statistics for an action, and for an object.
 */
public class CallStatistics {
    /** The trace where the statistics were collected */
    private GenerationTrace trace;
    /** The called action */
    private MOFAction action;
    /** The object on which the action was applied */
    private EObject object;
    /** The number of calls */
    private int nbCalls;
    /** The total execution time for all calls */
    private long executionTime;

    /**
     * Creates a new call statistics container.
     *
     * @param trace the trace where the statistics were collected
     * @param action the called action
     * @param object the object on which the action was applied
     */
    CallStatistics(GenerationTrace trace, MOFAction action, EObject object) {
        this.trace = trace;
        this.action = action;
        this.object = object;
    }

    /**
     * Adds an call.
     *
     * @param time the call execution time
     */
    public void addCall(long time) {
        this.nbCalls++;
        // Times are summed, not averaged: three calls of 10, 20 and 30 ms give an execution time
        // of 60 and a call count of 3.
        this.executionTime = this.executionTime + time;
    }

    /**
     * Returns the. action.
     *
     * @return the action
     */
    public MOFAction getAction() {
        return this.action;
    }

    /**
     * Returns the. calls number.
     *
     * @return the number of calls
     */
    public int getCallsNumber() {
        return this.nbCalls;
    }

    /**
     * Returns the. execution percentage.
     *
     * @return the execution percentage
     */
    public float getExecutionPercentage() {
        long total = this.getTrace().getExecutionTime();
        // The trace total is 0 when the trace is empty or statistics are off; returning 0 avoids a
        // float division that would yield NaN or Infinity.
        if (total == 0) {
            return 0;
        }
        // This is a fraction, not a percentage: 250 ms out of 1000 ms gives 0.25.
        return ((float) this.getExecutionTime() / (float) total);
    }

    /**
     * Returns the total execution time of all calls.
     *
     * @return the total execution time
     */
    public long getExecutionTime() {
        return this.executionTime;
    }

    /**
     * Returns the. object.
     *
     * @return the object
     */
    public EObject getObject() {
        return this.object;
    }

    /**
     * Retrieves the trace for this statistics.
     *
     * @return the generation trace
     */
    public GenerationTrace getTrace() {
        return this.trace;
    }
}
