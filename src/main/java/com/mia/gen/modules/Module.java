package com.mia.gen.modules;

/**
 * Scriptor modules definition.
 */
public enum Module {

	/**
	 * The analysis module passes a null licence name, so isRequiredALicence() returns false and
	 * the module is treated as free.
	 */
	analysis(
			"Analysis", // module NAME
			null, // licence CHECKOUT name, null if free
			"Use Analysis module to get more information on generated files.", // short description
			"Analysis module is intended to :\n\t- display advanced file status and colored code portions,\n\t- history all code portions of the last generation from a launcher,\n\t- alert to lost code and not regenerated files (optional),\n\t- generate metrics (optional)..."
							// module DESCRIPTION
			);
	
	protected String name;
	protected String licenceName;
	protected String shortDescription;
	protected String description;
	
	/**
	 * Arguments are, in order: display name, licence name (null when free), short description,
	 * full description.
	 */
	Module(String name, String licenceName, String toolTipText, String comment) {
		this.name = name;
		this.licenceName = licenceName;
		this.shortDescription = toolTipText;
		this.description = comment;
	}
	
	/**
	 * Retrieve the license name that enable this {@link Module}.<br>
	 * If <code>null</code>, the module does not require a license.
	 */
	public String getLicenceName() {
		return licenceName;
	}

	/**
	 * Retrieve the name of this module.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Retrieve a short description for this Module.
	 */
	public String getShortDescription() {
		return shortDescription;
	}
	
	/**
	 * Retrieve a description for this Module
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Is this module required a license to be used ?
	 */
	public boolean isRequiredALicence() {
		// Only a null licence name marks a free module. Any non-null name, whatever its content,
		// makes the module licensed.
		return getLicenceName()!=null;
	}	
}
