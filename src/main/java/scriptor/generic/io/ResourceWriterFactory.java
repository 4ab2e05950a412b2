package scriptor.generic.io;

import com.mia.internal.core.resource.ProjectUnitLock;

import scriptor.generic.generation.GenerationManager;
import scriptor.generic.io.internal.ScriptsListWriter;

/**
 * Creates the writers of the engine's files.
 */
public interface ResourceWriterFactory {

	/**
	 * @return a writer for a package with that lock
	 */
	PackageWriter createPackageWriter(ProjectUnitLock lock);

	PackageWriter createPackageStandaloneWriter();

	ProfileWriter createProfileWriter();

	ProfileWriter createProfileStandaloneWriter();

	MetricsReportWriter createMetricsReportWriter();

	TraceWriter createTraceWriter(GenerationManager generationManager);

	ScriptsListWriter createScripsListWriter();
}
