/*
 * Package that extends another, with a getter for the extended package and extendsPackage to set
 * it.
 */
package scriptor.generic.kernel;

public interface PackageExtension extends Package
{
    Package getExtendedPackage();

    void extendsPackage(Package extended);
}
