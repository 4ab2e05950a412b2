package scriptor.generic.common;

import com.mia.common.Resolvable;

import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;

/** 
 * interface a model element must implement to be able to manage called scripts 
 * @opt attributes
 */
public interface PackageElementCall extends Resolvable {

	public void remove();

	public MetaObjectFacade getMetaObject();

	/**
	 * Target element of this call, which is distinct from the meta object returned by
	 * getMetaObject.
	 */
	public PackageElement getCalledElement();

}// end-of-file
