/*
 * Implements the shared behaviour of a script action bound to a meta-object facade: signature
 * text, source search, call-graph analysis and lookups along the facade's type hierarchy. The
 * facade held in metaObject leads to the scripts manager, action manager and scriptor, while
 * getPackage() leads to resolving, project and synonym data. Call analysis walks getCalls()
 * depth-first with a visited set, and getDepth relies on it to spot cycles. Hierarchy queries look
 * up getAction(getSignature()) on super- or subtype facades. Overriding links are kept two-way by
 * two setters that call each other until both sides agree.
 */
package scriptor.generic.kernel.internal;

import com.mia.common.Resolvable;
import com.mia.common.ResolveManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.emf.ecore.EObject;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.ActionManager;
import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MOFActionUtils;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingHandler;
import scriptor.generic.kernel.Property;

public abstract class AbstractMOFAction extends RootEntity implements MOFAction {
	
	/**
	 * Facade this action belongs to; set by the constructor and replaced only by basicSetCategory
	 * with a non-null category.
	 */
	private MetaObjectFacade metaObject;
	
	/**
	 * Action this one overrides; kept paired with that action's subAction by
	 * setOverriddenAction/setOverridingAction.
	 */
	private MOFAction superAction;
	
	private MOFAction subAction;
	
	/**
	 * Unsaved source text; a non-null value is what makes isModified() true.
	 */
	private String modifiedText;
	
	public static final String CURRENT_KEYWORD = "current";
	
	AbstractMOFAction(MetaObjectFacade metaObject) {
		super();
		this.metaObject = metaObject;
	}
		
	public boolean canBeExecuted() {
		if (getStatus() == VALID) {
			return true;
		}
		
		return false;
	}

	public boolean canBeResolved() {
		// Resolving first refreshes the status, so the VALID check below sees the current state
		// rather than a stale one.
		resolve();
		return canBeExecuted();
	}
	
	public ActionManager getManager() {
		return metaObject.getMMScriptsManager().getActionManager();
	}
	
	public final MetamodelScriptsManager getMMScriptsManager() {
		return metaObject.getMMScriptsManager();
	}
	
	public final MetaObjectFacade getMetaObjectFacade() {
		return metaObject;
	}

	void basicSetCategory(CategoryInternal category) {
		// A null category leaves the current facade in place rather than clearing it.
		if (category != null ) {
			this.metaObject = category.getMetaObject();
		}
	}
	
	public boolean isDependentOn(MetaObjectFacade metaObject) {
		
		// Compares by identity, so an equal but distinct facade instance does not count as a
		// dependency.
		if (this.metaObject == metaObject) { 
			return true;
		}
			
		return false;
	}
	
	
	public ResolveManager getResolveManager() {
		return getPackage().getResolveManager();
	}
	
	public boolean isLightweightResolvable() {
		return true;
	}
	
	public boolean isResolvable() {
		// Resolving needs all three: an action container in the package, a resolve manager, and a
		// manager able to check access; any one missing gives false.
		if ((getPackage().getActionContainer() == null) || (getResolveManager() == null) || (getResolveManager().canCheckAccess() == false))
			return false;
		
		return true;
	}


	public void setResolvable(boolean isResolvable) {
	}
	
	public Collection<PackageElement> getPotentialInvokers() {
		
		// A HashSet merges an element found both in the container and in a dependent project, and
		// gives no ordering of the result.
		Set<PackageElement> incomingPackageElements = new HashSet<PackageElement>();
		
		Collection<PackageElement> allPackageElements = getPackage().getAllPackageElementsInContainer();
		for (PackageElement packageElement : allPackageElements) {
			if (packageElement.isPotentialInvokerOf(this)) 		
				incomingPackageElements.add(packageElement);
		}
		
		// Besides the package's own container, each dependent project is loaded by name and its
		// top-level package elements are tested too; a name that loads to null is skipped.
		List<String> dependentProjects = getPackage().getProject().getDependentProjects();
		for (String dependentProjectName : dependentProjects) {
			Project dependentProject = getPackage().getProject().getManager().loadProject(dependentProjectName, ProjectLoadingHandler.NULL_HANDLER);
			if (dependentProject != null) {
				for (PackageElement packageElement : dependentProject.getPackageElements()) {
					if (packageElement.isPotentialInvokerOf(this)) 		
						incomingPackageElements.add(packageElement);
				}
			}
		}
		
		return incomingPackageElements;
	}
	
	public abstract boolean isPotentialInvokerOf(PackageElement packageElement);

	
	protected boolean isActionCalled(MOFAction anAction) {
		// The direct self-check is done here because the private walk never matches the action it
		// starts from.
		if (this == anAction) return true;
		return isActionCalled(anAction, this, new HashSet<MOFAction>(0));
	}
	
	/**
	 * Depth-first search over getCalls(): testedActions holds every callee already seen so each is
	 * expanded at most once, and fromAction (the starting action) is never matched or expanded, so
	 * a cycle back to the start ends that branch. Every callee must be an AbstractMOFAction or the
	 * cast throws ClassCastException.
	 */
	private boolean isActionCalled(MOFAction anAction, MOFAction fromAction, Set<MOFAction> testedActions) {

		for (Iterator<MOFAction> i = getCalls().iterator(); i.hasNext(); ) {
			AbstractMOFAction currentAction = (AbstractMOFAction) i.next();
			// A self-call or an already seen callee is only recorded, never walked again, which
			// keeps cyclic call graphs from recursing forever.
			if (this == currentAction ||
				testedActions.contains(currentAction)) {
				testedActions.add(currentAction);
			} else {
				testedActions.add(currentAction);
				if (currentAction != fromAction) {
					if (currentAction == anAction) {
						return true;
					} 
					if (currentAction.isActionCalled(anAction, fromAction, testedActions)) {
						return true;
					}
				}
			}
		}
		
		testedActions.add(this);

		return false;
	}
	
	protected abstract void registerInvoker(MOFAction invoker);
	
	protected abstract void unregisterInvoker(MOFAction invoker);
	
	public Collection<MOFAction> getSynonymObjects() {
		return getPackage().getSynonymObjects (getSignature());
	}
	
	public String getQualifiedName() {
		// Joins package name, facade and textual signature with backslashes, e.g.
		// "pkg\Facade\foo(int x)".
		return getPackage().getName() + "\\" + getMetaObjectFacade().toString() + "\\" + toString();
	}
	
	public String getKind() {
		return "Script";
	}
	
	public String getKinds() {
		return "Scripts";
	}
	
	public boolean isRemoved() {
		// An action without a package is treated as removed from its container.
		if (getPackage() == null) return true;
		return false;
	}
	
	public boolean isValidActionFor(EObject anObject) {		
		ManageableAction.Signature signature = getSignature();
		// Maps the object's extended EClass to its facade; a direct hit is any action with this
		// signature, while on the direct supertypes only this very action counts.
		MetaObjectFacade metaObject = getMMScriptsManager().getMetaObjectFacade((getPackage().getProject().getExtendedEClass(anObject)));
		if (metaObject.getAction(signature) != null) {
			return true;
		} else {
			for (Iterator<MetaObjectFacade> i = metaObject.getSuperTypes().iterator(); i.hasNext(); ) {
				MetaObjectFacade nextSuperTypeMetadata = i.next();
				if (nextSuperTypeMetadata.getAction(signature) == this) {
					return true;
				}
			}
		}		
		
		return false;
	}

	public Scriptor getScriptor() {
		return getMMScriptsManager().getScriptor();
	}

	/**
	 * Unlike getTextualShortSignature, the raw name is kept even for properties; types only, e.g.
	 * "foo(int, String)", and no parentheses when hasParameters() is false.
	 */
	public String getTextualShortSignatureWithInternalMarker() {
		StringBuffer signature = new StringBuffer();
		signature.append(getName());

		if (hasParameters()) {
			signature.append ("(");
			for (int i = 0; i < getParameters().length; ++i) {
				signature.append(getParameters()[i].getType());
				if (i != getParameters().length - 1 ) {
					signature.append(", ");
				}
			}
			signature.append (")");
		}
		
		return signature.toString();
	}
		
	public String getTextualShortSignature() {
		StringBuffer signature = new StringBuffer();
		String name = getName();
		// Properties show the name derived by MOFActionUtils.getPropertyName instead of the stored
		// name.
		if (this instanceof Property) {
			name = MOFActionUtils.getPropertyName(name);
		}
		
		signature.append(name);

		if (hasParameters()) {
			signature.append ("(");
			for (int i = 0; i < getParameters().length; ++i) {
				signature.append(getParameters()[i].getType());
				if (i != getParameters().length - 1 ) {
					signature.append(", ");
				}
			}
			signature.append (")");
		}
		
		return signature.toString();
	}
	
	public String getTextualSignature() {
		StringBuffer signature = new StringBuffer();
		String name = getName();
		// Properties are prefixed with the owner's name, and parentheses are always written, so a
		// parameterless action reads "foo()" and a two-parameter one "foo(int x, String y)".
		if (isProperty()) {
			name = getOwner().getName() + "." + MOFActionUtils.getPropertyName(name);
		}
		
		signature.append(name);

		signature.append ("(");
		if (hasParameters()) {
			for (int i = 0; i < getParameters().length; ++i) {
				signature.append(getParameters()[i].getType() + " ");
				signature.append(getParameters()[i].getName());
				if (i != getParameters().length - 1) {
					signature.append(", ");
				}
			}	
		}
		signature.append (")");	
		return signature.toString();
	}

	
	
	@Override
	public String toString() {
		// Because toString gives the textual signature, getQualifiedName and any printing of this
		// action show the full signature.
		return getTextualSignature();
	}

	public int[] whereInSourceIs(String textToFind, boolean wholeWord, boolean matchCase) {
		return Utils.find(getSource(), textToFind, wholeWord, matchCase);
	}

	/**
	 * Collects every match position; the next search starts at index plus the search text's
	 * length, so matches never overlap: "aa" in "aaaa" gives 0 and 2.
	 */
	private static int[] find(String source, String textToFind,	boolean wholeWord, boolean matchCase) {

		List<Integer> tmpIndexes = new ArrayList<Integer>();

		int index = findText(source, textToFind, wholeWord, matchCase, 0);
		while (index >= 0) {
			tmpIndexes.add(new Integer (index));

			index = findText(source, textToFind, wholeWord,	matchCase, index + textToFind.length());
		}

		int[] indexes = new int[tmpIndexes.size()];
		for (int x = 0; x < tmpIndexes.size(); indexes [x] = tmpIndexes.get(x).intValue(), x++);

		return indexes;
	}
	
	private static int findText(String where, String textToFind, boolean wholeWord, boolean matchCase, int start) {
		String what = textToFind;

		// Case-insensitive search upper-cases both strings, so the returned index is in the
		// upper-cased text.
		if (matchCase == false) {
			what = what.toUpperCase();
			where = where.toUpperCase();
		}

		int foundIndex = -1;
		boolean found = false;
		// Each pass finds the next occurrence and moves start past it; with wholeWord a hit counts
		// only when the characters before and after are not letters or digits. Searching "ab" in
		// "xab ab": 1 fails after 'x', start becomes 3, then 4 passes and is returned.
		while (found == false && start < where.length()) {
			foundIndex = where.indexOf (what, start);
			found = (foundIndex >= 0);
			if (found == false) break;

			start = foundIndex + what.length();

			if (found == true && wholeWord == true) {
				found = ((foundIndex == 0) || (Character.isLetterOrDigit(where.charAt(foundIndex - 1)) == false)) &&
				((foundIndex + what.length() == where.length()) || (Character.isLetterOrDigit(where.charAt(foundIndex + what.length())) == false));
			}
		}


		if (found) {
			return foundIndex;
		}

		return -1;
	}
	
	public static List<String> getKeywords() {
		// Arrays.asList returns a fixed-size list, so adding to the result throws
		// UnsupportedOperationException.
		return Arrays.asList(new String [] { "context", CURRENT_KEYWORD, "manager" } );
	}
	
	public Resolvable getContainer() {
		return getPackage();
	}
	
	public int getNumberOfLines() {
		// StringTokenizer skips empty tokens, so blank lines are not counted: "a\n\nb\n" gives 2.
		StringTokenizer tokenizer = new StringTokenizer(getSource(), "\n");
		return tokenizer.countTokens();
	}
	
	/**
	 * With no calls the depth is 0; otherwise it is one more than the deepest callee. If B calls
	 * nothing and A calls B, then B is 0 and A is 1. A direct or indirect self-call yields Integer.MAX_VALUE.
	 */
	public int getDepth() {
		int depth = 0;
		int maxDepth = 0;
		
		Collection<MOFAction> calls = getCalls();
		if (!calls.isEmpty()) {
		
			for (Iterator<MOFAction> i = calls.iterator(); i.hasNext();) {
				MOFAction action = i.next(); 
				// A callee that calls this action again, directly or through others, makes the
				// depth unbounded; isActionCalled(this) is asked of the callee so it searches the
				// callee's own calls.
				if (equals(action) || (action instanceof AbstractMOFAction && ((AbstractMOFAction) action).isActionCalled(this))) {
					maxDepth = Integer.MAX_VALUE; //recursive
				} else {
					// Once maxDepth reaches Integer.MAX_VALUE, Math.max keeps it there for the
					// remaining callees, so one recursive callee is enough.
					maxDepth = Math.max(maxDepth, action.getDepth());
				}
			}
			
			if (maxDepth == Integer.MAX_VALUE) { //recursive call
				depth = Integer.MAX_VALUE;
			} else {
				depth = maxDepth + 1;
			}
		} else {
			depth = 0;
		}
		
		return depth;
	}
	
	public boolean isModified() {
		if (modifiedText != null) return true;
		return false;
	}
	
	public void cut() {
	}
	
	public MOFAction mutate(String newType) {
		return null;
	}

	
	public MOFAction getOverriddenAction() {		
		return superAction;
	}

	public void setOverriddenAction(MOFAction superImposedAction) {		
		
		// The inequality check ends the mutual calls: A.setOverriddenAction(B) sets B's subAction
		// to A, which calls A.setOverriddenAction(B) again and stops here. Passing null clears
		// only this side's link.
		if (superAction != superImposedAction) {
			superAction = superImposedAction;
			if (superImposedAction != null) {
				superAction.setOverridingAction(this);
			}
		}
	}

	
	public MOFAction getOverridingAction() {		
		return subAction;
	}

	public void setOverridingAction(MOFAction subAction) {

		// Mirror of setOverriddenAction; the same inequality check stops the call back from the
		// other side.
		if (this.subAction != subAction) {
			this.subAction = subAction;
			if (subAction != null) {
				this.subAction.setOverriddenAction(this);
			}
		}
	}

	
	public boolean isOverriding() {
		if (superAction != null) {
			return true;
		}

		return false;
	}

	public boolean isOverridden() {
		if (subAction != null) {
			return true;
		}

		return false;
	}
	
	public boolean hasActionOnSuperType() {
		
		return hasActionOnSuperType(getMetaObjectFacade().getSuperTypes(), new HashSet<MetaObjectFacade>());
	}

	/**
	 * First checks the given supertypes for another action with the same signature, then searches
	 * their supertypes recursively; ignoredMeta is passed along but not added to here, so only
	 * entries put in by the caller are skipped.
	 */
	private boolean hasActionOnSuperType(List<MetaObjectFacade> superTypes, Set<MetaObjectFacade> ignoredMeta) {
		
		MOFAction action = null;
		boolean result = false;
		
		for (Iterator<MetaObjectFacade> i = superTypes.iterator(); i.hasNext(); ) {
			MetaObjectFacade meta = i.next();
			action = meta.getAction(getSignature());
			// Finding this very action on a supertype does not count as an inherited definition.
			result = (action != null) && (action != this);
			if (result == true) break;
		}
		
		if (result == false) {
			for (Iterator<MetaObjectFacade> i = superTypes.iterator(); i.hasNext(); ) {
				MetaObjectFacade meta = i.next();
				
				if (ignoredMeta.contains(meta) == false) {
					
					result = hasActionOnSuperType(meta.getSuperTypes(), ignoredMeta);
					
					if (result == true) break;	
				} 
			}
		}
		
		return result;
	}
	
	public boolean hasActionOnSubType() {
		
		return hasActionOnSubType(getMetaObjectFacade().getSubTypes(), new HashSet<MetaObjectFacade>());
	}

	public boolean hasActionOnSubType(List<MetaObjectFacade> subTypes, Set<MetaObjectFacade> ignoredMeta) {

		boolean result = false;
		
		// Null lists or sets give false instead of failing.
		if ( (subTypes != null) && (ignoredMeta != null)) {
		
			MOFAction action = null;
			
			for (Iterator<MetaObjectFacade> i = subTypes.iterator(); i.hasNext(); ) {
				MetaObjectFacade meta = i.next();
	
				if ( (meta != null) && (ignoredMeta.contains(meta) == false) ) {
					action = meta.getAction(getSignature());
					result = (action != null) && (action != this);
					if (result == true) break;
				}
			}
			
			if (result == false) {
				
				for (Iterator<MetaObjectFacade> i = subTypes.iterator(); i.hasNext(); ) {
					MetaObjectFacade meta = i.next();
	
					if ( (meta != null)&& (ignoredMeta.contains(meta) == false) ) {
						
						// Marking each subtype before descending means no facade is expanded
						// twice, even where several paths lead to it.
						ignoredMeta.add(meta);
						
						result = hasActionOnSubType(meta.getSubTypes(), ignoredMeta);
						if (result == true) return result;							
					} 
				}
			}
		}			
				
		return result;
	}		
	
	public List<MOFAction> getNearestInheritedActions() {
		List<MOFAction> actions = new ArrayList<MOFAction>();
		
		Set<MetaObjectFacade> ignoredMeta = new HashSet<MetaObjectFacade>();
		getNearestInheritedActionsFromMetaObjectFacade(getMetaObjectFacade(), actions, ignoredMeta);
		
		return actions;		
	}

	/**
	 * For each supertype not yet ignored, its action with the same signature joins the list unless
	 * an action already listed sits on a subtype of it; if instead it sits on a subtype of a
	 * listed action, it replaces that one. Supertypes whose action was added end up ignored, so
	 * the second loop only climbs past supertypes that lack the action, which keeps the result to
	 * the nearest definitions on each branch.
	 */
	private List<MOFAction> getNearestInheritedActionsFromMetaObjectFacade(
			MetaObjectFacade metaObjectFacade,
			List<MOFAction> actions,
			Set<MetaObjectFacade> ignoredMeta) {
		
		MOFAction superAction;
		boolean addIt = true;
		boolean removeIt = false;
		MOFAction actionToRemove = null;
		
		for (Iterator<MetaObjectFacade> i = metaObjectFacade.getSuperTypes().iterator(); i.hasNext();) {

			MetaObjectFacade meta = i.next();
			if (ignoredMeta.contains(meta) == false) {
				
				superAction = meta.getAction (getSignature());
				if (superAction != null) {

					if (actions.contains(superAction) == false) {
						addIt = true;
						removeIt = false;
						actionToRemove = null;

						/*
						 * Check to see if the meta was already found.
						 * If the meta is a superType of an element already in the list it should not be added.
						 * If it is a subType of an element in the list, then this one can remove  
						 * its superType and take its place in the list
						 */
						for (Iterator<MOFAction> j = actions.iterator(); j.hasNext();) {

							MOFAction action = j.next();

							// The existing action's facade being a kind of meta means the existing
							// one is more specific, so meta is dropped and ignored.
							addIt = !action.getMetaObjectFacade().isKindOf(meta.getMetaObject());
							if (addIt == false) {
								ignoredMeta.add(meta);
								break;
							}

							// Only the first listed action that meta specialises is replaced,
							// since the loop breaks here.
							removeIt = meta.isKindOf(action.getMetaObjectFacade().getMetaObject());
							if (removeIt == true) {
								actionToRemove = action;
								addIt = true;
								break;
							}
						}

						if (addIt == true) {
							actions.add(superAction);
							ignoredMeta.add(meta);
						}
						if (removeIt) {
							actions.remove(actionToRemove);							
						}
					}									
				}
			}
		}
		
		for (Iterator<MetaObjectFacade> i = metaObjectFacade.getSuperTypes().iterator(); i.hasNext();) {

			MetaObjectFacade meta = i.next();
			if (ignoredMeta.contains(meta) == false) {
				ignoredMeta.add(meta);
				getNearestInheritedActionsFromMetaObjectFacade(meta, actions, ignoredMeta);
			}
		}
		
		return actions;
		
	}

	/**
	 * Checks the nearest redefinitions and then asks each of them in turn, so the search covers
	 * redefinitions at any depth below this action.
	 */
	public boolean isRedefinedBy(PackageElement element) {
		
		List<MOFAction> nearestRedefinedActions = getNearestRedefinedActions();
		boolean result = nearestRedefinedActions.contains(element);
		
		if (result == false) {
			for (Iterator<MOFAction> i = nearestRedefinedActions.iterator(); i.hasNext(); ) {
				MOFAction action = i.next();
				
				result = action.isRedefinedBy(element);
				if (result) break;
			}
		}
		
		return result;
	}

	public List<MOFAction> getNearestRedefinedActions() {
		List<MOFAction> actions = new ArrayList<MOFAction>();
		
		Set<MetaObjectFacade> ignoredMeta = new HashSet<MetaObjectFacade>();
		getNearestRedefinedActionsFromMetaObjectFacade(getMetaObjectFacade(), actions, ignoredMeta);
		
		return actions;
	}


	/**
	 * Mirror of getNearestInheritedActionsFromMetaObjectFacade going down through subtypes: a
	 * subtype's action is skipped when a listed action sits on a supertype of it and replaces a
	 * listed action when it is more general.
	 */
	private List<MOFAction> getNearestRedefinedActionsFromMetaObjectFacade(
			MetaObjectFacade metaObjectFacade, List<MOFAction> actions,
			Set<MetaObjectFacade> ignoredMeta) {
		
		MOFAction subAction;
		boolean addIt = true;
		boolean removeIt = false;
		MOFAction actionToRemove = null;
		
		for (Iterator<MetaObjectFacade> i = metaObjectFacade.getSubTypes().iterator(); i.hasNext();) {

			MetaObjectFacade meta = i.next();
			if (ignoredMeta.contains(meta) == false) {
				
				subAction = meta.getAction (getSignature());
				if (subAction != null) {

					if (actions.contains(subAction) == false) {
						addIt = true;
						removeIt = false;
						actionToRemove = null;

						/*
						 * Check to see if the meta was already found.
						 * If the meta is a subType of an element already in the list it should not be added.
						 * If it is a superType of an element in the list, then this one can remove  
						 * its subType and take its place in the list
						 */
						for (Iterator<MOFAction> j = actions.iterator(); j.hasNext();) {

							MOFAction action = j.next();

							addIt = !meta.isKindOf(action.getMetaObjectFacade().getMetaObject());
							if (addIt == false) {
								ignoredMeta.add(meta);
								break;
							}

							removeIt = action.getMetaObjectFacade().isKindOf(meta.getMetaObject());
							if (removeIt == true) {
								actionToRemove = action;
								addIt = true;
								break;
							}
						}

						if (addIt == true) {
							actions.add(subAction);
							ignoredMeta.add(meta);
						}
						if (removeIt) {
							actions.remove(actionToRemove);							
						}
					}									
				}
			}
		}
		
		for (Iterator<MetaObjectFacade> i = metaObjectFacade.getSubTypes().iterator(); i.hasNext();) {

			MetaObjectFacade meta = i.next();
			if (ignoredMeta.contains(meta) == false) {
				ignoredMeta.add(meta);
				getNearestRedefinedActionsFromMetaObjectFacade(meta, actions, ignoredMeta);
			}
		}
		
		return actions;
	}
	
	public String getModifiedText() {
		return modifiedText;
	}
	
	public void setModifiedText(String modifiedText) {
		// Setting null makes isModified() false, yet the package is still notified either way.
		this.modifiedText = modifiedText;
		
	    // Only a PackageImpl package is told about the change; other package types are not
	    // notified.
	    if (getPackage() instanceof PackageImpl) {
	    	((PackageImpl) getPackage()).actionModified();
	    }
	}	

	public IActionDeclaration getDeclaration() {
		// A new declaration is built from the current category, name, parameters and return type
		// on each call.
		return new ManageableAction.Declaration(getCategory(), getName(), getParameters(), getReturnType());
	}
	
	public void checkJavaCompilationErrors() {
		//do nothing
	}
}
