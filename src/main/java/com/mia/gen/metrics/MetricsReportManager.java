/*
 * Keeps the current metrics report for one Scriptor and writes it to disk. newMetricsReport
 * replaces any current report with an empty MetricsReport, metricsReportRemoved clears it, and
 * loading always returns null. Both save methods open a stream, pass the current report to a
 * writer from the scriptor's resource writer factory, and close the stream in finally. Exceptions
 * raised inside the try block are caught and printed to standard error, so callers are not told of
 * a failed save.
 */
package com.mia.gen.metrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import scriptor.generic.Scriptor;

public class MetricsReportManager {

    private ManageableMetricsReport metricsReport;

    private Scriptor scriptor;

    public MetricsReportManager(Scriptor scriptor) {
        this.scriptor = scriptor;
    }

    public ManageableMetricsReport getMetricsReport() {
        return metricsReport;
    }

    public void setMetricsReport(ManageableMetricsReport element) {
        this.metricsReport = element;
    }

    public Scriptor getScriptor() {
        return scriptor;
    }

    public void setScriptor(Scriptor element) {
        scriptor = element;
    }

    /**
     * return true if metricsReport is not null
     */
    public boolean hasMetricsReport() {
        if (this.metricsReport != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Create a new Metrics Report and sets it as the current model
     */
    public ManageableMetricsReport newMetricsReport() {
        // Any previous report is dropped without being saved.
        this.metricsReport = new MetricsReport();
        return this.metricsReport;
    }

    /**
     * Just set the current model to null
     */
    void metricsReportRemoved() {
        this.metricsReport = null;
    }

    /**
     * Loading a Metrics Report is not supported
     * 
     * @param file the report file
     * @return always null
     */
    public ManageableMetricsReport loadMetricsReport(File file) throws IOException {
        return null;
    }

    /**
     * Save metrics
     */
    public void save() {
        // Read outside the try block, so an exception while getting the metrics location reaches
        // the caller.
        File metricsReportFile = getScriptor().getDirectories().getMetrics();
        try {

            // Creates the file or truncates an existing one before writing.
            OutputStream outputStream = new FileOutputStream(metricsReportFile);
            try {
                getScriptor().getResourceWriterFactory().createMetricsReportWriter()
                        .fileOut(metricsReport, outputStream);
            } finally {
                // Runs even when the writer throws, so the file handle is released.
                outputStream.close();
            }

        }
        catch (Exception e) {
            // Catches every Exception, including one thrown by close, and only prints the file and
            // the error.
            System.err.println("Unable to save metrics in " + metricsReportFile + " :\n" + e);
        }
    }

    /**
     * Save metrics
     * 
     * @param metricsReportFile :output file
     */
    public void save(File metricsReportFile) {
        try {
            OutputStream outputStream = new FileOutputStream(metricsReportFile);
            try {
                getScriptor().getResourceWriterFactory().createMetricsReportWriter()
                        .fileOut(metricsReport, outputStream);
            } finally {
                outputStream.close();
            }
        }
        catch (Exception e) {
            System.err.println("Unable to save metrics in " + metricsReportFile + " :\n" + e);
        }
    }

}
