package scriptor.generic.kernel;

/**
 * Represents a snapshot of statistics at a specify moment
 */
public interface StatisticsProperties {
    /**
     * @return the number of scenarios
     */
    int getNumberOfScenarios();

	/**
	 * @return the number of lines
	 */
    int getNumberOfLines();

	/**
	 * @return the number of types used in all the scenarios
	 */
    int getNumberOfUsedTypes();
    
	/**
	 * @return the number of scripts of {@link Script} type
	 */
    int getNumberOfScripts();
    
	/**
	 * @return the number of scripts of {@link Template} type
	 */
    int getNumberOfTemplates();
    
	/**
	 * @return the number of scripts of File type
	 */
    int getNumberOfFileTemplates();
    
	/**
	 * @return the number of scripts of Macro type
	 */
    int getNumberOfMacros();
    
	/**
	 * @return the number of scripts of Service type
	 */
    int getNumberOfServices();
    
	/**
	 * @return the number of Precondition actions
	 */
    int getNumberOfPreconditions();

	/**
	 * @return the number of post action tags couples
	 */
    int getNumberOfTagsCouples();
    
	/**
	 * @return the number of PostActions
	 */
    int getNumberOfPostactions();
    
	/**
	 * @return the number of PostWriteActions
	 */
    int getNumberOfPostWriteActions();

	/**
	 * @return the number of PreActions
	 */
    int getNumberOfPreactions();
}
