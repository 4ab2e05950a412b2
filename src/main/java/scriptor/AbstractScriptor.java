package scriptor;

/**
 * Base of the generation engine, giving its release.
 */
public abstract class AbstractScriptor {

    /**
     * The release of the engine, written as the tool version in the header of every file it saves.
     */
    private static final String RELEASE = "1.0.0";

    /**
     * @return the release of the engine
     */
    public static String getRelease() {
        return RELEASE;
    }
}
