/*
 * Evaluation error for a target object missing from the metamodel during a script's evaluation.
 * Its message names the object, its qualified extended class and the signature.
 */
package scriptor.generic.kernel;

import com.mia.gen.util.MiaGenEcoreUtil;

import org.eclipse.emf.ecore.EObject;

public class ElementNotFoundException extends EvaluationRuntimeException
{
	private static final long serialVersionUID = 8252462082026795735L;

	public ElementNotFoundException( ManageableAction.Signature actionSignature,EObject target, Project project )
	{
		super( "Undefined object in metamodel :"+target+" ("+MiaGenEcoreUtil.getQualifiedName( project.getExtendedEClass( target ), project )+"), trying to evaluate script " + actionSignature );
	}

}
