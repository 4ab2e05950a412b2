package com.mia.gen.diff;

import java.util.HashMap;
import java.util.Map;

/**
 * Shortest edit script between two sequences whose elements are compared with equals: Myers'
 * O(ND) algorithm in linear space, the changes grouped into hunks.
 */
public class Diff
{
	/**
	 * One hunk of the script: a run of deleted elements of the first sequence and a run of
	 * inserted elements of the second, at the same place, between two equal elements (or an end).
	 */
	public static class change
	{
		/** Zero-based index in the first sequence of the first deleted element, or of the
		 *  element before which the insertion takes place. */
		public final int line0;
		/** Zero-based index in the second sequence of the first inserted element, or of the
		 *  element before which the deletion takes place. */
		public final int line1;
		/** Number of elements deleted from the first sequence. */
		public final int deleted;
		/** Number of elements inserted from the second sequence. */
		public final int inserted;
		/** The next hunk, or null. */
		public change link;

		public change(int line0, int line1, int deleted, int inserted, change link) {
			this.line0 = line0;
			this.line1 = line1;
			this.deleted = deleted;
			this.inserted = inserted;
			this.link = link;
		}
	}

	/** Equivalence class numbers of the elements: equal elements have equal numbers. */
	private final int[] a;
	private final int[] b;
	/** Elements of the first sequence not kept in the second. */
	private final boolean[] deletedFlags;
	/** Elements of the second sequence not found in the first. */
	private final boolean[] insertedFlags;

	/**
	 * Prepares the comparison of two sequences; their elements must not change until the script
	 * is computed.
	 */
	public Diff(Object[] a, Object[] b) {
		Map<Object, Integer> classes = new HashMap<Object, Integer>();
		this.a = classify(a, classes);
		this.b = classify(b, classes);
		this.deletedFlags = new boolean[a.length];
		this.insertedFlags = new boolean[b.length];
	}

	private static int[] classify(Object[] elements, Map<Object, Integer> classes) {
		int[] result = new int[elements.length];
		for (int i = 0; i < elements.length; i++) {
			Integer number = classes.get(elements[i]);
			if (number == null) {
				number = Integer.valueOf(classes.size());
				classes.put(elements[i], number);
			}
			result[i] = number.intValue();
		}
		return result;
	}

	/**
	 * Computes the script; to be called once.
	 *
	 * @param reverse not used: the hunks are linked from the first to the last
	 * @return the first hunk of the script, or null when the sequences are equal
	 */
	public change diff_2(boolean reverse) {
		compare(0, a.length, 0, b.length);
		change first = null;
		change last = null;
		int i = 0;
		int j = 0;
		while (i < a.length || j < b.length) {
			if (i < a.length && j < b.length && !deletedFlags[i] && !insertedFlags[j]) {
				i++;
				j++;
				continue;
			}
			int line0 = i;
			int line1 = j;
			while (i < a.length && deletedFlags[i]) {
				i++;
			}
			while (j < b.length && insertedFlags[j]) {
				j++;
			}
			change hunk = new change(line0, line1, i - line0, j - line1, null);
			if (last == null) {
				first = hunk;
			} else {
				last.link = hunk;
			}
			last = hunk;
		}
		return first;
	}

	/**
	 * Flags the deleted and inserted elements of a[aLo..aHi) against b[bLo..bHi): equal ends are
	 * skipped, a one-sided remainder is all deleted or all inserted, and anything else is split
	 * at a point of a shortest edit path and each half compared in turn.
	 */
	private void compare(int aLo, int aHi, int bLo, int bHi) {
		while (aLo < aHi && bLo < bHi && a[aLo] == b[bLo]) {
			aLo++;
			bLo++;
		}
		while (aLo < aHi && bLo < bHi && a[aHi - 1] == b[bHi - 1]) {
			aHi--;
			bHi--;
		}
		if (aLo == aHi) {
			for (int j = bLo; j < bHi; j++) {
				insertedFlags[j] = true;
			}
		} else if (bLo == bHi) {
			for (int i = aLo; i < aHi; i++) {
				deletedFlags[i] = true;
			}
		} else {
			int[] split = split(aLo, aHi, bLo, bHi);
			compare(aLo, split[0], bLo, split[1]);
			compare(split[0], aHi, split[1], bHi);
		}
	}

	/** Marks a diagonal that no path within the bounds reaches. */
	private static final int NONE = -1;

	/**
	 * Finds a point where a shortest edit path of a[aLo..aHi) to b[bLo..bHi) crosses its middle,
	 * by running paths from both corners, one more edit at a time, until they meet on a
	 * diagonal. The two ranges are non-empty and differ at both ends, so the point is neither
	 * corner. Positions are counted from the range starts: diagonal k holds the points with
	 * x - y = k; the reverse run counts x and y back from the range ends.
	 *
	 * @return the point's index in a and in b
	 */
	private int[] split(int aLo, int aHi, int bLo, int bHi) {
		int n = aHi - aLo;
		int m = bHi - bLo;
		int delta = n - m;
		boolean odd = (delta & 1) != 0;
		int max = (n + m + 1) / 2;
		int offset = max + 1;
		// Furthest x reached on each diagonal, forward and backward.
		int[] forward = new int[2 * max + 3];
		int[] backward = new int[2 * max + 3];
		for (int d = 0; d <= max; d++) {
			for (int k = -d; k <= d; k += 2) {
				int x = furthest(forward, offset, k, d);
				if (x == NONE || x > n || x - k > m) {
					forward[offset + k] = NONE;
					continue;
				}
				int y = x - k;
				while (x < n && y < m && a[aLo + x] == b[bLo + y]) {
					x++;
					y++;
				}
				forward[offset + k] = x;
				// An odd delta puts the meeting after a forward step; the backward run has made
				// d - 1 steps, over diagonals -(d - 1)..d - 1 of its own.
				int kb = delta - k;
				if (odd && kb >= -(d - 1) && kb <= d - 1 && backward[offset + kb] != NONE
						&& x >= n - backward[offset + kb]) {
					return new int[] { aLo + x, bLo + y };
				}
			}
			for (int k = -d; k <= d; k += 2) {
				int x = furthest(backward, offset, k, d);
				if (x == NONE || x > n || x - k > m) {
					backward[offset + k] = NONE;
					continue;
				}
				int y = x - k;
				while (x < n && y < m && a[aHi - 1 - x] == b[bHi - 1 - y]) {
					x++;
					y++;
				}
				backward[offset + k] = x;
				int kf = delta - k;
				if (!odd && kf >= -d && kf <= d && forward[offset + kf] != NONE
						&& forward[offset + kf] >= n - x) {
					return new int[] { aHi - x, bHi - y };
				}
			}
		}
		throw new IllegalStateException("Diff: the paths did not meet");
	}

	/**
	 * Returns the x where a path with d edits enters diagonal k, before following equal
	 * elements: one step down from diagonal k + 1 (an insertion) or one step right from
	 * diagonal k - 1 (a deletion), whichever goes further; NONE when neither is reached.
	 */
	private static int furthest(int[] v, int offset, int k, int d) {
		if (d == 0) {
			return 0;
		}
		int down = k < d ? v[offset + k + 1] : NONE;
		int right = k > -d ? v[offset + k - 1] : NONE;
		if (down == NONE && right == NONE) {
			return NONE;
		}
		if (right == NONE || (down != NONE && down > right)) {
			return down;
		}
		return right + 1;
	}
}
