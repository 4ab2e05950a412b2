package scriptor.generic.trace;

import scriptor.generic.kernel.GenerationDescription;

/**
 * GenerationDescriptionStep records a step for a generation description.
 */
public class GenerationDescriptionStep extends TraceRootStep {
    /** The generation description used for this step */
    private GenerationDescription description;

    /**
     * Constructor for GenerationDescriptionStep.
     *
     * @param trace - the trace
     * @param description the launched generation description
     */
    GenerationDescriptionStep(GenerationTrace trace, GenerationDescription description) {
        super(trace);
        this.description = description;
    }

    /**
     * Returns the launched generation description.
     *
     * @return the launched generation description
     */
    public GenerationDescription getGenerationDescription() {
        return description;
    }

    /*
     * @see TraceStep#getName()
     */
    @Override
    public String getName() {
        // The name comes from the generation description; a null description makes this throw
        // NullPointerException.
        return this.getGenerationDescription().getName();
    }

}
