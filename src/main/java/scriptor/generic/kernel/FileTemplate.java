/*
 * Template that is also a generation step and writes its output to a file. Its filename is itself
 * a template, and it has a file encoding and an optional post-write action. The precondition and
 * the filename are evaluated against a model object and parameters through an evaluation manager.
 */
package scriptor.generic.kernel;

import java.util.Collection;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.internal.BasicEvaluationManager;

public interface FileTemplate extends Template, GenerationStep
{
	public static final String KIND = "File Template";
	public static final String KINDS = "File Templates";
	public static final String TYPE = "FileTemplate";
	
	public Template getFilename();
	public Template newFilename( String filenameEvaluable );
	public void setFilename( Template filename );

	public String getFileEncoding();
	public void setFileEncoding( String encoding );

	public MacroPostWriteAction getPostWriteAction();
	public MacroPostWriteAction newPostWriteAction( String execution );
	public boolean hasPostWriteAction();
	public void setPostWriteAction( MacroPostWriteAction action );

	public String getFilenameEvaluationResult();
	
	public boolean evaluatePrecondition( BasicEvaluationManager evaluationManager, EObject object, Collection parameters );
	
	public String evaluateFilename( BasicEvaluationManager evaluationManager, EObject object, Collection parameters );
}
