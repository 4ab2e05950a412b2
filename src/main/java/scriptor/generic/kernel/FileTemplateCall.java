/*
 * Call to a file template, tied to a scenario, that can record the last resolution error.
 */
package scriptor.generic.kernel;

import com.mia.common.ResolveException;

public interface FileTemplateCall extends MOFActionCall, GenerationStepCall
{
	public static final String KIND = "File Template Call";
	public static final String KINDS = KIND+"s";
	
	public Scenario getScenario();
	public void setLastError( ResolveException exception );

	public FileTemplate getCalledFileTemplate(); 
}
