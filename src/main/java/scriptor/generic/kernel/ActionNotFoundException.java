/*
 * Evaluation error raised when no script with a given signature is defined for a model object. It
 * keeps the signature, the target and the project so a handler can inspect the failed lookup.
 */
package scriptor.generic.kernel;

import com.mia.gen.util.MiaGenEcoreUtil;

import org.eclipse.emf.ecore.EObject;

public class ActionNotFoundException extends EvaluationRuntimeException
{
	private static final long serialVersionUID = -5411479833953261433L;
	private ManageableAction.Signature actionSignature;
	private EObject target;
	private Project project;

	public ActionNotFoundException( ManageableAction.Signature actionSignature, EObject target, Project project )
	{
		// The message resolves the target's extended class through the project, so the project
		// must not be null here.
		super( "No script "+actionSignature+" defined on "+target+" ("+MiaGenEcoreUtil.getQualifiedName( project.getExtendedEClass( target), project ) +")" );
		
		this.actionSignature = actionSignature;
		this.target = target;
		this.project = project;
	}
	
	public ManageableAction.Signature getActionSignature() {
		return actionSignature;
	}

	public EObject getTarget()
	{
		return target;
	}

	public Project getProject() {
		return project;
	}
}
