/*
 * Report contract that is both storable and manageable and exposes its metrics entries.
 */
package com.mia.gen.metrics;

import com.mia.common.Manageable;

import java.util.List;

import scriptor.generic.common.StorableElement;

public interface ManageableMetricsReport extends StorableElement, Manageable {
    
    public List<MetricsData> getMetricsData();
}
