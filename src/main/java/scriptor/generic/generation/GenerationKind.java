/*
 * Fixed set of two kinds, screen and file; the private constructor keeps them the only instances,
 * so identity comparison is enough.
 */
package scriptor.generic.generation;

public final class GenerationKind {

	public static final GenerationKind SCREEN = new GenerationKind("screen");
	public static final GenerationKind FILE = new GenerationKind("file");

	private String name;

	private GenerationKind(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}

	public boolean isScreen() {
		if (this == SCREEN) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isFile() {
		if (this == FILE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds a new array on each call, in the order FILE then SCREEN.
	 */
	public static GenerationKind[] values() {
		return new GenerationKind[] {FILE, SCREEN};
	}

}
