/*
 * Declares how a metrics report is filled from an input stream and how its element count is read.
 */
package scriptor.generic.io;

import com.mia.gen.metrics.ManageableMetricsReport;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads metrics reports.
 */
public interface MetricsReportReader {

	void fileIn(ManageableMetricsReport report, InputStream inputStream) throws IOException;

	int getElementsCount(InputStream inputStream) throws IOException;
}
