package scriptor.generic.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import scriptor.generic.kernel.ProjectImage;

/**
 * Reads project files into a project image.
 */
public interface ProjectReader {

	/**
	 * Reads the project held by the stream; the project's files are found under the directory.
	 */
	void fileIn(ProjectImage projectImage, File projectDirectory, InputStream inputStream) throws IOException;
}
