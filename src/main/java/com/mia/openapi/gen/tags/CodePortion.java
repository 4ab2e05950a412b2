package com.mia.openapi.gen.tags;

import com.mia.openapi.oem.GenerationCodePortionStatus;

/**
 * A portion of a generated file, as scripts read it after the file is written: generated code or
 * user code between tags.
 */
public interface CodePortion {

	/**
	 * @return the text of the portion, line separators as "\n"
	 */
	public String getContent();

	/**
	 * @return the status of the portion against the previous generation
	 */
	public GenerationCodePortionStatus getStatus();

	public boolean isNew();

	public boolean isModified();

	public boolean isUnmodified();

	/**
	 * @return whether this portion is user code
	 */
	public boolean isManualCode();

	/**
	 * @return whether this portion is user code whose tags were not found in the new file
	 */
	public boolean isMissing();

	/**
	 * @return the offset of the first character in the file, line separators counted as one
	 */
	public int getStartIndex();

	/**
	 * @return the offset after the last character in the file, line separators counted as one
	 */
	public int getEndIndex();

	public int getStartLineIndex();

	public int getEndLineIndex();

	/**
	 * @return whether the generation raised alerts on this portion
	 */
	public boolean hasWarning();

	/**
	 * @return the displayed kind of the portion ("Generated Code" or "User Code")
	 */
	public String getKind();
}
