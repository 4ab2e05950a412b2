package scriptor.generic.io.macro.jdt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineManager {
	private final List<int[]> fLines;
	public LineManager(String source) {
		List<int[]> lines = new ArrayList<int[]>();
		int lineIndex = source.indexOf("\n");
		int position = 0;
		while (lineIndex > -1) {
			lines.add(new int[] {position, lineIndex});
			position = lineIndex + 1;
			lineIndex = source.indexOf("\n", position);
		}
		// last line without a trailing newline
		if (position < source.length()) {
			lines.add(new int[] {position, source.length() - 1});
		}
		this.fLines = Collections.unmodifiableList(lines);
	}
	/**
	 * Scans the ranges in order and returns -1 for an offset outside every range, for example past
	 * the end of the text.
	 */
	public int getLineNumber(int position) {
		int line = -1;
		for (int i = 0; i < this.fLines.size(); i++) {
			int[] range = this.fLines.get(i);
			if (range[0] <= position && position <= range[1]) {
				line = i;
				break;
			}
		}
		return line;
	}
}
