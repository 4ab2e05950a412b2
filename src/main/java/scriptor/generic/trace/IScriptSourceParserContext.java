package scriptor.generic.trace;

/**
 * The Interface IScriptSourceParserContext.
 */
public interface IScriptSourceParserContext {

    /**
     * Get the step root.
     *
     * @return the root step
     */
    public ScriptStep getRootStep();
    /**
     * Get the source's parsed.
     *
     * @return the source
     */
    public String getSource();

    /**
     * Get the occurrence.
     *
     * @param object the object
     *
     * @return the occurrence
     */
    public int getOccurrence(Object object);

    /**
     * Update occurence.
     *
     * @param occurence the occurence
     */
    public void updateOccurrence(Object occurence);
}
