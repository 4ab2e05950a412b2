/*
 * Declares how a metrics report is written to an output stream, the counterpart of
 * MetricsReportReader.
 */
package scriptor.generic.io;

import com.mia.gen.metrics.ManageableMetricsReport;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes metrics reports.
 */
public interface MetricsReportWriter {

	void fileOut(ManageableMetricsReport report, OutputStream outputStream) throws IOException;
}
