package scriptor.generic.kernel;

public interface IActionDeclaration
{
	// - Distinction d'une action par le nom et les parametres -
	
	ManageableAction.Signature getSignature();
	/**
	 * The category and the return type are not part of the signature.
	 */
	Category getCategory();
	String getName();
	ManageableAction.Parameter[] getParameters();
	TypeKind getReturnType();

}
