/*
 * Macro property identified by "MacroPostWriteAction" that carries the generated File, its
 * GenerationMetricsData and a BuildFileScriptResult through paired getters and setters, plus read
 * access to generated text.
 */
package scriptor.generic.kernel;

import com.mia.openapi.oem.GenerationMetricsData;

import java.io.File;

import scriptor.generic.generation.BuildFileScriptResult;

public interface MacroPostWriteAction extends Macro, Property
{
	String TYPE = "MacroPostWriteAction";

	public File getGeneratedFile();

	public void setGeneratedFile(File generatedFile);

	public GenerationMetricsData getGeneratedFileMetricsData();

	public void setGeneratedFileMetricsData(GenerationMetricsData generatedFileMetricsData);

	public BuildFileScriptResult getResult();

	public void setResult(BuildFileScriptResult result);

	/**
	 * Only a getter is declared for the generated text, with no matching setter.
	 */
	public String getGeneratedText();
}
