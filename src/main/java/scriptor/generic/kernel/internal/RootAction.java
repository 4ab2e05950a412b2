package scriptor.generic.kernel.internal;

import com.mia.openapi.gen.Context;
import com.mia.openapi.gen.GenerationServicesManager;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.generation.compilation.AbstractCompiledAction;
import com.mia.studio.kernel.compiler.Action;
import com.mia.studio.kernel.compiler.ActionParameter;
import com.mia.studio.kernel.compiler.ImportSet;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;

import scriptor.generic.generation.GenerationManager;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.TypeKind;

/**
 * The compiled Java action of a MOFAction. It also maps Scriptor type names to Java class names
 * when the signature is built.
 */
class RootAction extends Action implements TypeKind.TypeResolver {

	// the "owner" of the RootAction
	private MOFAction ownerAction;
	// when true indicates that the signature of the Action has changed
	private boolean signatureChanged;

	/**
	 * Constructor.
	 * 
	 * @param importSet
	 *            the set of imports for the Action.
	 * @param ownerAction
	 *            the ScriptorAction of which this "RootAction" is the java
	 *            extent.
	 * @param className
	 *            the name of the action.
	 * @param code
	 *            the body of the action.
	 */
	public RootAction(ImportSet importSet, MOFAction ownerAction,
			String className, String code) {
		super(importSet, className, code);
		this.ownerAction = ownerAction;
		// Marks the signature as dirty, so the first compileSignature call builds it.
		signatureChanged();
	}

	public String getName() {
		return getOwnerAction().getName();
	}

	/**
	 * Access the ScriptorAction of which this RootAction is the Java extent.
	 * 
	 * @return the Scriptor action associated to this action.
	 */
	public MOFAction getOwnerAction() {
		return ownerAction;
	}

	/**
	 * Evaluates the action on the given object with the given parameters.
	 * 
	 * @return the result of the evaluation.
	 */
	public Object evaluate(EObject object, Collection<?> parameters,
			GenerationManager generationManager) {

		Context context = generationManager.getContext();
		GenerationServicesManager manager = generationManager
				.getUserServicesManager();

		Object result = null;
		// The first three arguments are always the object, the context and the manager. This
		// matches the order of addSystemParameters.
		if (parameters.isEmpty()) {
			result = super
					.evaluate(new Object[] { object, context, manager },// CSOK: MagicNumber
							generationManager.getActionLoader());
		} else {
			List<Object> evaluationParameters = new ArrayList<Object>(
					2 + parameters.size());
			evaluationParameters.add(object);
			evaluationParameters.add(context);
			evaluationParameters.add(manager);
			// add parameters
			evaluationParameters.addAll(parameters);

			result = super.evaluate(evaluationParameters, generationManager
					.getActionLoader());
		}
		return result;
	}

	/**
	 * Returns the name of the class of the current object as it must appear in
	 * the signature of the action.
	 * 
	 * @return the Java class name of the owner action's metaobject
	 */
	protected String getCurrentClassName() throws ClassNotFoundException {
		return getOwnerAction().getMetaObjectFacade().getJavaClassName();
	}

	/**
	 * Supposes that super class has imported all concepts. Compile the action
	 * signature with the name of the current action, the parameter list, and
	 * the return type of action.
	 * 
	 * @throws ClassNotFoundException
	 *             if a type was not found.
	 */
	protected void compileSignature() throws ClassNotFoundException {
		// Rebuilds only when the flag is set. The flag is cleared only after a full build, so an
		// unknown type leaves it set and the build is tried again next time.
		if (signatureChanged) {
			try {
				// Clears first, so the system parameters come first, then the owner's parameters
				// in declared order.
				removeAllParameters();
				addSystemParameters();

				ManageableAction.Parameter[] parameters = getOwnerAction().getParameters();
				for (int i = 0; i < parameters.length; i++) {
					ManageableAction.Parameter parameter = parameters[i];
					addParameter(new ActionParameter(parameter.getName(),
							getKnownJavaTypeName(parameter.getType())));
				}

				// A MacroService always returns Object, whatever return type it declares.
				if (getOwnerAction() instanceof MacroService) {
					setReturnType(Object.class.getName());
				} else {
					setReturnType(getKnownJavaTypeName(getOwnerAction()
							.getReturnType()));
				}

				signatureChanged = false;
			} catch (ClassNotFoundException e) {
				// Rethrows with the message Unknown type "X", where X is the original message.
				throw new ClassNotFoundException(MessageFormat.format(
						"Unknown type \"{0}\"", new Object[] { e.getMessage() }));
			}
		}
	}

	private String getJavaTypeName(TypeKind type) {
		String result = null;
		// Metamodel types, and the names Class, Enum and Package in any case, go through the
		// metaobject facade to its Java class name. Any other type name is used as it stands.
		if (type instanceof TypeKind.MetaModelType
				|| type.getTypeName().equalsIgnoreCase("Class")
				|| type.getTypeName().equalsIgnoreCase("Enum")
				|| type.getTypeName().equalsIgnoreCase("Package")) {
			MetaObjectFacade metaObject = findMetaObject(type.getTypeName());
			if (metaObject != null) {
				result = metaObject.getJavaClassName();
			}
		} else {
			result = type.getTypeName();
		}
		return result;
	}

	private String getKnownJavaTypeName(TypeKind type) throws ClassNotFoundException {
		String result = getJavaTypeName(type);
		if (result == null) {
			throw new ClassNotFoundException(type.getTypeName());
		}
		return result;
	}

	protected void addSystemParameters() throws ClassNotFoundException {

		String currentType = getCurrentClassName();
		// Falls back to EObject when the owner's metaobject gives no Java class name.
		if (currentType == null) {
			currentType = "EObject";
		}
		// Order matters: current, context, manager must match the argument order used in evaluate.
		addParameter(new ActionParameter("current", currentType, true));

		addParameter(new ActionParameter("context", Context.class, true));

		addParameter(new ActionParameter("manager",
				GenerationServicesManager.class, true));
	}

	/**
	 * Indicate that signature must be recompiled.
	 */
	protected void signatureChanged() {
		signatureChanged = true;
	}

	/**
	 * Returns null when no metaobject has this name, because the lookup exception is swallowed.
	 */
	public MetaObjectFacade findMetaObject(String name) {
		MetaObjectFacade result = null;
		try {
			result = getOwnerAction().getMMScriptsManager().getMetaObjectFacade(
					name);
		} catch (NoSuchMetaObjectException e) {
		}
		return result;
	}

	public IType findJavaType(String typeName, IJavaProject javaProject)
			throws JavaModelException {
		return javaProject.findType(typeName);
	}

	/**
	 * Compiled action classes are based on AbstractCompiledAction.
	 */
	public Class< ? > getImplementationBaseClass() {
		return AbstractCompiledAction.class;
	}

}
