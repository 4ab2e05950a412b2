/*
 * A BasicElement that also reports its real kind as a string.
 */
package scriptor.generic.packages;

public interface BasicPackageElement extends BasicElement {

	public String getRealKind();
}
