package scriptor.generic.kernel;

import scriptor.generic.kernel.template.TemplateCompilationInfo;

/**
 * Represents a text template
 */
public interface Template extends MOFAction, MacroPropertyAware, TemplateCompilationInfo {
	/**
	 * The user-friendly name of this ME
	 */
	String KIND = "Text Template";

	/**
	 * The user-friendly plural name of this ME
	 */
	String KINDS = "Text Templates";

	/**
	 * The qualified name of this ME
	 */
	String TYPE = "Script";

	/**
	 * Returns wether this template has tags
	 * @return
	 * - wether this template has tags
	 */
	boolean hasTags();
	
	/**
	 * Returns the begin tag of this template
	 * @return
	 * - begin tag of this template
	 */
	Template getBeginTag();

	/**
	 * Returns the end tag of this template
	 * @return
	 * - end tag of this template
	 */
	Template getEndTag();

	/**
	 * Creates a new begin tag in which content must is added
	 * @param content
	 * - the template content
	 * @return
	 * - Template
	 */
	Template newBeginTag(String content);

	/**
	 * Creates a new end tag in which content is added
	 * @param content
	 * - the template content
	 * @return
	 * - Template
	 */
	Template newEndTag(String content);

	/**
	 * Sets the tag that begins this template
	 * @param beginTag
	 * - Template which is cast as the begin tag
	 */
	void setBeginTag(Template beginTag);

	/**
	 * Sets the tag that ends this template
	 * @param endTag
	 * - Template which is cast as the end tag
	 */
	void setEndTag(Template endTag);

	/**
	 * @return Returns the isFileTemplate.
	 */
	boolean isFileTemplate();
	
	/**
	 * @return
	 * - wether the template name is to be considered as a file name
	 */
	boolean isFilename();
	
	/**
	 * @return
	 * - contents of beetween markers
	 */
	String[] iterateOnMarkers(int i);
	
	/**
	 * Looks up a parameter by the given interface name. Implementations decide the result when
	 * nothing matches.
	 */
	ManageableAction.Parameter findParameter(String interfaceName);

	/**
	 * Returns the computed template body
	 * @return
	 * - the computed template body
	 */
	String getEvaluatedTemplateBody();
	
	/**
	 * Set the computed template body
	 * @param evaluatedTemplateBody
	 * - the computed template body
	 */
	void setEvaluatedTemplateBody(String evaluatedTemplateBody);

	/**
	 * Returns the computed template body before post actions
	 * @return
	 * - Compiled template before post actions
	 */
	public String getEvaluatedTemplateBodyBeforePostAction();
	
}
