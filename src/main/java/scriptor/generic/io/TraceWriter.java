/*
 * Declares how a list of generation trace steps is written, in order, to an output stream.
 */
package scriptor.generic.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import scriptor.generic.trace.TraceStep;

/**
 * Writes generation traces.
 */
public interface TraceWriter {

	void fileOut(List<TraceStep> traces, OutputStream outputStream) throws IOException;
}
