package scriptor.generic.kernel.internal;

import com.mia.itmf.lm.core.LmException;
import com.mia.studio.kernel.compiler.CompileException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.emf.ecore.EClass;

import scriptor.generic.io.macro.IMacroParser;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Template;
import scriptor.generic.kernel.TypeKind;
import scriptor.generic.kernel.macro.IMacroActionParameter;
import scriptor.generic.kernel.macro.MacroActionCall;
import scriptor.generic.kernel.macro.MacroActionHandler;
import scriptor.generic.kernel.macro.MacroActionHandlerSet;

/**
 * Default implementation class for Scriptor Macro.
 * 
 * @see Macro
 * @extends MOFActionImpl
 */
class MacroImpl extends MOFActionImpl implements Macro {

	/** String literals tag */
	static String regularStringsTag = "\"";

	/**
	 * Returns "Macro"
	 */
	@Override
	public String getKind() {
		return "Macro";
	}

	/**
	 * Returns "Macros"
	 */
	@Override
	public String getKinds() {
		return "Macros";
	}

	/**
	 * Creates a new <tt>MacroImpl</tt> object with the specified
	 * <tt>declaration</tt>.
	 * 
	 * @param pkg
	 *            Scriptor Package.
	 * @param declaration
	 *            Class instance declaration
	 */
	MacroImpl(PackageImpl pkg, IActionDeclaration declaration) throws DuplicateNameException {
		super(pkg, declaration);
	}

	/**
	 * Creates a new <tt>MacroImpl</tt> object with the specified
	 * <tt>declaration</tt> and <tt>source</tt>.
	 * 
	 * @param pkg
	 *            Scriptor Package.
	 * @param declaration
	 *            Class instance declaration
	 * @param source
	 *            Class instance source code
	 */
	MacroImpl(PackageImpl pkg, IActionDeclaration declaration, String source) throws DuplicateNameException {
		this(pkg, declaration);
		setCode(new ActionCode(pkg.getDefaultImportSet(), this, declaration.getName(), source));
		basicSetSignature(declaration.getName(), declaration.getParameters(), declaration.getReturnType());
	}

	/**
	 * Accepts only a name wrapped in the string tag and returns the text inside it. With the tag
	 * ": "foo" gives foo; "" is too short and gives null; "a"b" gives null because the inner text
	 * holds a tag past its first character. An unwrapped name gives null.
	 */
	@Override
	protected String actionCallFilter(String actionName) {
		int tagLength = regularStringsTag.length();
		if (actionName.startsWith(regularStringsTag) && actionName.endsWith(regularStringsTag)
				&& actionName.length() > tagLength * 2) {
			String realAction = actionName.substring(tagLength, actionName.length() - tagLength);
			if (realAction.indexOf(regularStringsTag) > 0) {
				return null;
			}
			return realAction;
		}
		return null;
	}

	public MOFAction copy(scriptor.generic.kernel.Package aPackage, Category aCategory, String aName) {
		try {
			aPackage.getProject().getManager().getScriptor().getConnection().checkAccess("copy");
		} catch (LmException e) {
			throw new SecurityException(e.getMessage());
		}
		Macro macro = aPackage.addMacro(
				new ManageableAction.Declaration(aCategory, aName, getParameters(), getReturnType()), getSource());
		copyInto(macro);
		return macro;
	}

	@Override
	protected boolean isFullyResolvable() {
		return false;
	}

	/**
	 * Checks every superAction() receiver and every call passed as a handler parameter, and
	 * registers each such call with its source offset. The first failure is recorded as the last
	 * resolution error, then thrown.
	 */
	@Override
	protected void parseSource(String source) throws CompileException {
		// Ensure all calls to superAction() are valid
		// (a superAction() evaluated on anything but "manager" cannot work)
		MacroActionHandlerSet handlers = IMacroParser.INSTANCE.parseCalls(source);
		for (Iterator i = handlers.getActionHandlers().iterator(); i.hasNext();) {
			MacroActionHandler handler = (MacroActionHandler) i.next();
			if (handler.getHandler().getName().equals("superAction")) {
				// Both "manager" and "current" pass here; any other receiver fails at the
				// handler's line.
				if (!handler.getReceiverName().equals("manager") && !handler.getReceiverName().equals("current")) {
					CompileException ce = new CompileException("Error at line " + handler.getLineNumber()
							+ " : superAction() can only be evaluated on \"manager\"");
					ce.setLineNumber(handler.getLineNumber());
					setLastMiaResolutionError(ce);
					throw ce;
				}
			}

			List actionParams = handler.getActionParams();
			for (int index = 0; index < actionParams.size(); index++) {
				IMacroActionParameter param = (IMacroActionParameter) actionParams.get(index);
				if (param == null || !(param instanceof MacroActionCall)) {
					// Unused parameter or not a call object
					continue;
				}

				// Parameter is a call
				MacroActionCall call = (MacroActionCall) param;
				// Lookup checks run only when the manager requires resolution and both handler and
				// call can be resolved. The call is registered as a reference below in every case.
				if (getManager().isResolutionRequired() && handler.canBeResolved() && call.canBeResolved()) {
					Signature signature = call.getSignature();
					// A non-delegated call on current must name an action of this macro's meta
					// object. Any other call only needs one accessible match from the package.
					if (Signature.CURRENT.equals(signature.getTarget()) && !signature.isDelegated()) {
						// Call on current, limited to actions of the current meta object
						MOFAction targetAction = getMetaObjectFacade().getActionNamed(signature);
						if (targetAction == null) {
							// Referenced action is unknown
							int lineNumber = handler.getLineNumber();
							CompileException ce = new CompileException(
									MessageFormat.format("Unknown referenced action (at line {0}): {1}",
											new Object[] { Integer.valueOf(lineNumber), signature }));
							ce.setLineNumber(lineNumber);
							setLastMiaResolutionError(ce);
							throw ce;
						}
						registerCall(targetAction);
					} else if (!getPackage().canAccessOneActionMatching(signature)) {
						// Referenced action is not accessible
						int lineNumber = handler.getLineNumber();
						CompileException ce = new CompileException(
								MessageFormat.format("Unknown referenced action (at line {0}): {1}",
										new Object[] { Integer.valueOf(lineNumber), signature }));
						ce.setLineNumber(lineNumber);
						setLastMiaResolutionError(ce);
						throw ce;
					}
				}

				// Register the call reference with its offset in the source
				try {
					// Offset of the call's action name in the whole source. Each line counts its
					// length plus one terminator, so a two-character line ending shifts later
					// offsets. Example: source a\nx("foo") with the handler on line 2 gives line
					// start 2, the quote at index 2 of that line, and offset 2 + 2 + 1 = 5, the f.
					// If the quoted name is not on the line, the offset is the line start. If the
					// line number runs past the end, the last line is used.
					String line = "";
					int nbLines = 0;
					int nbChar = 0;
					BufferedReader buffer = new BufferedReader(new StringReader(source));
					while (nbLines < handler.getLineNumber()) {
						String newLine = buffer.readLine();
						if (newLine == null) {
							break;
						}
						line = newLine;
						nbLines++;
						nbChar += line.length() + 1;
					}
					buffer.close();

					String markupSyntax = regularStringsTag + call.getActionName();
					registerCallReference(call.getActionName(), (nbChar - (line.length() + 1))
							+ (line.indexOf(markupSyntax) + 1));
				} catch (IOException e) {
					// The reference is still registered, at offset 0.
					registerCallReference(call.getActionName(), 0);
				}
			}
		}
	}

	/**
	 * MacroImpl may potentially call an Action when the source includes its
	 * name in a string.
	 * 
	 * @param packageElement
	 * @return Boolean
	 */
	@Override
	public boolean isPotentialInvokerOf(PackageElement packageElement) {
		// Only actions are checked, by their name appearing as a literal. A source that fails to
		// parse counts as calling nothing.
		if (packageElement instanceof MOFAction) {
			try {
				return IMacroParser.INSTANCE.containsLiteral(getSource(), packageElement.getName());
			} catch (Throwable e) {
				// invalid syntax
			}
		}
		return false;
	}

	/**
	 * Returns the string literals found in the source.
	 */
	public List getPotentialCalls() {
		return IMacroParser.INSTANCE.parseLiterals(getSource());
	}

	/**
	 * Returns the set of objects that are potentially called from this macro.
	 */
	@Override
	public Collection getPotentialCalledObjects() {
		// Any parse failure gives an empty list, so callers never see a syntax error from here.
		try {
			return getPotentialCalledActions(IMacroParser.INSTANCE.parseCalls(getSource()));
		} catch (Throwable e) {
			return Collections.EMPTY_LIST;
		}
	}

	/**
	 * Returns the set of actions that are potentially called from this macro.
	 */
	private Set<MOFAction> getPotentialCalledActions(MacroActionHandlerSet handlers) {
		// Calls on current keep, per signature, the most specific action that applies to this
		// macro's meta object. Calls on another target keep the most specific action declared on a
		// supertype of the target's return meta object. A target that does not resolve falls back
		// to every action in the container with the same name.
		Set<MOFAction> calledActions = new HashSet<MOFAction>();

		Map<Signature, MOFAction> currentCalledActionMap = new HashMap<Signature, MOFAction>();
		Map<Signature, MOFAction> otherCalledActionMap = new HashMap<Signature, MOFAction>();

		for (Object object : handlers.getActionHandlers()) {
			MacroActionHandler handler = (MacroActionHandler) object;

			// Feed map of most specific current called actions
			List<Signature> signatures = handler.getCalledSignatures();
			for (Signature sig : signatures) {
				if (Signature.CURRENT.equals(sig.getTarget())) {
					MOFAction action = getMetaObjectFacade().getActionNamed(sig);
					if (action != null) {
						MOFAction registeredAction = currentCalledActionMap.get(sig);
						if (registeredAction == null) {
							MetaObjectFacade actionMetaObjectFacade = action.getMetaObjectFacade();
							if (actionMetaObjectFacade.equalsOrIsSuperTypeOf(getMetaObjectFacade())) {
								currentCalledActionMap.put(sig, action);
							}
						} else {
							// The registered action is replaced unless the new one is declared on
							// a supertype of it, and only if the new one still applies to this
							// meta object.
							MetaObjectFacade registeredActionMetaObjectFacade = registeredAction.getMetaObjectFacade();
							MetaObjectFacade actionMetaObjectFacade = action.getMetaObjectFacade();
							// Use information about MOF to determine the most
							// specifc declaration of current
							if (!actionMetaObjectFacade.equalsOrIsSuperTypeOf(registeredActionMetaObjectFacade)
									&& actionMetaObjectFacade.equalsOrIsSuperTypeOf(getMetaObjectFacade())) {
								currentCalledActionMap.put(sig, action);
							}
						}
					}
					continue;
				}

				// Feed map of most specific other called actions
				// Find signature target action
				MOFAction targetAction = null;
				if (sig.getTarget() != null) {
					targetAction = getMetaObjectFacade().getActionNamed(sig.getTarget());
				}
				if (targetAction == null) {
					// No target action, add actions named after signature name
					calledActions.addAll(getPotentialCalledActionsNamed(sig.getName()));
					continue;
				}

				// Try to determine most specific declaration of called action
				EClass targetMetaObject = Utils.getActionReturnMetaObject(getMetaObjectFacade()
						.getMetamodelDefinition(), targetAction);
				MOFAction action = Utils.findActionMatching(getPackage(), targetMetaObject, sig);
				if (action != null) {
					EClass actionMetaObject = action.getMetaObjectFacade().getMetaObject();
					if (targetMetaObject != null && actionMetaObject.isSuperTypeOf(targetMetaObject)) {
						MOFAction registeredAction = otherCalledActionMap.get(sig);
						// A later match replaces the registered one only when it is declared on a
						// subtype of it, so the most specific declaration wins.
						if (registeredAction == null
								|| registeredAction.getMetaObjectFacade().getMetaObject().isSuperTypeOf(actionMetaObject)) {
							registeredAction = action;
						}
						otherCalledActionMap.put(sig, registeredAction);
					}
				}
			}
		}

		// Add specific called actions
		calledActions.addAll(currentCalledActionMap.values());
		calledActions.addAll(otherCalledActionMap.values());

		return calledActions;
	}

	/**
	 * Returns the set of actions that are potentially called for provided
	 * string literals.
	 */
	Set<MOFAction> getPotentialCalledActions(List<?> stringLiterals) {
		Set<MOFAction> calledActions = new HashSet<MOFAction>();
		// An empty literal list skips parsing entirely and gives an empty set.
		if (!stringLiterals.isEmpty()) {
			// Check for called actions
			Collection<?> potentialCalledActions = getPotentialCalledObjects();
			for (Iterator<?> i = potentialCalledActions.iterator(); i.hasNext();) {
				MOFAction action = (MOFAction) i.next();
				if (stringLiterals.contains(action.getName())) {
					calledActions.add(action);
				}
			}
		}
		return calledActions;
	}

	/**
	 * Returns the set of actions that are potentially called with provided
	 * name. Name is valid if it references an existing action.
	 */
	private Set<MOFAction> getPotentialCalledActionsNamed(String actionName) {
		Set<MOFAction> calledActions = new HashSet<MOFAction>();
		// A null or empty name matches nothing.
		if (actionName != null && actionName.length() > 0) {
			// Assume all actions in container can be potentially called
			for (MOFAction action : getPackage().getAllActionsInContainer()) {
				if (actionName.equals(action.getName())) {
					// Found valid reference
					calledActions.add(action);
				}
			}
		}

		return calledActions;
	}

	/**
	 * Returns possible invoked Action from defined string literals
	 */
	@Override
	public Collection<MOFAction> getPotentialCalledActionsAt(int sourceIndex) {
		String source = getSource();
		// Takes the nearest quote before sourceIndex and the next one at or after it. Example: in
		// x("foo") index 4 finds quotes at 2 and 6 and the name foo. Index 0, or no quote on
		// either side, gives an empty set.
		int startTag = source.lastIndexOf('"', sourceIndex - 1);
		int endTag = source.indexOf('"', sourceIndex);
		if (startTag >= 0 && endTag >= 0) {
			String actionName = source.substring(startTag + 1, endTag);
			return getPotentialCalledActions(Collections.singletonList(actionName));
		}

		return Collections.emptySet();
	}

	/**
	 * Returns the object type of the current MOFAction.
	 * 
	 * @return "Macro"
	 */
	public String type() {
		return "Macro";
	}

	@Override
	public MOFAction mutate(String newType) {
		// The access check runs before anything is created; a refusal becomes an unchecked
		// SecurityException.
		try {
			getPackage().getProject().getManager().getScriptor().getConnection().checkAccess("copy");
		} catch (LmException e) {
			throw new SecurityException(e.getMessage());
		}
		// Each branch creates the new element under a suffixed name while this macro still exists.
		// It then removes this macro and gives the new element the original name, so the two names
		// never coincide. An unknown type returns null with nothing changed.
		if (newType.equals("Script")) {
			IActionDeclaration declaration = new ManageableAction.Declaration(getCategory(), getName() + "_mutation_",
					getParameters(), getReturnType());
			Template template = getPackage().addTemplate(declaration, getSource());
			remove();
			template.setSignature(getName(), getParameters(), getReturnType());
			return template;
		} else if (newType.equals("FileTemplate")) {
			IActionDeclaration declaration = new ManageableAction.Declaration(getCategory(), getName() + "_mutation_",
					getParameters(), getReturnType());
			FileTemplate fileTemplate = getPackage().addFileTemplate(declaration, getSource());
			remove();
			fileTemplate.setSignature(getName(), getParameters(), getReturnType());
			return fileTemplate;
		} else if (newType.equals("Macro")) {
			Macro macro = getPackage().addMacro(
					new ManageableAction.Declaration(getCategory(), getName() + "_mutation_", getParameters(),
							getReturnType()), getSource());
			remove();
			macro.setSignature(getName(), getParameters(), getReturnType());
			return macro;
		} else if (newType.equals("MacroService")) {
			MacroService service = getPackage().addService(
					new ManageableAction.Declaration(getCategory(), getName() + "_mutation_", getParameters(),
							getReturnType()), getSource(), getMetaObjectFacade());
			remove();
			// Services always return OBJECT, as the service constructor also sets.
			service.setSignature(getName(), getParameters(), TypeKind.ObjectType.OBJECT);
			return service;
		}
		return null;
	}

	public boolean isRegistrable() {
		return true;
	}

}
