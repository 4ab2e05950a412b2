/*
 * Reads a compiled project archive in a single pass over its zip entries. Class entries are handed
 * to the compiled scripts reader, and the entry named STANDALONE_PROJECT_FILENAME is read into
 * memory. Once the zip is closed, that content is parsed by an XMLStandaloneProjectReader into the
 * given ProjectImage.
 */
package scriptor.generic.io.internal;

import com.mia.core.util.Encrypter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import scriptor.generic.Scriptor;
import scriptor.generic.io.ProjectReader;
import scriptor.generic.kernel.ProjectImage;

class CompiledStandaloneProjectReader implements ProjectReader {

	CompiledStandaloneProjectReader(Scriptor scriptor) {
		this.scriptor = scriptor;
	}
	
	private Scriptor getScriptor() {
		return scriptor;
	}

	/* (non-Javadoc)
	 * @see scriptor.generic.io.ProjectReader#fileIn(scriptor.generic.kernel.ProjectImage, java.io.File, java.io.InputStream)
	 */
	public void fileIn(ProjectImage projectImage, File projectDirectory, InputStream is) throws IOException {
		CompiledProjectUtil.CompiledScriptsReader compiledScriptsReader = CompiledProjectUtil.createCompiledScriptsReader(getScriptor());
		byte[] projectContent = null;
		ZipInputStream zis = new ZipInputStream(is);
		try {
			ZipEntry entry = null;
			while((entry = zis.getNextEntry()) != null) {
				// Entries that are neither classes nor the project file are skipped.
				if (entry.getName().endsWith(".class")) {
					compiledScriptsReader.readCompiledScriptFile(entry.getName(), zis);
				} else if (entry.getName().equals(CompiledProjectUtil.STANDALONE_PROJECT_FILENAME)) {
					// If the archive contains several project entries, the last one read wins.
					projectContent = Encrypter.readContent(zis);
				}
			}
		} finally {
			// Closing the zip stream also closes the caller's stream.
			zis.close();
		}
		// An archive without a project entry is rejected only after all class entries have been
		// processed.
		if (projectContent == null) {
			throw new IOException("Can't find any project in this file");
		}
		ProjectReader reader = new XMLStandaloneProjectReader(getScriptor());
		// The project is parsed from the in-memory copy, because the zip stream is already closed
		// at this point.
		reader.fileIn(projectImage, projectDirectory, new ByteArrayInputStream(projectContent));
	}

	private Scriptor scriptor;
}
