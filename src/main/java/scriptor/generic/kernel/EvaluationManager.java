/*
 * Call handler that takes tracers to add and remove, and that can be cleared.
 */
package scriptor.generic.kernel;

import com.mia.openapi.DefaultCallHandler;

public interface EvaluationManager extends DefaultCallHandler {

	public void addTracer(CallsTracer tracer);

	public void removeTracer(CallsTracer tracer);

	public void clear();
}
