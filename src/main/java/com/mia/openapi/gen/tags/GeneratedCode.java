package com.mia.openapi.gen.tags;

/**
 * A portion of a generated file written by the generation. {@link #isModified()} holds for each
 * kind of modification.
 */
public interface GeneratedCode extends CodePortion {

	/**
	 * @return whether the portion differs from the previous generation in whitespace only
	 */
	public boolean isFormatModified();

	/**
	 * @return whether the portion differs from the previous generation by additions only
	 */
	public boolean isPlusModified();

	/**
	 * @return whether the portion differs from the previous generation by deletions only
	 */
	public boolean isLessModified();
}
