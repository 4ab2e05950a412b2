package scriptor.generic.module;

/**
 * Enumeration of Scriptor all module types.
 * 
 */
public enum ModuleType {
    /**
     * analysis has a null licence name, so callers of getLicenceName must accept null.
     */
    analysis(
            "Analysis", //$NON-NLS-1$
            null,
            "Use Analysis module to get informations on generated files, as metrics, file status, lost tags..."), //$NON-NLS-1$
    documentation(
            "Documentation", "TODO", //$NON-NLS-1$ //$NON-NLS-2$
            "Use Documentation module to generate document"); //$NON-NLS-1$

    /**
     * Module simple name
     */
    protected String name;

    /**
     * Module licence name.
     */
    protected String licenceName;

    /**
     * Short module description.
     */
    protected String toolTipText;

    /**
     * @param name
     * @param licenceName
     */
    private ModuleType(String name, String licenceName,
            String toolTipText) {
        this.name = name;
        this.licenceName = licenceName;
        this.toolTipText = toolTipText;
    }

    /**
     * Return the module licence name.
     * 
     * @return module licence name
     */
    public String getLicenceName() {
        return this.licenceName;
    }

    /**
     * Return module simple name as human readable text.
     * 
     * @return module name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @return Returns the toolTipText.
     */
    public String getToolTipText() {
        return this.toolTipText;
    }

}
