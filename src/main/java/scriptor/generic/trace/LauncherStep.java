package scriptor.generic.trace;

import scriptor.generic.generation.IGenerationByScenario;

/**
 * LauncherStep records a step for a launcher.
 */
public class LauncherStep extends TraceRootStep {
    /** The launched launcher */
    private IGenerationByScenario launcher;

    /**
     * Constructor for LauncherStep.
     *
     * @param trace the trace
     * @param launcher the launched launcher
     */
    LauncherStep(GenerationTrace trace, IGenerationByScenario launcher) {
        super(trace);
        this.launcher = launcher;
    }

    /**
     * Returns the launched launcher.
     *
     * @return the launched launcher
     */
    public IGenerationByScenario getLauncher() {
        return launcher;
    }

    /*
     * @see TraceStep#getName()
     */
    @Override
    public String getName() {
        // The name comes from the launcher; a null launcher makes this throw NullPointerException.
        return this.getLauncher().getName();
    }

}
