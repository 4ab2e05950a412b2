/*
 * Marks a slice from a start index up to an end index of a shared StringBuffer. The bounds are
 * checked once, in the constructor, and the text is read from the buffer each time it is asked
 * for.
 */
package scriptor.generic.generation;

public class BuildPathResult {
	
	private final StringBuffer fAccumulator;
	private final int fStartIndex;
	private final int fEndIndex;

	public BuildPathResult(StringBuffer accumulator, int startIndex, int endIndex) {
		this.fStartIndex = startIndex;
		this.fEndIndex = endIndex;
		this.fAccumulator = accumulator;
		// The bounds are checked against the buffer length at this moment only. With length 5,
		// start 2 and end 5 pass, while start 3 and end 2 fail on the last check.
		if (startIndex < 0 || startIndex > accumulator.length()) {
			throw new IllegalArgumentException(String.format("The start index should match the range [%s,%s] got %d", 0, accumulator.length(), startIndex));
		}
		if (endIndex < 0 || endIndex > accumulator.length()) {
			throw new IllegalArgumentException(String.format("The end index should match the range [%s,%s] got %s", 0, accumulator.length(), endIndex));
		}
		if (startIndex > endIndex) {
			throw new IllegalArgumentException(String.format("The start index should not be after the end index as in %d > %s", startIndex, endIndex));
		}
	}

	/**
	 * The slice runs to the buffer's end at construction time.
	 */
	public BuildPathResult(StringBuffer accumulator, int resultStart) {
		this(accumulator, resultStart, accumulator.length());
	}
	
	@Override
	public String toString() {
		return getValue();
	}
	
	public String getValue() {
		// Reads the live buffer, so later edits show up in the value, and a buffer shortened below
		// the end index makes substring throw.
		return fAccumulator.substring(fStartIndex, fEndIndex);
	}

	public int getStartIndex() {
			return fStartIndex;
	}
	
	public int getEndIndex() {
		return fEndIndex;
}

	public StringBuffer getFullValue() {
		return fAccumulator;
	}

	public boolean isEmpty() {
		// A slice built with the two-argument constructor at the buffer's current length is empty.
		if (fStartIndex == fEndIndex) {
			return true;
		}
		else {
			return false;
		}
	}

}
