package scriptor.generic.trace;

import scriptor.generic.generation.ILaunchableUnitGeneration;

/**
 * GenerationUnitStep records a step for a generation unit.
 */
public class GenerationUnitStep extends TraceRootStep {
    /** The launched generation unit */
    private ILaunchableUnitGeneration unit;

    /**
     * Constructor for GenerationUnitStep.
     *
     * @param trace the trace
     * @param unit the launched generation unit
     */
    GenerationUnitStep(GenerationTrace trace, ILaunchableUnitGeneration unit) {
        super(trace);
        this.unit = unit;
    }

    /**
     * Returns the launched generation unit.
     *
     * @return the launched generation unit
     */
    public ILaunchableUnitGeneration getUnit() {
        return unit;
    }

    /*
     * @see TraceStep#getName()
     */
    @Override
    public String getName() {
        // The name comes from the unit; a null unit makes this throw NullPointerException.
        return this.getUnit().getName();
    }

}
