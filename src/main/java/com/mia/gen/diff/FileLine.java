package com.mia.gen.diff;

/**
 * One line of a text compared by {@link Diff}: its text and the canonical form it is compared
 * by. Two lines are equal when their canonical forms are.
 */
public class FileLine
{
	private final String text;
	private final String canonical;

	public FileLine(String text, String canonical) {
		this.text = text;
		this.canonical = canonical;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (!(object instanceof FileLine)) {
			return false;
		}
		String other = ((FileLine) object).canonical;
		return canonical == null ? other == null : canonical.equals(other);
	}

	@Override
	public int hashCode() {
		return canonical == null ? 0 : canonical.hashCode();
	}

	@Override
	public String toString() {
		return text;
	}
}
