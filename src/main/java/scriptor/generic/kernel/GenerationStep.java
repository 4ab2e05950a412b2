/*
 * Package element run as one generation step. It applies to a meta object type, has a visibility,
 * evaluates a precondition against a model object and parameters, and lists the public scenarios
 * that call it.
 */
package scriptor.generic.kernel;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.internal.BasicEvaluationManager;

public interface GenerationStep extends PackageElement, MacroPropertyAware
{
	String KIND = "Generation step";
	String KINDS = KIND+"s";
	
	MetaObjectFacade getApplicableType();
	void setApplicableType( MetaObjectFacade applicableType );

	VisibilityKind getVisibility();
	void setVisibility( VisibilityKind visibility );
	boolean isPublic();
	
	boolean evaluatePrecondition( BasicEvaluationManager evaluationManager, EObject object, Collection parameters );
	
	List<Scenario> getPublicCallingScenarios();
}
