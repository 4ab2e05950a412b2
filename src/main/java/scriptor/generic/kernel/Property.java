package scriptor.generic.kernel;

/**
 * Scriptfiles reloading is based on a div mecanism : Values from a div are
 * reloaded and written to an output stream during the script evaluation. the <b>tag value</b>
of the div are uniquely identified by two string chunks : one for the
 * tag-begin and one other for the tag-end and can be accessed in a Script
 * file. For this Scriptor provides two marks to identify those two chunks :
 * <code>//BT</code> for the tag-begin and <code>//ET</code> for
 * the tag-end
 *
 */

public interface Property {

	/**
	 * There are seven isX tests, matching the seven ScriptProperty constants; propertyType gives
	 * the kind as a string.
	 */
	public boolean isBeginTag();

	public boolean isEndTag();

	public boolean isFilename();
	
	public boolean isPrecondition();
	
	public boolean isPreAction();
	
	public boolean isPostAction();

	public boolean isPostWriteAction();
	
	public String propertyType();
	
}
