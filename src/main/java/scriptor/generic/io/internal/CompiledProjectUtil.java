/*
 * Groups helpers for compiled script archives: a reader that copies class entries into a
 * compilation directory, a writer used to export each package's compiled scripts into a zip, and
 * file-name helpers. CompiledStandaloneProjectReader gets its reader through
 * createCompiledScriptsReader and looks up STANDALONE_PROJECT_FILENAME to find the project XML
 * inside the archive.
 */
package scriptor.generic.io.internal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.Project;

class CompiledProjectUtil {
	
	/**
	 * Entry name that holds the project XML inside a compiled archive.
	 */
	static final String STANDALONE_PROJECT_FILENAME = "project.prx";
	
	static class CompiledScriptsReader {
		
		CompiledScriptsReader(Scriptor scriptor) {
			throw new UnsupportedOperationException();
		}
		
		private File getCompilationDirectory() {
			return compilationDirectory;
		}
		
		public void readCompiledScriptFile(String scriptFileName, InputStream is) throws IOException {
			// A name already in the set is skipped, so the same entry is not written twice.
			if (compiledScriptFilenames.contains(scriptFileName)) {
				//already loaded
				return;
			}
			// Resolving first ensures that nothing is written outside the compilation directory.
			File file = resolveInCompilationDirectory(scriptFileName);
			OutputStream os = new FileOutputStream(file);
			int count = -1;
			// Copies in chunks the size of the shared buffer until read returns -1 at the end of
			// the current entry.
			while((count = is.read(buffer)) > 0) {
				os.write(buffer, 0, count);
			}
			os.close();
		}
		
		private File resolveInCompilationDirectory(String scriptFileName) throws IOException {
			File directory = getCompilationDirectory();
			// With no compilation directory, the base is the canonical current working directory.
			File base = (directory == null ? new File("") : directory).getCanonicalFile();
			File file = new File(directory, scriptFileName);
			String basePath = base.getPath();
			// A trailing separator stops a sibling such as /out2/B.class from passing a prefix
			// check against /out.
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			// Example with base /out: "a/B.class" resolves to /out/a/B.class and is accepted,
			// while "../B.class" resolves to /B.class and is rejected.
			if (!file.getCanonicalPath().startsWith(basePath)) {
				throw new IOException("Invalid compiled script entry: " + scriptFileName);
			}
			return file;
		}
		
		private File compilationDirectory;
		private Set compiledScriptFilenames;
		private byte[] buffer;
	}
	
	static class CompiledScriptsWriter {
		
		CompiledScriptsWriter(Scriptor scriptor) {
			throw new UnsupportedOperationException();
		}
		
		public void writeCompiledScriptFiles(ZipOutputStream output, scriptor.generic.kernel.Package _package) throws IOException {
			throw new UnsupportedOperationException();
		}
		
		private void writeCompiledScriptFile(ZipOutputStream output, File classFile, String className) throws IOException {
			throw new UnsupportedOperationException();
		}
		
		private Set classFilenames;
		private Set anonymousClassFilenames;
		private Set exportedFilenames;
	}
	
	public static CompiledScriptsReader createCompiledScriptsReader(Scriptor scriptor) {
		return new CompiledScriptsReader(scriptor);
	}

	public static File getCompiledScriptsFile(File projectFile) {
		// Replaces the last extension with ".dat": "proj.prx" becomes "proj.dat" and "a.b.prx"
		// becomes "a.b.dat", while ".hidden" has its dot at index 0, so it is kept whole as
		// ".hidden.dat".
		String name = projectFile.getName();
		int index = name.lastIndexOf('.');
		if (index > 0) {
			name = name.substring(0, index);
		}
		return new File(projectFile.getParentFile(), name + ".dat");
	}

	public static void fileOutCompiledScripts(Project project, ZipOutputStream zos) throws IOException {
		CompiledScriptsWriter writer = new CompiledScriptsWriter(project.getManager().getScriptor());
		Iterator i = project.getPackages();
		while(i.hasNext()) {
			scriptor.generic.kernel.Package _package = (scriptor.generic.kernel.Package)i.next();
			// System packages are left out of the archive; every other package is written through
			// the same writer.
			if (!_package.isSystem()) {
				writer.writeCompiledScriptFiles(zos, _package);
			}
		}
	}
}
