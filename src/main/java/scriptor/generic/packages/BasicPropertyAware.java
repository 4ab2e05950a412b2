/*
 * Contract for elements that hold property actions by name, with string constants for property
 * names. setBasicProperty attaches a BasicAction under a name, getBasicProperty reads it back, and
 * getBasicProperties lists the names.
 */
package scriptor.generic.packages;

import java.util.List;

public interface BasicPropertyAware {

	public static final String PRECONDITION = "Precondition";
	public static final String PREACTION = "PreAction";
	public static final String POSTACTION   = "Postaction";
	public static final String FILENAME     = "Filename";
	public static final String BEGINTAG		= "BeginTag";
	public static final String ENDTAG		= "EndTag";
	
	public void setBasicProperty(String propertyName, BasicAction basicProperty);
	public BasicAction getBasicProperty(String propertyName);
	public List<String> getBasicProperties();
	
	
}
