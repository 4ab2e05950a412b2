/*
 * Links a package to the package it extends, keeping both sides in step: extendsPackage clears the
 * old target's extension back-reference and sets the new target's to this one. remove unlinks
 * first and then removes, and getExtendedPackages walks the chain of extended packages.
 */
package scriptor.generic.kernel.internal;

import java.util.ArrayList;
import java.util.List;

import scriptor.generic.kernel.PackageExtension;

/**
 * The Class PackageExtensionImpl.
 */
public class PackageExtensionImpl extends PackageImpl implements PackageExtension {

	private scriptor.generic.kernel.Package extendedPackage;

	/**
	 * Instantiates a new package extension.
	 * @param project
	 *            the project impl
	 * @param name
	 *            the name
	 * @param extendedPackage
	 *            the extendedPackage
	 */
	PackageExtensionImpl(ProjectImpl project, String name, scriptor.generic.kernel.Package extendedPackage) {
		super(project, name);
		// Going through extendsPackage rather than the setter also sets the extended package's
		// extension back-reference.
		this.extendsPackage(extendedPackage);
	}
	
	public scriptor.generic.kernel.Package getExtendedPackage() {
		return this.extendedPackage;
	}
	
	public void setExtendedPackage(scriptor.generic.kernel.Package element) {
		this.extendedPackage = element;
	}

	public void extendsPackage(scriptor.generic.kernel.Package anExtendedPackage) {
		// Identity check: passing the current package changes nothing, so its link is not cleared
		// and reset.
		if (getExtendedPackage() != anExtendedPackage) {
			if (getExtendedPackage() != null) {
				getExtendedPackage().setExtension(null);
			}
			if (anExtendedPackage != null) {
				anExtendedPackage.setExtension(this);
			}
			this.setExtendedPackage(anExtendedPackage);
		}
	}

	@Override
	public void remove() {
		// Unlinking first leaves the extended package with a null extension instead of a removed
		// one.
		this.extendsPackage(null);
		super.remove() ;
	}

	@Override
	public List<scriptor.generic.kernel.Package> getExtendedPackages() {
		List<scriptor.generic.kernel.Package> allPackages = new ArrayList<scriptor.generic.kernel.Package>();
		// The list goes from what the extended package itself reports to the direct extended
		// package, which comes last.
		allPackages.addAll(getExtendedPackage().getExtendedPackages());
		allPackages.add(getExtendedPackage());
		return allPackages;
	}

}
