/*
 * Adds cancellation to tag tracing. Each applied action counts toward a periodic poll of the
 * console, and once an abort has been read, the next applied action throws AbortedException.
 * startTrace(Console) installs the given console only for the length of the run and restores the
 * previous one afterwards, even when the run fails.
 */
package scriptor.generic.generation;

import com.mia.core.console.Console;
import com.mia.core.console.Monitorable;
import com.mia.core.util.AbortedException;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.MOFAction;

/**
 * Tags trace that periodically polls its console for an abort request.
 */
public class MonitorableTrace extends TagsTrace implements Monitorable {

    private Console log = Console.NULL_CONSOLE;

    private static final int IS_ABORTED_MAX = 50;

    private int isAbortedCount;

    private boolean isAborted;

    public MonitorableTrace(MOFAction actionToTrace, EObject target, GenerationManager generationManager) {
        super(actionToTrace, target, generationManager);
    }

    private boolean isAborted() {
        isAbortedCount++;
        // The console is read only on every 50th call and the cached answer is reused in between.
        // For example, calls 1 to 49 return the stored flag, and call 50 reads the console and
        // resets the counter to zero.
        if (isAbortedCount >= IS_ABORTED_MAX) {
            isAborted = (getConsole().read() == Console.ABORT_REQUEST);
            isAbortedCount = 0;
        }
        return isAborted;
    }

    @Override
    public void actionApplied(MOFAction anAction, EObject anObject, Collection parameters, Object result) {
        if (isAborted()) {
            throw new AbortedException();
        }
        super.actionApplied(anAction, anObject, parameters, result);
    }

    @Override
    public void flushTrace() {
        super.flushTrace();
        isAborted = false;
    }

    @Override
    public Console getConsole() {
        return log;
    }

    @Override
    public void setConsole(Console log) {
        this.log = log;
    }

    public Object startTrace(Console log) {
        Console previousConsole = getConsole();
        setConsole(log);
        try {
            startTrace();
        } catch (RuntimeException e) {
            // Once an abort has been seen, any runtime exception from the run is swallowed here
            // and replaced by the AbortedException thrown below.
            if (!isAborted)
                throw e;
        } finally {
            setConsole(previousConsole);
        }

        if (isAborted) {
            throw new AbortedException();
        }
        return getResultOfCall();
    }
}
