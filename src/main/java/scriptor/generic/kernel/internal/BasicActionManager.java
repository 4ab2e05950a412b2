/*
 * Keeps a call index for manageable actions: actionsTable maps a called action's name to the set
 * of actions that call it, and unresolvedActions holds manageable actions that cannot be
 * registered. updateManagement moves a changed action between these two structures, and
 * updateResolution re-resolves the callers and unresolved actions whose meta-object is a kind of
 * the changed action's. The check methods validate script and parameter names. The index, update
 * and check operations all return at once when canResolve, fixed at construction, is false.
 */
package scriptor.generic.kernel.internal;

import com.mia.openapi.gen.Context;
import com.mia.studio.common.core.internal.utils.JavaIdentifiers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.ActionManager;
import scriptor.generic.kernel.MOFActionUtils;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.ScriptProperty;
import scriptor.generic.kernel.ScriptorActionIdentifier;

/**
 * Tracks the calls between manageable actions to trigger their resolution,
 * and validates script and parameter identifiers
 */
class BasicActionManager implements ActionManager {

	// ~ Static fields/initializers
	// ---------------------------------------------

	private static Collection reservedJavaKeywords;

	// ~ Instance fields
	// --------------------------------------------------------

	private Map actionsTable = new HashMap();
	/**
	 * Manageable but not registerable actions; each is retried on every updateResolution whose
	 * action matches its meta-object.
	 */
	private HashSet unresolvedActions = new HashSet();
	/**
	 * Fixed in the constructor: false for a silent Scriptor or for an edition that cannot resolve
	 * calls.
	 */
	private boolean canResolve;
	/**
	 * Turned off through setResolutionStatus to suspend both update methods while leaving the
	 * index as it is.
	 */
	private boolean resolutionStatus = true;
	private Context context;

	// ~ Constructors
	// -------------------------------------------------------------

	/**
	 * Construct a basic action manager for a given Scriptor
	 */
	public BasicActionManager(Scriptor scriptor) {
		context = scriptor.getGlobalContext();
		canResolve = !scriptor.isSilent() && scriptor.getEdition().canResolveCalls();
		// Sets the separators for the script body
		setScriptSeparators(scriptor.getProperties().getStartSeparator(), scriptor.getProperties().getEndSeparator());
	}

	// ~ Methods
	// ----------------------------------------------------------------

	public boolean canResolve() {
		return this.canResolve;
	}

	/*
	 *  (non-Javadoc)
	 * @see scriptor.generic.kernel.ActionManager#clearAll()
	 */
	public void clearAll() {
		if (!canResolve())
			return;

		actionsTable.clear();
		unresolvedActions.clear();
	}

	public void clearCalls(ManageableAction anAction) {
		if (!canResolve())
			return;

		// Removes anAction from the caller set of every action it currently calls.
		clearCalls(anAction, anAction.getCalls().iterator());
	}

	public void clearCalls(ManageableAction anAction, Iterator callsToClear) {
		if (!canResolve())
			return;

		while (callsToClear.hasNext()) {
			// Keys are names, so called actions that share a name share one caller set.
			String key = ((ManageableAction) callsToClear.next()).getName();
			Set calls = (Set) actionsTable.get(key);
			if (calls != null) {
				calls.remove(anAction);
				// Empty sets are dropped, so the table holds only names that still have callers.
				if (calls.size() == 0) {
					actionsTable.remove(key);
				}
			}
		}
	}

	/*
	 *  (non-Javadoc)
	 * @see scriptor.generic.kernel.ActionManager#checkActionIdentifier(java.lang.String)
	 */
	public void checkActionIdentifier(String name) throws IllegalArgumentException {
		if (!canResolve())
			return;

		// Checks run in order: empty name, property suffix, identifier syntax, then reserved
		// words; the first failure throws.
		if (name.length() == 0) {
			throw new IllegalArgumentException("Empty script name"); //$NON-NLS-1$
		}

		int sepIndex = name.indexOf(MOFActionUtils.getInternalMarker());
		// When the marker occurs after at least one character and the part from the marker on is a
		// script property, the name is accepted outright; an index of 0 or -1 falls through to the
		// identifier check.
		if (sepIndex > 0) {
			String property = name.substring(sepIndex);
			if (isActionPropertyName(property))
				return;
		}
		if (!ScriptorActionIdentifier.isScriptorActionIdentifier(name)) {
			throw new IllegalArgumentException(
					"Invalid script name : \"" + name
							+ "\" is not a valid identifier.\n" //$NON-NLS-1$ //$NON-NLS-2$
							+ "Script names can't contain brackets, spaces, dots, commas, quotes or double-quotes and can't be \"true\", \"false\", \"null\" strings or numeric values."); //$NON-NLS-1$
		}
		// Only the four words in getReservedJavaKeywords are rejected at this step.
		if (getReservedJavaKeywords().contains(name)) {
			throw new IllegalArgumentException("Invalid script name : \"" + name
					+ "\" is a reserved Java keyword"); //$NON-NLS-1$ //$NON-NLS-2$
		}

	}

	/*
	 *  (non-Javadoc)
	 * @see scriptor.generic.kernel.ActionManager#checkActionParameterIdentifier(java.lang.String)
	 */
	public void checkActionParameterIdentifier(String name) throws IllegalArgumentException {
		if (!canResolve())
			return;

		if (name.length() == 0) {
			throw new IllegalArgumentException("Empty parameter name");
		}
		// Parameter names must be Java identifiers that are not Java keywords; after that,
		// current, context and manager are refused as well.
		if (!JavaIdentifiers.isJavaIdentifier(name)) {
			throw new IllegalArgumentException("\"" + name + "\" is not a valid Java identifier");
		}
		if (JavaIdentifiers.isJavaKeyword(name)) {
			throw new IllegalArgumentException("\"" + name + "\" is a reserved Java keyword");
		}
		if (name.equals("current")) {
			throw new IllegalArgumentException("\"" + name + "\" is a reserved keyword");
		}
		if (name.equals("context")) {
			throw new IllegalArgumentException("\"" + name + "\" is a reserved keyword");
		}
		if (name.equals("manager")) {
			throw new IllegalArgumentException("\"" + name + "\" is a reserved keyword");
		}
		
	}


	/**
	 * Determines whether the given indentifier is a project script action property
	 * 
	 * @param identifier the identifier to test
	 */
	private boolean isActionPropertyName(String identifier) {
		return ScriptProperty.isScriptProperty(identifier);
	}

	private Collection getReservedJavaKeywords() {
		// Built on first use and shared by all instances, with no synchronization.
		if (reservedJavaKeywords == null) {
			reservedJavaKeywords = new ArrayList();
			reservedJavaKeywords.add("true"); //$NON-NLS-1$
			reservedJavaKeywords.add("false"); //$NON-NLS-1$
			reservedJavaKeywords.add("null"); //$NON-NLS-1$
			reservedJavaKeywords.add("super"); //$NON-NLS-1$
		}
		return reservedJavaKeywords;
	}

	public boolean isResolutionRequired() {
		if ((!canResolve()) || (resolutionStatus == false)) {
			return false;
		}
		return true;
	}

	public void registerCalls(ManageableAction anAction) {
		if (!canResolve())
			return;

		Iterator i = anAction.getCalls().iterator();
		while (i.hasNext()) {
			String key = ((ManageableAction) i.next()).getName();
			Set calls = (Set) actionsTable.get(key);
			// The first caller of a name creates its set; the HashSet ignores a repeated
			// registration of the same caller.
			if (calls == null) {
				actionsTable.put(key, calls = new HashSet());
			}
			calls.add(anAction);
		}
	}

	public void setResolutionStatus(boolean status) {
		this.resolutionStatus = status;
	}

	public void updateManagement(ManageableAction anAction) {
		if (isResolutionRequired()) {
			// A manageable but not registerable action loses its old calls and waits in
			// unresolvedActions; any other action leaves that set, then either loses its calls
			// (not manageable) or has them registered.
			if ((anAction.isManageable()) && (!anAction.isRegisterable())) {
				clearCalls(anAction);
				unresolvedActions.add(anAction);
			}
			else {
				unresolvedActions.remove(anAction);
				if (!anAction.isManageable()) {
					clearCalls(anAction);
				}
				else {
					// registerCalls adds without clearing first, so entries for calls the action
					// no longer makes stay in the table.
					registerCalls(anAction);
				}
			}
		}
	}

	public void updateResolution(ManageableAction anAction) {
		if (isResolutionRequired()) {
			String key = anAction.getName();
			Set listeners = (Set) actionsTable.get(key);
			if (listeners != null) {
				// Iterates over a copy so the caller set can change while callers resolve.
				Iterator i = new ArrayList(listeners).iterator();
				while (i.hasNext()) {
					ManageableAction currentAction = (ManageableAction) i.next();
					// Only callers whose meta-object facade is a kind of the changed action's
					// meta-object are resolved.
					if (currentAction.getMetaObjectFacade().isKindOf(
							anAction.getMetaObjectFacade().getMetaObject())) {
						currentAction.resolve();
					}
				}
			}
			if (unresolvedActions.size() > 0) {
				// Cloned for the same reason, so resolving can move actions out of
				// unresolvedActions during the loop.
				listeners = (Set) unresolvedActions.clone();
				Iterator i = listeners.iterator();
				while (i.hasNext()) {
					ManageableAction currentAction = (ManageableAction) i.next();
					if (currentAction.getMetaObjectFacade().isKindOf(
							anAction.getMetaObjectFacade().getMetaObject())) {
						currentAction.resolve();
					}
				}
			}
		}
	}

	/**
	 * Return the global context for this Scriptor
	 * 
	 * @return the global context
	 */
	private Context getContext() {
		return this.context;
	}

	/**
	 * Provide the context given in constructor 
	 */
	public Context getGlobalContext() {
		return getContext();
	}

	/*
	 *  (non-Javadoc)
	 * @see scriptor.generic.kernel.ActionManager#setScriptSeparators(java.lang.String, java.lang.String)
	 */
	public void setScriptSeparators(String starttag, String endTag) {
		// TemplateImpl keeps the separators behind static methods, so the setting applies across
		// all managers rather than to this one alone.
		TemplateImpl.setSeparators(starttag, endTag);
	}

	/*
	 *  (non-Javadoc)
	 * @see scriptor.generic.kernel.ActionManager#getScriptStartSeparator()
	 */
	public String getScriptStartSeparator() {
		return TemplateImpl.getStartSeparator();
	}

	/*
	 *  (non-Javadoc)
	 * @see scriptor.generic.kernel.ActionManager#getScriptEndSeparator()
	 */
	public String getScriptEndSeparator() {
		return TemplateImpl.getEndSeparator();
	}

}
