package com.mia.openapi.oem;

/**
 * The status of a portion of a generated file against the previous generation. The constants are
 * the only instances, so they compare with <code>==</code>.
 */
public final class GenerationCodePortionStatus {

	/**
	 * The portion is new
	 */
	public static final GenerationCodePortionStatus NEW = new GenerationCodePortionStatus("New");

	/**
	 * The portion is the same as in the previous generation
	 */
	public static final GenerationCodePortionStatus UNMODIFIED = new GenerationCodePortionStatus("Unmodified");

	/**
	 * The portion differs from the previous generation
	 */
	public static final GenerationCodePortionStatus MODIFIED = new GenerationCodePortionStatus("Modified");

	/**
	 * The generated portion differs from the previous generation in whitespace only
	 */
	public static final GenerationCodePortionStatus MODIFIED_FORMAT = new GenerationCodePortionStatus("Format modified");

	/**
	 * The generated portion differs from the previous generation by additions only
	 */
	public static final GenerationCodePortionStatus MODIFIED_PLUS = new GenerationCodePortionStatus("Plus modified");

	/**
	 * The generated portion differs from the previous generation by deletions only
	 */
	public static final GenerationCodePortionStatus MODIFIED_LESS = new GenerationCodePortionStatus("Less modified");

	/**
	 * @return the statuses, in a new array on each call
	 */
	public static GenerationCodePortionStatus[] values() {
		return new GenerationCodePortionStatus[] { NEW, UNMODIFIED, MODIFIED, MODIFIED_FORMAT, MODIFIED_PLUS,
				MODIFIED_LESS };
	}

	/**
	 * The status of a name that {@link #getName()} gave, as generation histories store it.
	 * 
	 * @return the status of that name; NEW for null or an unknown name
	 */
	public static GenerationCodePortionStatus getStatus(String name) {
		for (GenerationCodePortionStatus status : values()) {
			if (status.getName().equals(name)) {
				return status;
			}
		}
		return NEW;
	}

	private final String name;

	private GenerationCodePortionStatus(String name) {
		this.name = name;
	}

	/**
	 * @return the name of the status
	 */
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return getName();
	}
}
