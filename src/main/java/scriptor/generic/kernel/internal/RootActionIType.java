package scriptor.generic.kernel.internal;

import com.mia.studio.kernel.compiler.Action;
import com.mia.studio.kernel.compiler.ImportSet;

import scriptor.generic.kernel.MOFAction;

/**
 * Provides a Java "extent" to a Scriptor Action of which it uses
 * interfaces... This class has not been really finished.
 */
class RootActionIType extends Action {

	// the "owner" of the RootAction
	private MOFAction ownerAction;
	// when true indicates that the signature of the Action has changed
	private boolean signatureChanged;

    /**
	 * Constructor.
	 */
	public RootActionIType(ImportSet importSet, MOFAction action, String className, String code) {
		super(importSet, className, code);
		// Only stores the owner. The signature flag is never set here, unlike in RootAction.
		ownerAction = action;
	}
}
