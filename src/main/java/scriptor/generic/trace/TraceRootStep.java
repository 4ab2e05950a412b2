/*
 * Roots a step tree and holds the GenerationTrace directly, not through a parent. Its error is the
 * first non-null error among the direct substeps, and its metrics are totals.
 */
package scriptor.generic.trace;

import com.mia.gen.metrics.MetricsData;
import com.mia.gen.metrics.MetricsTotalData;

import java.util.Iterator;

public abstract class TraceRootStep extends TraceStep {
	private GenerationTrace trace;

	TraceRootStep (GenerationTrace trace) {
		this.trace = trace;
	}

	public final GenerationTrace getTrace () {
		return trace;
	}

	public abstract String getName();

	public boolean isRemoved () {
		return trace == null || trace.isRemoved ();
	}

	public void remove () {
		super.remove ();
		// This is cleared after super.remove, because super.remove returns early once isRemoved is
		// true. Clearing it makes isRemoved true from then on.
		trace = null;
	}

	public Throwable getError () {
		for (Iterator iterator = getSubsteps ().iterator (); iterator.hasNext ();) {
			Throwable error = ((TraceStep)iterator.next ()).getError ();
			if (error != null)
				return error;
		}
		return null;
	}

	/**
	 * @see scriptor.generic.trace.TraceStep#createMetricsData()
	 */
	MetricsData createMetricsData() {
		setMetricsData (new MetricsTotalData (this, getRootParent()));
		return getMetricsData ();
	}

	public String getResultAsString() {
		return null;
	}
}
