/*
 * Holds the root script step and the source text for one parse, plus a count of how many times
 * each action has been seen so far.
 */
package scriptor.generic.trace;

import java.util.HashMap;
import java.util.Map;

public class ScriptSourceParserContext implements IScriptSourceParserContext {

	private final ScriptStep fRootStep;
	private final String fSource;
	private final Map<Object, Integer> fOccurrences;

	public ScriptSourceParserContext(ScriptStep rootStep, String source){
		fRootStep=rootStep;
		fSource=source;
		fOccurrences = new HashMap<Object, Integer>();
	}

	public ScriptStep getRootStep() {
		return fRootStep;
	}

	public String getSource() {
		return fSource;
	}

	/**
	 * The step return its occurrence in the step tree
	 *
	 * @param action
	 * @return
	 */
	public int getOccurrence(Object action) {
		Integer occ = fOccurrences.get(action);
		// An action that has not been seen counts as zero.
		int result = 0;
		if (occ != null) {
			result = occ.intValue();
		}
		return result;
	}

	public void updateOccurrence(Object action) {
		Integer occ = fOccurrences.get(action);
		if (occ == null) {
			// The first update stores 1 and each later one adds 1, so reading before each update
			// numbers the occurrences 0, 1, 2 in call order.
			fOccurrences.put(action, 1);
		} else {
			fOccurrences.put(action, occ + 1);
		}
	}

}
