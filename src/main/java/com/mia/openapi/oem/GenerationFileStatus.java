package com.mia.openapi.oem;

/**
 * The status of a generated file against the previous generation. The constants are the only
 * instances, so they compare with <code>==</code>.
 */
public final class GenerationFileStatus {

	/**
	 * The file is new
	 */
	public static final GenerationFileStatus NEW = new GenerationFileStatus("New");

	/**
	 * The file differs from the previous generation
	 */
	public static final GenerationFileStatus MODIFIED = new GenerationFileStatus("Modified");

	/**
	 * The file is the same as in the previous generation
	 */
	public static final GenerationFileStatus UNMODIFIED = new GenerationFileStatus("Unmodified");

	/**
	 * The file differs from the previous generation in whitespace only
	 */
	public static final GenerationFileStatus MODIFIED_FORMAT = new GenerationFileStatus("Format modified");

	/**
	 * @return the statuses, in a new array on each call
	 */
	public static GenerationFileStatus[] values() {
		return new GenerationFileStatus[] { NEW, MODIFIED, UNMODIFIED, MODIFIED_FORMAT };
	}

	/**
	 * The status of a name that {@link #getName()} gave, as generation histories store it.
	 * 
	 * @return the status of that name; NEW for null or an unknown name
	 */
	public static GenerationFileStatus getStatus(String name) {
		for (GenerationFileStatus status : values()) {
			if (status.getName().equals(name)) {
				return status;
			}
		}
		return NEW;
	}

	private final String name;

	private GenerationFileStatus(String name) {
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
