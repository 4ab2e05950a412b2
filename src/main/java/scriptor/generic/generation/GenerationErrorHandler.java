/*
 * Receives generation problems for an action on a target and output file, and is asked whether
 * generation was aborted. NULL_HANDLER ignores every report and never reports an abort.
 */
package scriptor.generic.generation;

import java.io.File;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.kernel.MOFAction;

public interface GenerationErrorHandler {
	public final static GenerationErrorHandler NULL_HANDLER = new GenerationErrorHandler() {
		
		@Override
		public void generationInterrupted(MOFAction action, EObject target, File file, Exception e) {			
		}
		
		@Override
		public void generationFailed(MOFAction action, EObject target, File file, Throwable e) {			
		}
		
		@Override
		public boolean isGenerationAborted() {
			return false;
		}

		@Override
		public void generationCanceled(MOFAction action, EObject target, File file) {
			
		}
	};

	boolean isGenerationAborted();
	
	/**
	 * Takes any Throwable, whereas an interruption is reported with an Exception.
	 */
	void generationFailed(MOFAction action, EObject target, File file, Throwable e);
	
	void generationInterrupted(MOFAction action, EObject target, File file, Exception e);
	
	void generationCanceled(MOFAction action, EObject target, File file);
}
