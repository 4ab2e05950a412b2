package com.mia.openapi.oem;

/**
 * The metrics of a generated file (or of a step of its generation), as scripts read them.
 */
public interface GenerationMetricsData {

	/**
	 * @return the name of the file or step
	 */
	public String getName();

	/**
	 * @return the total number of characters generated
	 */
	public long getTotalSize();

	/**
	 * @return the number of characters written by hand
	 */
	public long getHandCodedSize();

	/**
	 * @return the percentage of generated code
	 */
	public float getGeneratedPercent();

	/**
	 * @return the number of protected (user code) areas
	 */
	public int getMarkedOutAreas();

	/**
	 * @return the number of modified protected areas
	 */
	public int getModifiedAreas();

	/**
	 * @return the generation time
	 */
	public float getGenerationTime();

	/**
	 * @return the share of the generation time, as a percentage
	 */
	public float getTimePercentage();
}
