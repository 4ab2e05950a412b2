package scriptor;

/**
 * Base of the engine editions: the product line and its distribution.
 */
public abstract class AbstractScriptorEdition {

    /**
     * The product lines.
     */
    public enum Edition {
        ARCHITECT, DEVELOPER
    }

    /**
     * The distributions of a product line.
     */
    public enum Distribution {
        COMMUNITY, ENTERPRISE
    }

    private final Edition edition;

    private final Distribution distribution;

    /**
     * Builds an edition of the Enterprise distribution.
     */
    protected AbstractScriptorEdition(Edition edition) {
        this(edition, Distribution.ENTERPRISE);
    }

    protected AbstractScriptorEdition(Edition edition, Distribution distribution) {
        this.edition = edition;
        this.distribution = distribution;
    }

    public Edition getEdition() {
        return edition;
    }

    public Distribution getDistribution() {
        return distribution;
    }

    /**
     * @return true when metamodels other than UML may be used
     */
    public boolean canUseMetamodelsOtherThanUML() {
        return true;
    }

    /**
     * @return true when the engine may be integrated into another tool
     */
    public boolean isIntegrable() {
        return true;
    }
}
