package scriptor.generic.kernel;

import scriptor.generic.common.VisibilityKind;

/**
 * An element evaluated by name on objects of an applicable type, with a given visibility.
 */
public interface EvaluableElement
{

	/**
	 * The name has no setter here, unlike the applicable type and the visibility.
	 */
	String getName();

	/**
	 * Returns the smallest metaobject allowing this action.
	 */
	MetaObjectFacade getApplicableType();
	void setApplicableType( MetaObjectFacade metaObject );

	/**
	 * Returns the visibility of this action.
	 */
	VisibilityKind getVisibility();
	void setVisibility( VisibilityKind visibility );
}
