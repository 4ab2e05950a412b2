package scriptor.generic.io;

import java.io.File;
import java.io.IOException;

/**
 * Creates the readers of the engine's files.
 */
public interface ResourceReaderFactory {

	PackageReader createPackageReader();

	PackageReader createPackageStandaloneReader();

	ProfileReader createProfileReader();

	ProfileReader createProfileStandaloneReader();

	MetricsReportReader createMetricsReportReader();

	/**
	 * @return a reader for the kind of project the file holds
	 */
	ProjectReader createProjectReader(File file) throws IOException;
}
