package com.mia.gen.diff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Line diff of two texts through DiffManager: the change kinds and their one-based ranges.
 */
class DiffManagerTest
{
	@Test
	void reportsModifiedDeletedAndAddedLineRanges() {
		String oldText = "a\nb\nc\nd\ne\n";
		// b is changed, d removed, f and g appended; Windows line ends read the same.
		String newText = "a\r\nB\r\nc\r\ne\r\nf\r\ng\r\n";

		List<DiffResult> results = new DiffManager(oldText, newText).getDiffResults();

		assertEquals(3, results.size());
		assertResult(results.get(0), DiffManager.MODIFIED, 2, 2, 2, 2);
		// A deletion: the new range is empty, ending one line before the line that follows it.
		assertResult(results.get(1), DiffManager.DELETED, 4, 4, 4, 3);
		// An addition: the old range is empty in the same way.
		assertResult(results.get(2), DiffManager.ADDED, 6, 5, 5, 6);
	}

	@Test
	void reportsNothingForEqualTexts() {
		DiffManager manager = new DiffManager("a\nb\n", "a\nb");

		assertTrue(manager.getDiffResults().isEmpty());
		assertNull(manager.getFirstDiff());
	}

	private static void assertResult(DiffResult result, int type, int oldStart, int oldEnd, int newStart, int newEnd) {
		assertEquals(type, result.getChangeType());
		assertEquals(oldStart, result.getOldFilePosition().getStart());
		assertEquals(oldEnd, result.getOldFilePosition().getEnd());
		assertEquals(newStart, result.getNewFilePosition().getStart());
		assertEquals(newEnd, result.getNewFilePosition().getEnd());
	}
}
