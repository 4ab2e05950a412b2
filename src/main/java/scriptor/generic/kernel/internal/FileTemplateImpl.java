/*
 * Represents a template whose output is written to a file. Besides the template body, it holds a
 * filename template, an optional post-write action, a file encoding and a visibility. During
 * evaluation the filename is computed first through beforeEvaluateBody and cached, and the body
 * result is then handed to the post-write action context when one exists. Both copy and mutate
 * check the connection's "copy" access before creating anything and use copyInto to carry state
 * across. mutate also turns the template into a plain script and removes this one. The filename
 * and the post-write action are read and written through the inherited property accessors, keyed
 * by ScriptProperty values.
 */
package scriptor.generic.kernel.internal;

import com.mia.itmf.lm.core.LmException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MOFActionUtils;
import scriptor.generic.kernel.MacroPostWriteAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.ScriptProperty;
import scriptor.generic.kernel.Template;
import scriptor.generic.kernel.TypeKind;

public class FileTemplateImpl extends TemplateImpl implements FileTemplate {


	/*
	 * attributes
	 */

	private VisibilityKind visibility;

	/**
	 * Filename computed by the last beforeEvaluateBody call; it stays null until an evaluation has
	 * run and is overwritten by each later one.
	 */
	private String filenameEvaluationResult;

	private String fileEncoding;

	/*
	 * constructors
	 */

	FileTemplateImpl(PackageImpl _package, IActionDeclaration declaration, String source) throws DuplicateNameException {
		super(_package, declaration, source);

		setVisibility(VisibilityKind.PRIVATE);
	}

	/*
	 * accessors
	 */

	@Override
	public String getFileEncoding(){
		return fileEncoding;
	}

	@Override
	public void setFileEncoding(String fileEncoding) {

		// Returns early when the value is unchanged (equal strings, or both null), so the
		// modification date moves only on a real change; for example, setting "UTF-8" twice
		// updates it once, and going from null to "UTF-8" updates it.
		if ((this.fileEncoding != null) && (fileEncoding!= null) && this.fileEncoding.equals(fileEncoding))
			return;
		if ((this.fileEncoding == null) && (fileEncoding == null))  return;

		this.fileEncoding = fileEncoding;
		updateModificationDate();
	}

	public String getKind() {
		return "File Template";
	}

	public String getKinds() {
		return "File Templates";
	}

	public MOFAction mutate(String newType) {

		try {
			// FIXME : make independent of the type

			getPackage().getProject().getManager().getScriptor().getConnection().checkAccess("copy");
		} catch (LmException e) {
			throw new SecurityException(e.getMessage());
		}

		// Only "Script" is handled here. The copy is first declared under the name plus
		// "_mutation_", so its name differs from this template's while both are in the package,
		// and it gets the original name back only after this template has been removed; any other
		// type goes to the superclass.
		if (newType.equals("Script")) {
			IActionDeclaration declaration = new ManageableAction.Declaration(getCategory(),
					getName()+"_mutation_",getParameters(),getReturnType());

			Template script = getPackage().addTemplate(declaration,getSource());

			copyInto(script);


			// neutralize properties
			script.setProperty(ScriptProperty.POSTWRITEACTION.getValue(),null);
			script.setProperty(ScriptProperty.FILENAME.getValue(),null);

			this.remove();
			// change the name

			script.setSignature(getName(),
					getParameters(),
					getReturnType());

			return script;
		} else {
			return super.mutate(newType);
		}
	}

	@Override
	public String type() {
		return "FileTemplate";
	}

	@Override
	public Template getFilename() {
		return (Template) getProperty(ScriptProperty.FILENAME.getValue());
	}

	@Override
	protected void beforeEvaluateBody(BasicEvaluationManager evaluationManager, EObject eObject, Collection _parameters) {
		// Runs before the body, so the filename is already known while the body is generated, and
		// stores it for getFilenameEvaluationResult.
		filenameEvaluationResult = evaluateFilename(evaluationManager,eObject,_parameters);
	}

	@Override
	public String evaluateFilename(BasicEvaluationManager aManager, EObject eObject, Collection parameters) {

		// Evaluates the filename template against the same object and parameters as the body, and
		// expects a String result.
		return (String) aManager.evaluateAction(getFilename(),eObject,parameters);
	}

	@Override
	public MacroPostWriteAction getPostWriteAction() {
		MacroPostWriteActionImpl macroPostWriteAction = (MacroPostWriteActionImpl) getProperty(ScriptProperty.POSTWRITEACTION.getValue());
		return macroPostWriteAction;
	}

	@Override
	public boolean hasPostWriteAction() {
		return hasPropertyNamed(ScriptProperty.POSTWRITEACTION.getValue());
	}

	@Override
	public MacroPostWriteAction newPostWriteAction(String text) {
		// The post-write action gets a qualified name built from this template's name and the
		// property name, the same parameters as this template and a void return type; it is added
		// to the package and then attached as this template's property.
		IActionDeclaration declaration = new ManageableAction.Declaration(getCategory(),
				MOFActionUtils.getPropertyQualifiedName(getName(), ScriptProperty.POSTWRITEACTION.getValue()), getParameters(), TypeKind.VoidType.VOID);

		MacroPostWriteAction action =  getPackage().addPostWriteAction(declaration,text);
		setPostWriteAction(action);
		return action;
	}

	@Override
	public void setPostWriteAction(MacroPostWriteAction postWriteAction) {
		setProperty(ScriptProperty.POSTWRITEACTION.getValue(),postWriteAction);
	}


	@Override
	protected Object basicInternalApplyOn(EObject eObject, Collection _parameters, GenerationManager _generationManager) {
		Object result = super.basicInternalApplyOn(eObject, _parameters, _generationManager);

		// The cast expects the superclass to return the body as a String whenever a post-write
		// action exists.
		if (hasPostWriteAction()) {
			// give the generated code to the post write action context, even if it's unchanged
			setEvaluatedTemplateBody((String) result);
		}

		return result;
	}

	@Override
	protected MOFAction newProperty(String propertyName, String text) {
		MOFAction action = super.newProperty(propertyName, text);

		// Reached only when the superclass created no action for the name; the post-write action
		// is the one extra property handled, so other unknown names still yield null.
		if (action == null) {

			if (propertyName.equals(ScriptProperty.POSTWRITEACTION.getValue())) {
				action = newPostWriteAction(text);
			}

		}


		return action;
	}


	public String getFilenameEvaluationResult() {

		return filenameEvaluationResult;

	}


	public VisibilityKind getVisibility() {
		// An unset visibility reads as PRIVATE, the same default the constructor sets.
		if (visibility == null) return VisibilityKind.PRIVATE;
		return visibility;
	}

	public void setVisibility(VisibilityKind visibility) {
		this.visibility = visibility;
	}

	@Override
	public MetaObjectFacade getApplicableType() {

		return getMetaObjectFacade();
	}

	/**
	 * Ignores its argument, because the applicable type is always the template's meta object
	 * facade, as getApplicableType shows.
	 */
	@Override
	public void setApplicableType(MetaObjectFacade applicableType) {}

	public boolean evaluatePrecondition(BasicEvaluationManager evaluationManager,
			EObject eObject, Collection _parameters) {
		boolean result = super.evaluatePrecondition(evaluationManager,eObject,_parameters);

		return result;
	}

	@Override
	public void removePostaction() {
		setPostaction(null);
	}

	@Override
	public void removePreaction() {
		setPreAction(null);

	}

	@Override
	public void removePrecondition() {
		setPrecondition(null);

	}



	@Override
	public boolean equals(Object obj) {

		if (obj instanceof FileTemplate) {

			FileTemplate ft = (FileTemplate) obj;

			// Two file templates are equal when their meta object facades and names are equal,
			// whatever their other state; the argument may be any FileTemplate implementation.
			if ((this.getMetaObjectFacade().equals(ft.getMetaObjectFacade())) && (this.getName().equals(ft.getName())))
				return true;
		}

		return false;

	}

	@Override
	public MOFAction copy(scriptor.generic.kernel.Package aPackage,Category aCategory,String name) {

		try {
			// FIXME : make independent of the type

			aPackage.getProject().getManager().getScriptor().getConnection().checkAccess("copy");
		} catch (LmException e) {
			throw new SecurityException(e.getMessage());
		}

		// The copy is created in the target package and category under the given name, with this
		// template's parameters, return type and source, and then receives the remaining state
		// through copyInto.
		FileTemplate script = aPackage.addFileTemplate(new ManageableAction.Declaration(aCategory,name, getParameters(), getReturnType()),getSource());
		copyInto(script);

		return script;
	}

	@Override
	protected void copyInto(MOFAction copiedAction) {
		super.copyInto(copiedAction);

		// Visibility and encoding are copied only when the target is itself a file template;
		// mutate passes a Template, which receives them only if it is one.
		if (copiedAction instanceof FileTemplate) {
			FileTemplate ft = (FileTemplate) copiedAction;
			ft.setVisibility(this.getVisibility());
			ft.setFileEncoding(this.getFileEncoding());
		}
	}


	@Override
	public List<Scenario> getPublicCallingScenarios() {
		List<Scenario> result = new ArrayList<Scenario>();

		// Only scenario invokers count. Each public one is added, then the list returned by that
		// scenario's getPublicCallingScenarios is appended whether or not the scenario itself is
		// public; the result is not deduplicated.
		for (PackageElement element : getPotentialInvokers()) {
			if (element instanceof Scenario) {
				Scenario publicScenario = (Scenario) element;
				if (publicScenario.isPublic()) {

					result.add(publicScenario);
				}
				result.addAll(publicScenario.getPublicCallingScenarios());
			}
		}

		return result;
	}


	@Override
	public boolean isPublic() {
		return getVisibility().isPublic();
	}

}
