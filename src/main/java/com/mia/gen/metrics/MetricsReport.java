/*
 * Holds the list of metrics entries in memory and meets the storable and manageable contract with
 * fixed answers. It has no name, file, kind or qualified name, cannot be saved, is never modified
 * or removed, and ignores listeners, remove and cut.
 */
package com.mia.gen.metrics;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MetricsReport implements ManageableMetricsReport {

    private List<MetricsData> metricsData = new ArrayList<MetricsData>();

    /**
     * Returns the live list, so callers that add to it change the report.
     */
    public List<MetricsData> getMetricsData() {
        return this.metricsData;
    }

    public void setMetricsData(List<MetricsData> elements) {
        // Copies the argument so later changes to the caller's list do not reach the report; a
        // null argument throws NullPointerException.
        this.metricsData = new ArrayList<MetricsData>(elements);
    }

    public String getName() {
        return null;
    }

    public File getFile() {
        return null;
    }

    public boolean canBeSaved() {
        return false;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {

    }

    public String getKind() {
        return null;
    }

    public String getKinds() {
        return null;
    }

    public String getQualifiedName() {
        return null;
    }

    public boolean isRemoved() {
        return false;
    }

    public void remove() {
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
    }

    public boolean isModified() {
        return false;
    }

    public void cut() {
    }

}
