/*
 * Package element call to a generation step, with its own name, applicable type and visibility,
 * that returns the step it calls.
 */
package scriptor.generic.kernel;

import scriptor.generic.common.PackageElementCall;
import scriptor.generic.common.VisibilityKind;

public interface GenerationStepCall extends PackageElementCall
{
	public String getName();

	public MetaObjectFacade getApplicableType();
	public void setApplicableType( MetaObjectFacade applicableType );

	public VisibilityKind getVisibility();
	public void setVisibility( VisibilityKind visibility );
	
	public GenerationStep getCalledElement();
}
