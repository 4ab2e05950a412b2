package scriptor.generic.generation;

import com.mia.openapi.oem.GenerationFileStatus;

import java.io.File;

import scriptor.generic.common.GenerationResult;

/**
 * A generation result tied to a file; getFile may still return null.
 */
public interface FileResult extends GenerationResult, IFailedPreconditionAware {
	
	public boolean isSourceSameAsOutput();
	public GenerationFileStatus getFileStatus();
	
	/**
	 * Shortcut on {@link GenerationFileStatus#isManuallyModifiable()}
	 */
	public boolean isManuallyModifiable();
	
	/**
	 * Shortcut on {@link GenerationFileStatus#isManuallyModified()}
	 */
	public boolean isManuallyModified();
	
	public boolean hasWarning();
	
	/**
	 * @return The file associated with this, may be <code>null</code>
	 */
	public File getFile();
}
