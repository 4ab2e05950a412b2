/*
 * Models a text template action whose source embeds call expressions between a start and an end
 * separator ("[[" and "]]" unless setSeparators changes them for every instance). The source is
 * scanned pair by pair: parseSource hands each expression to splitCallExpression, which resolves
 * and registers calls and references, while the potential-call methods reparse the same
 * expressions for lookups. Evaluation runs precondition, the beforeEvaluateBody hook, pre-action,
 * body and then post-action. The post-action reads and replaces the output through the
 * evaluatedTemplateBody field. Begin/end tags, filename, precondition, pre-action and post-action
 * are separate actions stored by name through setProperty.
 */
package scriptor.generic.kernel.internal;

import com.mia.common.util.Strings;
import com.mia.itmf.lm.core.LmException;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.generation.compilation.internal.exported.CompilationHelper;
import com.mia.studio.kernel.compiler.CompileException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.emf.ecore.EObject;

import scriptor.generic.generation.GenerationManager;
import scriptor.generic.io.template.ParseException;
import scriptor.generic.io.template.TemplateParser;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MOFActionUtils;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroCondition;
import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.MacroPreAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Property;
import scriptor.generic.kernel.ScriptProperty;
import scriptor.generic.kernel.Template;
import scriptor.generic.kernel.TypeKind;
import scriptor.generic.kernel.template.TemplateActionCall;
import scriptor.generic.kernel.template.TemplateElement;

class TemplateImpl extends MOFActionImpl implements Template, Property {

	/**
	 * Static, so it is shared by all templates; setSeparators replaces it only with a non-empty
	 * value.
	 */
	private static String startSeparator = "[["; //$NON-NLS-1$

	private static String endSeparator = "]]"; //$NON-NLS-1$

	/**
	 * Hand-off slot between body and post-action: evaluatePostAction stores the body text here,
	 * runs the post-action, then returns whatever the field holds afterwards.
	 */
	protected String evaluatedTemplateBody;

	/**
	 * Set only when the post-action changed the output, so it keeps the text the body produced
	 * before that change.
	 */
	protected String evaluatedTemplateBodyBeforePostAction;

	@Override
	public String getKind() {
		return "Text Template"; //$NON-NLS-1$
	}

	@Override
	public String getKinds() {
		return "Text Templates"; //$NON-NLS-1$
	}

	TemplateImpl(PackageImpl _package, IActionDeclaration declaration, String source)
			throws DuplicateNameException {
		super(_package, declaration);

		// The code object is built on the package's default import set, and the signature always
		// declares a STRING return, whatever the declaration says.
		setCode(new ActionText(_package.getDefaultImportSet(), this, declaration.getName(), source));
		basicSetSignature(declaration.getName(), declaration.getParameters(), TypeKind.PrimitiveType.STRING);
	}

	/**
	 * @return Returns the evaluatedTemplateBody.
	 */
	public String getEvaluatedTemplateBody() {
		return evaluatedTemplateBody;
	}

	/**
	 * @param templateText
	 *            The evaluatedTemplateBody to set.
	 */
	public void setEvaluatedTemplateBody(String templateText) {
		this.evaluatedTemplateBody = templateText;
	}

	/**
	 * @return Returns the evaluatedTemplateBodyBeforePostaction.
	 */
	public String getEvaluatedTemplateBodyBeforePostAction() {
		return evaluatedTemplateBodyBeforePostAction;
	}

	/**
	 * @param templateText
	 *            The evaluatedTemplateBodyBeforePostaction to set.
	 */
	private void setEvaluatedTemplateBodyBeforePostAction(String templateText) {
		this.evaluatedTemplateBodyBeforePostAction = templateText;
	}

	/**
	 * Returns "" without running the pre-action or the body when the precondition fails. The
	 * post-action is skipped for file templates. When the post-action leaves the text unchanged,
	 * evaluatedTemplateBody is reset to null. This includes the case with no post-action, where
	 * the same object comes back. Example: body "abc" and a post-action that sets the field to
	 * "ABC" give the result "ABC", with "abc" kept in evaluatedTemplateBodyBeforePostAction.
	 */
	protected Object basicInternalApplyOn(EObject target, Collection parameters,
			GenerationManager generationManager) {
		BasicEvaluationManager evaluationManager = generationManager.getEvaluationManager();

		boolean continueEvaluation = evaluatePrecondition(evaluationManager, target, parameters);

		if (!continueEvaluation) {
			return "";
		}

		beforeEvaluateBody(evaluationManager, target, parameters);
		evaluatePreAction(evaluationManager, target, parameters);

		Object result = evaluateBody(target, parameters, generationManager);

		if (!isFileTemplate()) {

			Object postActionResult = evaluatePostAction(result, evaluationManager, target, parameters);
			if (result.equals(postActionResult)) {
				setEvaluatedTemplateBody(null);
			} else {
				setEvaluatedTemplateBodyBeforePostAction((String) result);
				result = postActionResult;
			}
		}
		return (result);
	}

	/**
	 * Overridable hook; by default the body is evaluated by the inherited action evaluation.
	 */
	protected Object evaluateBody(EObject target, Collection parameters, GenerationManager generationManager) {
		return super.basicInternalApplyOn(target, parameters, generationManager);
	}

	/**
	 * Only a null result or Boolean.FALSE stops evaluation. Any other value, even a non-Boolean
	 * one, lets it continue, and so does a template with no precondition.
	 */
	protected boolean evaluatePrecondition(BasicEvaluationManager evaluationManager, EObject target,
			Collection parameters) {
		if (hasPreCondition()) {
			Object result = evaluationManager.evaluateAction(getPreCondition(), target, parameters);

			if ((result == null) || (result.equals(Boolean.FALSE))) {
				return false;
			}
		}
		return true;
	}

	public void evaluatePreAction(BasicEvaluationManager evaluationManager, EObject target, Collection parameters) {
		if (hasPreAction()) {
			evaluationManager.evaluateAction(getPreAction(), target, parameters);
		}
	}

	/**
	 * The body result is cast to String before it is stored, so it must be a String whenever a
	 * post-action exists.
	 */
	protected Object evaluatePostAction(Object result, BasicEvaluationManager evaluationManager, EObject target,
			Collection parameters) {
		if (hasPostAction()) {
			setEvaluatedTemplateBody((String) result);
			evaluationManager.evaluateAction(getPostAction(), target, parameters);
			result = getEvaluatedTemplateBody();
		}
		return result;
	}

	/**
	 * Empty by default; it runs after a passing precondition and before the pre-action.
	 */
	protected void beforeEvaluateBody(BasicEvaluationManager evaluationManager, EObject target,
			Collection parameters) {
	};

	/**
	 * @see scriptor.generic.kernel.Template#canBeExecuted()
	 */
	@Override
	public boolean canBeExecuted() {
		// 17: resolved status
		if (getStatus() == 17) {
			// With that status, properties present and resolution required, the template is
			// executable only if every registered call is. Otherwise, including status 17 without
			// properties, the inherited rule decides.
			if (hasProperties() && getManager().isResolutionRequired()) {
				for (Iterator i = getCalls().iterator(); i.hasNext();) {
					if (!((MOFAction) i.next()).canBeExecuted()) {
						return false;
					}
				}
				return true;
			}
		}

		return super.canBeExecuted();
	}

	/**
	 * A direct self-call is rejected at once. For a template target, the target's call graph is
	 * searched for this template, with the target itself passed as fromScript. Example: A calls B,
	 * B calls C and C calls A. checkCall(B) on A runs B.isScriptCalled(A, B, {}), which follows C,
	 * finds A among C's calls and raises the circular-call error.
	 */
	protected void checkCall(MOFAction targetAction) throws CompileException {
		if (targetAction == this) {
			throw new CompileException("This action contains a recursive call.");
		} else if (targetAction instanceof TemplateImpl) {
			if (((TemplateImpl) targetAction).isScriptCalled(this, (Template) targetAction, new HashSet<TemplateImpl>())) {
				throw new CompileException("This action contains a circular call with: " + targetAction.getName());
			}
		}
	}

	protected IFile compileCode() throws CompileException {
		// Only a property whose own name is the filename property is refused for a line feed;
		// other properties and ordinary templates may span lines.
		if (isProperty() && (getSource().indexOf("\n") >= 0)) {
			String propertyName = MOFActionUtils.getPropertyName(getName());

			if (ScriptProperty.FILENAME.getValue().equals(propertyName)) {
				CompileException e = new CompileException(
						"A " + propertyName + " property must not contain any line feed (\\n)");
				// The error and FATAL status are recorded, and the manager is updated, before
				// throwing, so the failure stays visible after the exception.
				this.setLastMiaResolutionError(e);
				this.setStatus(FATAL);

				getManager().updateManagement(this);

				throw e;
			}
		}

		return super.compileCode();
	}

	public MOFAction copy(scriptor.generic.kernel.Package aPackage, Category aCategory, String name) {
		try {
			// The checked LmException is turned into an unchecked SecurityException, so copy keeps
			// a signature without checked exceptions.
			aPackage.getProject().getManager().getScriptor().getConnection().checkAccess("copy");
		} catch (LmException e) {
			throw new SecurityException(e.getMessage());
		}

		// The new template is added with this one as the third argument, and copyInto then
		// transfers the remaining state.
		Template script = aPackage.addTemplate(
				new ManageableAction.Declaration(aCategory, name, getParameters(), getReturnType()),
				getSource(), this);
		copyInto(script);
		return script;
	}

	public MOFAction mutate(String newType) {
		try {
			// mutate uses the same "copy" access check as copy; an unknown newType still passes
			// through the check before null is returned.
			getPackage().getProject().getManager().getScriptor().getConnection().checkAccess("copy");
		} catch (LmException e) {
			throw new SecurityException(e.getMessage());
		}

		if (newType.equals("Macro")) {
			// Each branch follows the same order. It creates the replacement under the name plus
			// "_mutation_" while this action still exists, transfers the content, removes this
			// action, and only then gives the replacement the original name through setSignature.
			IActionDeclaration declaration = new ManageableAction.Declaration(getCategory(), getName() + "_mutation_", //$NON-NLS-1$ //$NON-NLS-2$
					getParameters(), getReturnType());
			Macro macro = getPackage().addMacro(declaration, getSource());
			mutateInto(macro);
			remove();
			macro
					.setSignature(getName(), getParameters(), getReturnType());

			return macro;
		} else if (newType.equals("MacroService")) {
			IActionDeclaration declaration = new ManageableAction.Declaration(getCategory(),
					getName() + "_mutation_", getParameters(), //$NON-NLS-1$
					getReturnType());
			MacroService service = getPackage().addService(
					declaration, getSource(), getMetaObjectFacade());
			mutateInto(service);
			remove();
			service.setSignature(getName(), getParameters(),
					getReturnType());

			return service;
		} else if (newType.equals("FileTemplate")) {
			IActionDeclaration declaration = new ManageableAction.Declaration(getCategory(),
					getName() + "_mutation_", getParameters(), //$NON-NLS-1$
					getReturnType());
			FileTemplate fileTemplate = getPackage().addFileTemplate(
					declaration, getSource());
			mutateInto(fileTemplate);
			remove();
			fileTemplate.setSignature(getName(), getParameters(),
					getReturnType());

			return fileTemplate;
		} else {
			return null;
		}
	}

	/**
	 * Properties do not survive as separate actions here. Precondition source is prepended and
	 * post-action or post-write-action source is appended, each joined by a blank line. Every
	 * property is cast to Property, so each must implement that interface.
	 */
	private void mutateInto(Macro macro) {
		macro.setUseSingleEvaluation(this.getUseSingleEvaluation());
		macro.setDocumentation(this.getDocumentation());

		String property;
		Property p;
		for (Iterator i = getPropertyNames().iterator(); i.hasNext();) {
			property = (String) i.next();

			// Properties that are themselves TemplateImpl answer false to all four checks below,
			// so their text is not merged.
			p = (Property) getProperty(property);
			if (p.isPrecondition()) {
				macro.setSource(((MOFAction) p).getSource() + "\n\n"
						+ macro.getSource());
			}
			if (p.isPostAction() || p.isPostWriteAction()) {
				macro.setSource(macro.getSource() + "\n\n"
						+ ((MOFAction) p).getSource());
			}
		}
	}

	/**
	 * Single evaluation is forced off, and every property is recreated on the file template under
	 * the same name with the same source text.
	 */
	private void mutateInto(FileTemplate fileTemplate) {
		fileTemplate.setUseSingleEvaluation(false);
		fileTemplate.setDocumentation(this.getDocumentation());

		String property;
		MOFAction p;
		for (Iterator i = getPropertyNames().iterator(); i.hasNext();) {
			property = (String) i.next();
			p = getProperty(property);
			((FileTemplateImpl) fileTemplate).newProperty(property, p.getSource());
		}
	}

	/**
	 * @see scriptor.generic.kernel.Template#getBeginTag()
	 */
	public Template getBeginTag() {
		return (Template) getProperty(ScriptProperty.BEGIN_TAG.getValue());
	}

	/**
	 * @return Returns the endSeparator.
	 */
	public static String getEndSeparator() {
		return endSeparator;
	}

	/**
	 * @see scriptor.generic.kernel.Template#getEndTag()
	 */
	public Template getEndTag() {
		return (Template) getProperty(ScriptProperty.END_TAG.getValue());
	}

	/**
	 * @see scriptor.generic.kernel.Macro#getPreCondition()
	 */
	public MacroCondition getPreCondition() {
		return (MacroCondition) getProperty(ScriptProperty.PRECONDITION.getValue());
	}

	/**
	 * @see scriptor.generic.kernel.Macro#getPostAction()
	 */
	public MacroPostaction getPostAction() {
		return (MacroPostaction) getProperty(ScriptProperty.POSTACTION.getValue());
	}

	/**
	 * @return Returns the startSeparator.
	 */
	public static String getStartSeparator() {
		return startSeparator;
	}

	/**
	 * @see scriptor.generic.kernel.Template#hasPreCondition()
	 */
	public boolean hasPreCondition() {
		return hasPropertyNamed(ScriptProperty.PRECONDITION.getValue());
	}

	/**
	 * @see scriptor.generic.kernel.Macro#hasPostAction()
	 */
	public boolean hasPostAction() {
		return hasPropertyNamed(ScriptProperty.POSTACTION.getValue());
	}

	/**
	 * @see scriptor.generic.kernel.Template#hasTags()
	 */
	public boolean hasTags() {
		// Both tags are required; a template with only one of them has no tags.
		return hasPropertyNamed(ScriptProperty.BEGIN_TAG.getValue())
				&& hasPropertyNamed(ScriptProperty.END_TAG.getValue());
	}

	/**
	 * @see scriptor.generic.kernel.Template#isFileTemplate()
	 */
	public boolean isFileTemplate() {
		// A template counts as a file template solely because a filename property is present.
		return hasPropertyNamed(ScriptProperty.FILENAME.getValue());
	}

	/**
	 * @see scriptor.generic.kernel.Template#isBeginTag()
	 */
	public boolean isBeginTag() {
		// Identity comparison: only the exact action stored as the owner's begin tag qualifies,
		// and the owner is assumed to be a Template.
		if (isProperty() && (getOwner() != null)
				&& ((Template) getOwner()).hasTags()) {
			if (((Template) getOwner()).getBeginTag() == this) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @see scriptor.generic.kernel.Template#isEndTag()
	 */
	public boolean isEndTag() {
		if (isProperty() && (getOwner() != null)
				&& ((Template) getOwner()).hasTags()) {
			if (((Template) getOwner()).getEndTag() == this) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @see scriptor.generic.kernel.Template#isFilename()
	 */
	public boolean isFilename() {
		// Unlike isBeginTag there is no identity check: any property whose owner is a file
		// template answers true.
		if (isProperty() && (getOwner() != null)
				&& ((Template) getOwner()).isFileTemplate()) {
			return true;
		}
		return false;
	}

	/**
	 * @see scriptor.generic.kernel.Property#isPrecondition()
	 */
	public boolean isPrecondition() {
		// A template is never a precondition, pre-action, post-action or post-write-action
		// property; those roles belong to other action kinds.
		return false;
	}

	/**
	 * @see scriptor.generic.kernel.Property#isPreAction()
	 */
	public boolean isPreAction() {
		return false;
	}

	/**
	 * @see scriptor.generic.kernel.Property#isPostAction()
	 */
	public boolean isPostAction() {
		return false;
	}

	/**
	 * @see scriptor.generic.kernel.Property#isPostWriteAction()
	 */
	public boolean isPostWriteAction() {
		return false;
	}

	protected boolean isFullyResolvable() {
		return true;
	}

	/**
	 * Returns <code>true</code> if aScript is called by a template called by this script (other than
	 * fromScript), directly or through its own calls.
	 * 
	 * @param aScript
	 * @param fromScript
	 * @param testedScripts the templates already searched
	 * @return boolean
	 */
	private boolean isScriptCalled(Template aScript, Template fromScript, Set<TemplateImpl> testedScripts) {
		// Calls equal to fromScript are passed over, as are calls that are not TemplateImpl. Each
		// remaining template call is followed once, until one of them leads to aScript.
		for (Iterator i = getCalls().iterator(); i.hasNext();) {
			MOFAction currentAction = (MOFAction) i.next();

			if (currentAction == fromScript) {
				continue;
			}

			if (currentAction instanceof TemplateImpl) {
				// testedScripts.add returns false for a template already visited, which
				// short-circuits the recursion. A cycle that does not contain aScript therefore
				// cannot loop forever.
				if (currentAction == aScript || (testedScripts.add((TemplateImpl) currentAction)
						&& ((TemplateImpl) currentAction).isScriptCalled(aScript, fromScript, testedScripts))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the begin and end markers of the given rank, or <code>null</code> when there are no more.
	 */
	public String[] iterateOnMarkers(int indice) {
		// Callers loop while this returns non-null, so with this implementation every scan makes a
		// single pass using the current separators.
		if (indice == 0) {
			return new String[] { getStartSeparator(), getEndSeparator() };
		}
		return null;
	}

	/**
	 * Parses the source of this Script in order to fill calls and references maps.
	 * 
	 * @throws CompileException
	 */
	protected void parseSource(String source) throws CompileException {

		// The markers are fetched twice per pass, once for the loop test and once for use, so
		// iterateOnMarkers must return the same pair for the same rank.
		for (int indice = 0; iterateOnMarkers(indice) != null; indice++) {
			String[] markers = iterateOnMarkers(indice);
			String currentBeginMarker = markers[0];
			String currentEndMarker = markers[1];

			int index = 0;
			int currentIndex = 0;
			int endActionIndex = 0;

			// search opening separator
			while ((index = source.indexOf(currentBeginMarker, index)) != -1) {
				currentIndex = index + currentBeginMarker.length();
				// The end marker is searched from just after the begin marker, so nested begin
				// markers are not matched: "[[a[[b]]" yields the single expression "a[[b".
				endActionIndex = source.indexOf(currentEndMarker, currentIndex);

				if (endActionIndex == -1) {
					// Example: for "a[[x]]b[[y" the first expression "x" at offset 3 is split,
					// scanning resumes at 6, and the second begin marker has no end, so
					// dependencies are cleared and the error is thrown.
					int lineNumber = Utils.getLineNumber(source, index);
					CompileException error = new CompileException(currentEndMarker + " missing (at line " + lineNumber + ").");
					error.setLineNumber(lineNumber);
					setLastMiaResolutionError(error);
					clearDependencies();

					throw error;
				} else {
					// call splitCallExpression() in order to register properties calls
					splitCallExpression(source.substring(currentIndex, endActionIndex), currentIndex,
							currentBeginMarker, currentEndMarker);
				}
				index = endActionIndex + currentEndMarker.length();
			}
		}
	}

	private Template newScriptProperty(String propertyName, String text) {
		// A template property gets a name qualified by this template's name, no parameters and a
		// STRING return type, and is added with this template as its owner.
		Template action = getPackage().addTemplate(
				new ManageableAction.Declaration(getCategory(),
						MOFActionUtils.getPropertyQualifiedName(getName(),
								propertyName), new ManageableAction.Parameter[0],
						TypeKind.PrimitiveType.STRING), text, this);
		return action;
	}

	/**
	 * @see scriptor.generic.kernel.Template#newBeginTag(java.lang.String)
	 */
	public Template newBeginTag(String text) {
		Template action = newScriptProperty(ScriptProperty.BEGIN_TAG.getValue(), text);
		this.setBeginTag(action);
		return action;
	}

	/**
	 * @see scriptor.generic.kernel.Template#newEndTag(java.lang.String)
	 */
	public Template newEndTag(String text) {
		Template action = newScriptProperty(ScriptProperty.END_TAG.getValue(), text);
		this.setEndTag(action);
		return action;
	}

	/**
	 * @see scriptor.generic.kernel.Template#newFilename(java.lang.String)
	 */
	public Template newFilename(String text) {
		Template action = newScriptProperty(ScriptProperty.FILENAME.getValue(), text);
		this.setFilename(action);
		return action;
	}

	/**
	 * @see scriptor.generic.kernel.Macro.newPrecondition(String)
	 */
	public MacroCondition newPrecondition(String text) {
		// A precondition takes this template's parameters and returns BOOLEAN, so it is evaluated
		// with the same arguments as the body.
		IActionDeclaration declaration = new ManageableAction.Declaration(getCategory(),
				MOFActionUtils.getPropertyQualifiedName(getName(), ScriptProperty.PRECONDITION.getValue()),
				getParameters(), TypeKind.PrimitiveType.BOOLEAN);
		MacroCondition action = getPackage().addPrecondition(declaration, text, this);
		setPrecondition(action);
		return action;
	}

	/**
	 * @see scriptor.generic.kernel.Macro.newPostaction(String)
	 */
	public MacroPostaction newPostaction(String text) {
		// The post-action also takes the template's parameters but returns VOID; its effect comes
		// from changing evaluatedTemplateBody.
		IActionDeclaration declaration = new ManageableAction.Declaration(getCategory(),
				MOFActionUtils.getPropertyQualifiedName(getName(), ScriptProperty.POSTACTION.getValue()),
				getParameters(), TypeKind.VoidType.VOID);
		MacroPostaction action = getPackage().addPostaction(declaration, text);
		setPostaction(action);
		return action;
	}

	/**
	 * @see scriptor.generic.kernel.internal.MOFActionImpl#newProperty(java.lang.String, java.lang.String)
	 */
	protected MOFAction newProperty(String propertyName, String text) {
		// The inherited factory is tried first. Only when it returns null does this dispatch on
		// the known property names, and an unknown name still yields null.
		MOFAction action = super.newProperty(propertyName, text);
		if (action == null) {
			if (propertyName.equals(ScriptProperty.BEGIN_TAG.getValue())) {
				action = newBeginTag(text);
			} else if (propertyName.equals(ScriptProperty.END_TAG.getValue())) {
				action = newEndTag(text);
			} else if (propertyName.equals(ScriptProperty.FILENAME.getValue())) {
				action = newFilename(text);
			} else if (propertyName.equals(ScriptProperty.PRECONDITION.getValue())) {
				action = newPrecondition(text);
			} else if (propertyName.equals(ScriptProperty.PREACTION.getValue())) {
				action = newPreAction(text);
			} else if (propertyName.equals(ScriptProperty.POSTACTION.getValue())) {
				action = newPostaction(text);
			}
		}

		return action;
	}

	/**
	 * @see scriptor.generic.kernel.PackageElement#isPotentialInvokerOf(scriptor.generic.kernel.PackageElement)
	 */
	public boolean isPotentialInvokerOf(PackageElement packageElement) {
		if (packageElement instanceof MOFAction) {
			MOFAction action = (MOFAction) packageElement;
			String actionName = action.getName();
			ManageableAction.Signature actionSignature = action.getSignature();

			int index = 0;
			int currentIndex = 0;
			int endActionIndex = 0;
			String source = getSource();

			// Purely textual check on the current source. The first unclosed begin marker ends the
			// search with false, and an expression that fails to parse is skipped.
			for (int indice = 0; iterateOnMarkers(indice) != null; indice++) {
				String[] markers = iterateOnMarkers(indice);
				String currentBeginMarker = markers[0];
				String currentEndMarker = markers[1];
				index = 0;

				// search opening separator
				while ((index = source.indexOf(currentBeginMarker, index)) != -1) {
					currentIndex = index + currentBeginMarker.length();
					endActionIndex = source.indexOf(currentEndMarker, currentIndex);

					if (endActionIndex == -1) {
						return false;
					}

					String callExpression = source.substring(currentIndex, endActionIndex);
					try {
						TemplateElement element = TemplateParser.parse(this, callExpression);

						// Matches if the action's name appears as a string literal or its full
						// signature appears among the parsed calls.
						if (element.getStringLiterals().contains(actionName)
								|| element.getCallSignatures().contains(actionSignature)) {
							return true;
						}
					} catch (Throwable e) {}
					index = endActionIndex + currentEndMarker.length();
				}
			}
		} else {
			return false;
		}

		return false;
	}

	/**
	 * Merges call-signature names into the literal set, so a name found both ways appears once.
	 */
	public Set<String> getPotentialCalls() {
		List<ManageableAction.Signature> callSignatures = new ArrayList<>();
		Set<String> stringLiterals = new HashSet<>();
		getPotentialCalledObjects(callSignatures, stringLiterals);

		for (ManageableAction.Signature sig : callSignatures) {
			stringLiterals.add(sig.getName());
		}
		return stringLiterals;
	}

	/**
	 * Collects the call signatures and string literals found in the source call expressions.
	 */
	private void getPotentialCalledObjects(Collection callSignatures, Collection stringLiterals) {
		// Scanning stops at the first unclosed begin marker, keeping whatever was already
		// collected; parse failures are swallowed per expression.
		int index = 0;
		int currentIndex = 0;
		int endActionIndex = 0;
		String source = getSource();

		for (int indice = 0; iterateOnMarkers(indice) != null; indice++) {
			String[] markers = iterateOnMarkers(indice);
			String currentBeginMarker = markers[0];
			String currentEndMarker = markers[1];
			index = 0;

			// search opening separator
			while ((index = source.indexOf(currentBeginMarker, index)) != -1) {
				currentIndex = index + currentBeginMarker.length();
				endActionIndex = source.indexOf(currentEndMarker, currentIndex);

				if (endActionIndex == -1) {
					return;
				}

				String callExpression = source.substring(currentIndex, endActionIndex);
				try {
					TemplateElement element = TemplateParser.parse(this, callExpression);
					callSignatures.addAll(element.getCallSignatures());
					stringLiterals.addAll(element.getStringLiterals());
				} catch (Throwable e) {}
				index = endActionIndex + currentEndMarker.length();
			}
		}
	}

	/*
	 * returns the set of actions potentially called.
	 */
	public Collection getPotentialCalledObjects() {
		List callSignatures = new ArrayList();
		List stringLiterals = new ArrayList();
		getPotentialCalledObjects(callSignatures, stringLiterals);

		return getPotentialCalledActions(callSignatures, stringLiterals);
	}

	/**
	 * Resolves the given call signatures and string literals into the actions of the package container.
	 */
	private Set getPotentialCalledActions(List callSignatures, List stringLiterals) {
		// Returns an empty set at once when nothing was collected; otherwise it walks every action
		// in the package container.
		Set calledActions = new HashSet();
		Map<ManageableAction.Signature, MOFAction> currentCalledActionMap = new HashMap<>();
		Map<ManageableAction.Signature, MOFAction> otherCalledActionMap = new HashMap<>();
		Collection<MOFAction> allActions;

		if (!stringLiterals.isEmpty() || !callSignatures.isEmpty()) {
			allActions = getPackage().getAllActionsInContainer();
			MetaObjectFacade currentActionMetaObjectFacade = getMetaObjectFacade();
			// pre-register current calls
			for (Iterator it = callSignatures.iterator(); it.hasNext();) {
				ManageableAction.Signature sig = (ManageableAction.Signature) it.next();
				if (ManageableAction.Signature.CURRENT.equals(sig.getTarget())) {
					MOFAction property = getProperty(sig.getName());
					if (property != null) {
						currentCalledActionMap.put(sig, property);
					}
				}
			}

			for (MOFAction action : allActions) {
				// indexOf relies on Signature.equals, and only the first equal entry is used.
				int index = callSignatures.indexOf(action.getSignature());

				if (index > -1) {
					ManageableAction.Signature sig = (ManageableAction.Signature) callSignatures.get(index);

					if (ManageableAction.Signature.CURRENT.equals(sig.getTarget())) {
						MOFAction registeredAction = currentCalledActionMap.get(sig);
						if (registeredAction == null) {
							MetaObjectFacade actionMetaObjectFacade = action.getMetaObjectFacade();
							// A candidate is registered only if its meta object equals or is a
							// supertype of this template's meta object, that is, if it applies to
							// the current element.
							if (actionMetaObjectFacade.equalsOrIsSuperTypeOf(currentActionMetaObjectFacade)) {
								currentCalledActionMap.put(sig, action);
							}
						} else {
							MetaObjectFacade registeredActionMetaObjectFacade = registeredAction
									.getMetaObjectFacade();
							MetaObjectFacade actionMetaObjectFacade = action.getMetaObjectFacade();
							// A registered entry is replaced only by a candidate that is not a
							// supertype of it yet still applies to the current element. Example:
							// with an entry on supertype S and a candidate on subtype T of the
							// current type, T is not a supertype of S, so T wins as the more
							// specific definition.
							if (!actionMetaObjectFacade.equalsOrIsSuperTypeOf(registeredActionMetaObjectFacade)) {
								if (actionMetaObjectFacade.equalsOrIsSuperTypeOf(currentActionMetaObjectFacade)) {
									currentCalledActionMap.put(sig, action);
								}
							}
						}
					} else {
						MOFAction targetAction = findAction(sig.getTarget());
						// For other targets the target chain is resolved and the first action
						// whose meta object fits the target's result is kept; later matches are
						// ignored.
						if (Utils.isActionResultSubTypeOf(targetAction, action.getMetaObjectFacade())) {
							MOFAction registeredAction = otherCalledActionMap.get(sig);
							if (registeredAction == null) {
								registeredAction = action;
								otherCalledActionMap.put(sig, registeredAction);
							}
						}
					}
				} else {
					// Literals are checked only for actions whose signature matched no collected
					// call.
					if (stringLiterals.contains(action.getName())) {
						calledActions.add(action);
					}
				}
			}
		}

		calledActions.addAll(currentCalledActionMap.values());
		calledActions.addAll(otherCalledActionMap.values());
		return calledActions;
	}

	public Collection getPotentialCalledActionsAt(int sourceIndex) {
		String source = getSource();
		// The start separator must begin before the cursor, and its first end separator must lie
		// at or after it. Example: in "ab[[foo(x)]]" with cursor 5, start is 2 and end is 10, so
		// "foo(x)" is parsed. A missing end gives -1 and an empty set.
		int start = source.lastIndexOf(getStartSeparator(), sourceIndex - 1);
		int end = source.indexOf(getEndSeparator(), start);

		if ((start < 0) || (end < sourceIndex)) {
			return Collections.EMPTY_SET;
		}

		try {
			String callExpression = source.substring(start + getStartSeparator().length(), end);
			TemplateElement element = TemplateParser.parse(this, callExpression);
			if (element instanceof TemplateActionCall) {
				List signatures = new ArrayList();
				signatures.addAll(element.getCallSignatures());
				// Literals become name-only signatures and an empty literal list is passed, so
				// every candidate must match as a signature.
				for (Iterator i = element.getStringLiterals().iterator(); i.hasNext();) {
					signatures.add(new ManageableAction.Signature((String) i.next()));
				}
				return getPotentialCalledActions(signatures, Collections.EMPTY_LIST);
			} else {
				return Collections.EMPTY_SET;
			}
		} catch (Throwable e) {
			return Collections.EMPTY_SET;
		}
	}

	/**
	 * @see scriptor.generic.kernel.Template#setBeginTag(Template)
	 */
	public void setBeginTag(Template script) {
		this.setProperty(ScriptProperty.BEGIN_TAG.getValue(), script);
	}

	/**
	 * @see scriptor.generic.kernel.Template#setEndTag(Template)
	 */
	public void setEndTag(Template script) {
		this.setProperty(ScriptProperty.END_TAG.getValue(), script);
	}

	/**
	 * @see scriptor.generic.kernel.Template#setFilename(Template)
	 */
	public void setFilename(Template script) {
		this.setProperty(ScriptProperty.FILENAME.getValue(), script);
	}

	/**
	 * @see scriptor.generic.kernel.internal.MOFActionImpl#setProperty(java.lang.String, scriptor.generic.kernel.MOFAction)
	 */
	public void setProperty(String propertyName, MOFAction action) {
		super.setProperty(propertyName, action);
		// Any change to the filename property, including setting it to null, fires a "name" change
		// event with "" as the old value.
		if (propertyName.equals(ScriptProperty.FILENAME.getValue())) {
			firePropertyChanged("name", false, "", getName());
		}
	}

	/**
	 * @see scriptor.generic.kernel.Macro#setPrecondition(MacroCondition)
	 */
	public void setPrecondition(MacroCondition precondition) {
		this.setProperty(ScriptProperty.PRECONDITION.getValue(), precondition);
	}

	/**
	 * @see scriptor.generic.kernel.Macro#setPostaction(MacroPostaction)
	 */
	public void setPostaction(MacroPostaction postaction) {
		this.setProperty(ScriptProperty.POSTACTION.getValue(), postaction);
	}

	/**
	 * Static: the change affects every template. A null or empty argument leaves that separator
	 * unchanged, yet CompilationHelper still receives the raw arguments.
	 */
	public static void setSeparators(String aStartSeparator, String anEndSeparator) {
		if ((aStartSeparator != null) && (aStartSeparator.length() > 0)) {
			startSeparator = aStartSeparator;
		}
		if ((anEndSeparator != null) && (anEndSeparator.length() > 0)) {	
			endSeparator = anEndSeparator;
		}
		CompilationHelper.setTemplateDelimiters(aStartSeparator, anEndSeparator);
	}

	/**
	 * Always throws, after recording the error as the last resolution error.
	 */
	private void reportUnknowReferencedAction(ManageableAction.Signature signature, int lineNumber) throws CompileException {
		CompileException error = new CompileException(MessageFormat.format(
				"Unknown referenced action (at line {0}): {1}",
				Integer.valueOf(lineNumber), signature));
		error.setLineNumber(lineNumber);
		setLastMiaResolutionError(error);

		throw error;
	}

	private MOFAction findAction(ManageableAction.Signature signature) {
		// Example: for signature c whose target is b, whose target is a, the loop builds the path
		// [a, b, c], and a is resolved first.
		LinkedList<ManageableAction.Signature> path = new LinkedList<>();
		ManageableAction.Signature targetSig = signature;
		MOFAction targetAction = null;

		// Registers targets path in REVERSE order.
		while (targetSig != null) {
			path.addFirst(targetSig);
			targetSig = targetSig.getTarget();
		}

		if (!path.isEmpty()) {
			targetSig = path.removeFirst();
			// The root is looked up on this template's meta object, first by exact signature and
			// then by name.
			targetAction = getMetaObjectFacade().getAction(targetSig);
			if (targetAction == null) {
				targetAction = getMetaObjectFacade().getActionNamed(targetSig);
			}

			while ((targetAction != null) && !path.isEmpty()) {
				MOFAction parent = targetAction;
				targetSig = path.removeFirst();
				// Only a MacroService parent lets the chain go on, through the meta object of its
				// return type; any other parent ends the lookup with null. A null signature yields
				// an empty path and a null result.
				if (parent instanceof MacroService) {
					targetAction = ((MacroService) parent).getReturnMeta().getAction(targetSig);
					if (targetAction == null) {
						targetAction = ((MacroService) parent).getReturnMeta().getActionNamed(targetSig);
					}
				} else {
					targetAction = null;
				}
			}
		}

		return targetAction;
	}

	protected void splitCallExpression(String callExpression, int index, String beginMarker, String endMarker)
			throws CompileException {

		// Without a meta object nothing is checked or registered, so parseSource then succeeds
		// silently.
		if (getMetaObjectFacade() == null) {
			return;
		}

		try {
			TemplateElement element = TemplateParser.parse(this, callExpression);
			Collection<?> callSignatures = element.getCallSignatures();

			for (Iterator<?> i = callSignatures.iterator(); i.hasNext();) {
				ManageableAction.Signature signature = (ManageableAction.Signature) i.next();

				if (Strings.isEmpty(signature.getName())) {
					continue;
				} else if (ManageableAction.Signature.CURRENT.equals(signature.getTarget()) && !signature.isDelegated()) {
					if (hasPropertyNamed(signature.getName())) {
						splitPropertyCallExpression(signature, index);
					} else {
						if (getManager().isResolutionRequired()) {
							MOFAction targetAction = getMetaObjectFacade().getActionNamed(signature);
							if (targetAction == null) {
								reportUnknowReferencedAction(signature, Utils.getLineNumber(getSource(), index));
							}
							registerCall(targetAction);
						}
						// The reference is recorded even when resolution is not required, whereas
						// the call itself is registered only when it is.
						registerCallReference(signature.getName(), index);
					}
				} else {
					// When the target chain cannot be resolved, the name is accepted if it is a
					// property or if the package can reach some matching action; no call is
					// registered in that case.
					MOFAction targetAction = findAction(signature.getTarget());
					if (targetAction == null) {
						String actionName = signature.getName();
						if (!Strings.isEmpty(actionName)) {
							if (hasPropertyNamed(actionName)) {
								splitPropertyCallExpression(signature, index);
							} else if (!getPackage().canAccessOneActionMatching(signature)) {
								reportUnknowReferencedAction(signature, Utils.getLineNumber(getSource(), index));
							}
						}
					} else {
						MOFAction action = null;

						// Lookup order: the service's return meta object, then the meta object of
						// a metamodel return type, then the target's own meta object; the first
						// hit wins.
						if (targetAction instanceof MacroService) {
							action = ((MacroService) targetAction).getReturnMeta().getActionNamed(
									signature);
						}

						if ((action == null) && targetAction.getReturnType().isMetaModelType()) {
							try {
								MetaObjectFacade targetMeta = getMMScriptsManager().getMetaObjectFacade(
										targetAction.getReturnType().getTypeName());
								action = targetMeta.getActionNamed(signature);
							} catch (NoSuchMetaObjectException e) {
								// could not get action.
							}
						}

						if (action == null) {
							action = targetAction.getMetaObjectFacade().getActionNamed(
									signature);
						}

						if (action == null) {
							reportUnknowReferencedAction(signature, Utils.getLineNumber(getSource(), index));
						} else {
							if (getManager().isResolutionRequired()) {
								registerCall(action);
								registerCallReference(signature.getName(), index);
							}
						}
					}
				}
			}
		} catch (ParseException e) {
			// Parse errors are turned into CompileException and recorded, so callers only handle
			// compile errors.
			CompileException ce = new CompileException(e.getMessage());
			setLastMiaResolutionError(ce);

			throw ce;
		}
	}

	private void splitPropertyCallExpression(ManageableAction.Signature signature, int index) throws CompileException {
		MOFAction property = getProperty(signature.getName());

		// The argument count must equal the property's parameter count. Example: a property with
		// one parameter called with none raises the missing-parameters error.
		if (signature.getParametersCount() != property.getParameters().length) {
			int lineNumber = Utils.getLineNumber(getSource(), index);
			CompileException error = new CompileException(MessageFormat.format(
					"Missing parameters (at line {0}) in call of {1}",
					Integer.valueOf(lineNumber), property.getTextualShortSignature()));
			error.setLineNumber(lineNumber);
			setLastMiaResolutionError(error);

			throw error;
		}

		if (getManager().isResolutionRequired()) {
			registerCall(property);
		}
	}

	/**
	 * Linear search returning the first parameter with that name, or null when none matches.
	 */
	public ManageableAction.Parameter findParameter(String name) {
		ManageableAction.Parameter[] allParameters = getParameters();
		for (int i = 0; i < allParameters.length; i++) {
			if (allParameters[i].getName().equals(name)) {
				return allParameters[i];
			}
		}
		return null;
	}

	public String type() {
		return "Script";
	}

	public String propertyType() {
		// isFilename is checked first, so any property of a file template, tags included, reports
		// the filename type. Null is returned for anything not matched.
		if (this.isFilename()) {
			return ScriptProperty.FILENAME.getValue();
		}
		if (this.isBeginTag()) {
			return ScriptProperty.BEGIN_TAG.getValue();
		}
		if (this.isEndTag()) {
			return ScriptProperty.END_TAG.getValue();
		}
		return null;
	}

	/**
	 * @see scriptor.generic.kernel.Macro#getPreAction()
	 */
	public MacroPreAction getPreAction() {
		return (MacroPreAction) getProperty(ScriptProperty.PREACTION.getValue());
	}

	/**
	 * @see scriptor.generic.kernel.Macro#hasPreAction()
	 */
	public boolean hasPreAction() {
		return hasPropertyNamed(ScriptProperty.PREACTION.getValue());
	}

	/**
	 * @see scriptor.generic.kernel.Macro.newPreAction(String)
	 */
	public MacroPreAction newPreAction(String text) {
		IActionDeclaration declaration = new ManageableAction.Declaration(getCategory(),
				MOFActionUtils.getPropertyQualifiedName(getName(), ScriptProperty.PREACTION.getValue()),
				getParameters(), TypeKind.VoidType.VOID);
		MacroPreAction action = getPackage().addPreAction(declaration, text);
		setPreAction(action);
		return action;
	}

	/**
	 * @see scriptor.generic.kernel.Macro#setPreAction(MacroPreAction)
	 */
	public void setPreAction(MacroPreAction preAction) {
		this.setProperty(ScriptProperty.PREACTION.getValue(), preAction);
	}

	public boolean isRegistrable() {
		return true;
	}

	/**
	 * @see scriptor.generic.kernel.Macro#removePrecondition()
	 */
	public void removePrecondition() {
		setPrecondition(null);
	}

	/**
	 * @see scriptor.generic.kernel.Macro#removePreaction()
	 */
	public void removePreaction() {
		setPreAction(null);
	}

	/**
	 * @see scriptor.generic.kernel.Macro#removePostaction()
	 */
	public void removePostaction() {
		setPostaction(null);
	}

	public String getPropertyActionName(String propertyName) {
		// The property must exist, since its name is read directly.
		return getProperty(propertyName).getName();
	}

	/**
	 * @see scriptor.generic.kernel.Macro#hasParameterNamed(String)
	 */
	public boolean hasParameterNamed(String parameterName) {
		// Asks the compiled code object rather than searching getParameters.
		if (getCode().getParameter(parameterName) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Reparses the whole source on each call and compares signatures only; literals are ignored,
	 * and a null signature gives false.
	 */
	public boolean isSignatureDirectlyCalled(ManageableAction.Signature signature) {
		boolean result = false;
		if (signature != null) {
			List<ManageableAction.Signature> signatures = new ArrayList<>();
			List<String> literals = new ArrayList<>();
			getPotentialCalledObjects(signatures, literals);
			result = signatures.contains(signature);
		}
		return (result);
	}

	/**
	 * @see scriptor.generic.kernel.internal.MOFActionImpl#isActionCalled(scriptor.generic.kernel.MOFAction)
	 */
	protected boolean isActionCalled(MOFAction anAction) {
		// True if the signature appears textually in the source or the inherited check finds the
		// action.
		if (isSignatureDirectlyCalled((anAction).getSignature()) || super.isActionCalled(anAction)) {
			return true;
		}
		return false;
	}

	/**
	 * It is used to resolve this script's calls (i.e. determine which actions in project this script may call). It is
	 * assumed that the actions accessible in this package has already been resolved (i.e. isMiaResolved() == true).
	 */
	protected void resolveCalls() {
		MetaObjectFacade meta = getMetaObjectFacade();
		if (meta != null) {
			// Bits 0x21 of the status are cleared before reparsing and call checking; nothing
			// happens without a meta object.
			setStatus(getStatus() & (~0x21));
			parseAndCheckInvocations();
		}
	}

}
