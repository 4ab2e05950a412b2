package scriptor.generic.kernel.internal;

import com.mia.common.util.IteratorUtils;
import com.mia.core.util.Filter;
import com.mia.core.util.FilteredIterator;
import com.mia.gen.util.MiaGenEcoreUtil;
import com.mia.metamodel.MetamodelDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EcorePackage;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Property;
import scriptor.generic.kernel.Scenario;

/**
 * A meta-object facade represents an eclass of the abstract syntax of a model.
 * Further, it defines:
 * 1. the specific actions associated to this eclass
 * 2. it organizes these actions in categories
 * 3. it defines scenarios associated to this eclass
 */
public class MetaObjectFacadeImpl implements
		MetaObjectFacade, Comparable<MetaObjectFacade>
{
   /**
    * The prefix of string returned as java class name when while parsing the java binding for this meta-object the
    * corresponding java class was not found.
    */
   public static final String JAVATYPE_NOT_FOUND_PREFIX = "JAVATYPE_NOT_FOUND_";

   // name --> category : all categories associated to this eclass
	private Map<String, Category> categories;

	// action signature --> action: all actions associated to this eclass
	// since all actions have a unique signature associated to the eclass, we use the signature as key and not the
	// name of the action (as in categories)
	private Map<ManageableAction.Signature, MOFAction> actions;

	// name --> scenario: all scenarios associated to this eclass
	private Map<String, Scenario> scenarios;

   // the concrete instance from Ecore that I represent
	private EClass metaObject;

   // my scripts manager
	private MetamodelScriptsManager mmScriptsManager;

   // the super meta-object facades I have
   private List<MetaObjectFacade> superTypes;

   // the sub meta-object facades I have
   private List<MetaObjectFacade> subTypes;

   public MetaObjectFacadeImpl(EClass metaObject, MetamodelScriptsManager mmScriptsManager)
	{
		super();
		this.metaObject = metaObject;
		this.mmScriptsManager = mmScriptsManager;
	}

	/**
	 * Adds a new category, creating the category map lazily.
	 * @param name the name of the new category.
	 */
	public Category addCategory(String name)
	{
		// Names must be unique per facade. getCategory tolerates a missing map, so the check runs
		// before the map is created.
		if (getCategory(name) != null)
		{
			throw new DuplicateNameException(name);
		}
		if (categories == null)
		{
			categories = new HashMap<>(1);
		}
		final Category category = new CategoryImpl(this, name);
		categories.put(name, category);
		return category;
	}

	SystemCategory getSystemCategory()
	{
		// The system category is stored under the key "default" and is created on first request.
		SystemCategory category = (SystemCategory) getCategory("default");
		if (category == null)
		{
			category = new SystemCategory(this);
			if (categories == null)
			{
				categories = new HashMap<>(1);
			}
			categories.put(category.getName(), category);
		}
		return category;
	}

	/**
	 * The actions map keeps only the head of each overriding chain, the most specific action for
	 * the signature; the others are reached through getOverriddenAction. Methods touching this map
	 * are synchronized on the facade, while those touching scenarios and categories are not.
	 */
	synchronized void registerAction(ManageableAction.Signature signature, MOFAction action)
	{
		{
			if (actions == null)
			{
				actions = new HashMap<>();
			}
         // look if there is already an action with this signature associated to this eclass
			final MOFAction registeredAction = actions.get(signature);
			if (registeredAction != null) // already something
			{
				// The registered action stays the head when its package extends the new action's
				// package; the new action is then placed somewhere below it in the chain.
				if (registeredAction.getPackage().isExtensionOf(action.getPackage()))
				{

					// Walk down while the next overridden action still comes from a package
					// extending the new one's; the new action is linked right under the last such
					// action. Example: head from P3 overriding one from P2, new action from P1, P3
					// and P2 both extending P1: the walk stops at the P2 action and the new action
					// goes beneath it.
					MOFAction subAction = registeredAction;
					while (subAction.isOverriding()
						&& subAction.getOverriddenAction().getPackage().isExtensionOf(action.getPackage()))
					{ // find the correct position

						subAction = subAction.getOverriddenAction();
					}

					// insert the new action below the found one in the overriding chain
					action.setOverriddenAction(subAction.getOverriddenAction());
					action.setOverridingAction(subAction);
				}
				else
				{

					// the new action becomes the registered one and overrides the previous one
					registeredAction.setOverridingAction(action);
					actions.put(signature, action);
				}
			}
			else
			{
				actions.put(signature, action);
			}
		}
	}

	void registerScenario(Scenario scenario)
	{
		if (scenarios == null)
		{
			scenarios = new HashMap<>();
		}
		// Scenarios with a null or empty name are never registered; a scenario whose name is
		// already present replaces the earlier one.
		if ((scenario.getName() == null) || scenario.getName().equals(""))
		{
			return;
		}
		scenarios.put(scenario.getName(), scenario);
	}

	synchronized void unregisterAction(ManageableAction.Signature signature, MOFAction action)
	{
		{
			if (actions != null)
			{
				final MOFAction registeredAction = actions
					.get(signature);
				// Three cases: the action is the head with actions beneath it (the next one
				// becomes the head), it sits lower in the chain (it is unlinked and its neighbours
				// are joined), or it is the head alone (the entry is removed).
				if (registeredAction == action && registeredAction.isOverriding())
				{
					actions.put(signature, registeredAction.getOverriddenAction());
					registeredAction.getOverriddenAction().setOverridingAction(null);
					registeredAction.setOverriddenAction(null);
				}
				else if (registeredAction != action)
				{ // here the action is overridden somewhat but not at the entry
					final MOFAction superAction = action.getOverriddenAction();
					final MOFAction subAction = action.getOverridingAction();

					// isOverridden guards use of subAction and isOverriding guards use of
					// superAction, so each neighbour is touched only if it exists.
					if (action.isOverridden())
					{
						subAction.setOverriddenAction(superAction);
					}
					if (action.isOverriding())
					{
						superAction.setOverridingAction(subAction);
					}
					action.setOverriddenAction(null);
					action.setOverridingAction(null);
				}
				else
				{
					actions.remove(signature);
				}
			}
		}
	}

	void unregisterScenario(Scenario scenario)
	{
		if ((scenario.getName() == null) || scenario.getName().equals(""))
		{
			return;
		}
		if (scenarios != null)
		{
			scenarios.remove(scenario.getName());
		}
	}

	synchronized void removeActions(Category category)
	{
		{
			if (actions != null)
			{
				// Iterate over a copy of the chain heads so entries leaving the map during
				// remove() do not break the loop. Actions below a head are not examined.
				final List<MOFAction> listActions = new ArrayList<>();
				listActions.addAll(actions.values());
				for (MOFAction action : listActions)
				{
					if (!action.isRemoved())
					{
						if (action.getCategory().equals(category))
						{
							action.remove();
						}
					}
				}
			}
		}
	}

	public void actionRemoved(MOFAction action)
	{
		unregisterAction(action.getSignature(), action);
	}

	public void actionRenamed(MOFAction action, ManageableAction.Signature oldSignature,
		ManageableAction.Signature newSignature)
	{
		// Unregister under the old key before registering under the new one, because the map is
		// keyed by signature.
		unregisterAction(oldSignature, action);
		registerAction(newSignature, action);
	}

	public void scenarioRemoved(Scenario scenario)
	{
		unregisterScenario(scenario);
	}

	public synchronized void categoryRenamed(Category category)
	{
		{
			if (actions != null)
			{
				for (MOFAction action : actions.values())
				{
					if (action.getCategory().equals(category))
					{
						action.categoryRenamed();
					}
				}
				categories.put(category.getName(), category);
			}
		}
	}

	public synchronized MOFAction getAction(ManageableAction.Signature signature)
	{

		{
			if (actions != null)
			{
				final MOFAction action = actions.get(signature);
				// A property action is visible only while its owner is still the action returned
				// for the owner's signature. Once the owner is overridden, the property is hidden
				// and null is returned. The recursive call applies the same rule if the owner is
				// itself a property.
				if (action != null && action.isProperty())
				{
					final MOFAction owner = (MOFAction) action.getOwner();
					if (getAction(owner.getSignature()) == owner)
					{
						return action;
					}
					return null;
				}
				return action;
			}
		}
		return null;
	}

	/**
	 * Like getAction(signature), but a property is resolved against the given owner. If that owner
	 * lies further down the registered owner's overriding chain, the property of the same property
	 * type is taken from it.
	 */
	public synchronized MOFAction getAction(ManageableAction.Signature signature, MOFAction willBecomeOwner)
	{
		{
			if (actions != null)
			{
				final MOFAction action = actions.get(signature);
				if (action != null && action.isProperty())
				{
					final MOFAction owner = (MOFAction) action.getOwner();
					MOFAction referencedAction = getAction(owner.getSignature());
               // obvious case: the registered owner is the expected one
					if (referencedAction == willBecomeOwner)
					{
						return action;
					}
               // otherwise search the expected owner down the overriding chain
					else if (referencedAction != null)
					{
                  do
                  {
                     // forward to the overridden action
                     if (referencedAction.isOverriding())
						{
							referencedAction = referencedAction.getOverriddenAction();
						}
                  // nothing found: action is already more specific
						else
						{
							return action;
						}
                  } while (referencedAction != willBecomeOwner);
                  // Reached only when willBecomeOwner was found in the chain.
                  return referencedAction.getProperty(((Property) action).propertyType());
					}
               
               // The owner's signature resolves to no visible action, so the property is hidden.
               return null;
				}
				return action;
			}
		}
		return null;
	}

	synchronized MOFAction getAction(Category category, ManageableAction.Signature signature)
	{
		{
			if (actions != null)
			{
				final MOFAction action = actions.get(signature);
				if (action != null && action.getCategory().equals(category))
				{
					return action;
				}
			}
		}
		return null;
	}

	public MOFAction getActionNamed(ManageableAction.Signature signature)
	{
      // skip my actions whose upper status byte is fully set
      MOFAction action = getAction(signature);
		if (action != null && (action.getStatus() & MOFActionImpl.REMOVED) != MOFActionImpl.REMOVED) { return action; }
		// Then try each action the head overrides, most specific first.
		while (action != null && action.isOverriding())
		{
			action = action.getOverriddenAction();
			if ((action.getStatus() & MOFActionImpl.REMOVED) != MOFActionImpl.REMOVED) { return action; }
		}

      // same check for the actions of my super-types
      List<MetaObjectFacade> superTypesCollection = new ArrayList<>(getSuperTypes());
      // Super-types are tried in getSuperTypes order and the first acceptable hit wins; the search
      // recurses until the EObject facade, which has no super-types.
      for (MetaObjectFacade meta : superTypesCollection)
		{
			if ((action = meta.getActionNamed(signature)) != null)
			{
				if ((action.getStatus() & MOFActionImpl.REMOVED) != MOFActionImpl.REMOVED) { return action; }
			}
		}
		return null;
	}

	/**
	 * Same lookup as getActionNamed(signature), with properties resolved against the given owner.
	 */
	public MOFAction getActionNamed(ManageableAction.Signature signature, MOFAction owner)
	{
		MOFAction action = getAction(signature, owner);
		if (action != null && (action.getStatus() & MOFActionImpl.REMOVED) != MOFActionImpl.REMOVED) { return action; }
		while (action != null && action.isOverriding())
		{
			action = action.getOverriddenAction();
			if ((action.getStatus() & MOFActionImpl.REMOVED) != MOFActionImpl.REMOVED) { return action; }
		}
		for (MetaObjectFacade meta : getSuperTypes())
		{
			if ((action = meta.getActionNamed(signature, owner)) != null)
			{
				if ((action.getStatus() & MOFActionImpl.REMOVED) != MOFActionImpl.REMOVED) { return action; }
			}
		}
		return null;
	}

	public synchronized Collection<MOFAction> getActions()
	{
		if (actions == null) { return Collections.emptyList(); }

		final List<MOFAction> result = new ArrayList<>();
		// Each chain head is followed by the actions it overrides, so every registered action is
		// listed, most specific first within a signature.
		for (MOFAction action : new ArrayList<>(actions.values()))
		{
			result.add(action);
			for (MOFAction tmpAction = action; tmpAction.isOverriding();)
			{
				result.add(tmpAction.getOverriddenAction());
				tmpAction = tmpAction.getOverriddenAction();
			}
		}
		return result;
	}

	public Collection<Scenario> getScenarios()
	{
		if (scenarios == null) { return Collections.emptyList(); }
		final List<Scenario> result = new ArrayList<>();
      for (Iterator<Scenario> iterator = scenarios.values().iterator(); iterator.hasNext();)
		{
			result.add((iterator.next()));
		}
		return result;
	}

	public Collection<PackageElement> getPackageElements()
	{
		Collection<PackageElement> packageElements = new ArrayList<>();
		packageElements.addAll(getScenarios());
		packageElements.addAll(getActions());
		return packageElements;
	}

	synchronized Collection<MOFAction> getActions(Category category)
	{
		if (actions == null) { return Collections.emptyList(); }

		final List<MOFAction> result = new ArrayList<>();
		for (MOFAction action : Collections.synchronizedCollection(actions.values()))
		{
			if (action.getCategory().equals(category))
			{
				result.add(action);
				// The whole chain is walked past non-matching actions, because a lower action may
				// belong to the category even when the one above it does not.
				for (MOFAction tmpAction = action; tmpAction.isOverriding();)
				{
					tmpAction = tmpAction.getOverriddenAction();
					if (tmpAction.getCategory().equals(category))
					{
						result.add(tmpAction);
					}
				}
			}
		}
		return result;
	}

	Collection<Scenario> getScenarios(Category category)
	{
		if (scenarios == null) { return Collections.emptyList(); }

		final List<Scenario> result = new ArrayList<>();
		for (Scenario scenario : Collections.synchronizedCollection(scenarios.values()))
		{
			if (scenario.getCategory().equals(category))
			{
				result.add(scenario);
			}
		}
		return result;

	}
	
	public Scenario getScenario(String name)
      {
      if (scenarios != null)
         {
         for (Scenario scenario : scenarios.values())
            {
            // Linear search over the values. Scenarios with a null name were never registered.
            if (scenario.getName().equals(name)) return scenario;
            }
         }
      return null;
      }

	
	synchronized Collection<MOFAction> getActions(Category category, String name)
	{
		if (actions == null) { return Collections.emptyList(); }
		final List<MOFAction> result = new ArrayList<>();
		for (MOFAction action : Collections.synchronizedCollection(actions.values()))
		{
			if (action.getCategory().equals(category)
				&& action.getName().equals(name))
			{
				result.add(action);
				for (MOFAction tmpAction = action; tmpAction.isOverriding();)
				{
					tmpAction = tmpAction.getOverriddenAction();
					if (tmpAction.getCategory().equals(category)
						&& tmpAction.getName().equals(name))
					{
						result.add(tmpAction);
					}
				}
			}
		}
		return result;
	}

	Collection<MOFAction> getActions(Category category, ManageableAction.Signature signature)
	{
		// Only the chain head for the signature is considered; overridden actions in the category
		// are not returned.
		final MOFAction action = getAction(category, signature);
		if (action != null) { return Collections.singletonList(action); }
		return Collections.emptyList();
	}

	public synchronized Collection<MOFAction> getActionsOfType(String type)
	{
		if (actions == null) { return Collections.emptyList(); }
		final List<MOFAction> result = new ArrayList<>();
		for (MOFAction action : actions.values())
		{
			if (action.type().equals(type))
			{
				result.add(action);
				for (MOFAction tmpAction = action; tmpAction.isOverriding();)
				{
					tmpAction = tmpAction.getOverriddenAction();
					if (tmpAction.type().equals(type))
					{
						result.add(tmpAction);
					}
				}
			}
		}
		return result;
	}

	synchronized Collection<MOFAction> getActionsOfType(Category category, String type)
	{
		if (actions == null) { return Collections.emptyList(); }
		final List<MOFAction> result = new ArrayList<>();
		for (MOFAction action : actions.values())
		{
			if (action.getCategory().equals(category) && action.type().equals(type))
			{
				result.add(action);
				for (MOFAction tmpAction = action; tmpAction.isOverriding();)
				{
					tmpAction = tmpAction.getOverriddenAction();
					if (tmpAction.getCategory().equals(category)
						&& tmpAction.type().equals(type))
					{
						result.add(tmpAction);
					}
				}
			}
		}
		return result;
	}

	/**
	 * @see scriptor.generic.kernel.MetaObjectFacade#getAllActionsOfType(java.lang.String)
	 */
	public List<MOFAction> getAllActionsOfType(String type)
	{
		final List<MOFAction> actions = new ArrayList<>();
		// Own actions come first, then those of all super-types in getAllSuperTypes order, with
		// EObject last.
		for (Iterator<MetaObjectFacade> i = getCurrentAndAllSupertypes(); i.hasNext();)
		{
			MetaObjectFacade metaObject = i.next();
			actions.addAll(metaObject.getActionsOfType(type));
		}
		return actions;
	}

	/**
	 * @see scriptor.generic.kernel.MetaObjectFacade#getAccessibleActionOfTypeNamed(java.lang.String,
	 * scriptor.generic.kernel.ManageableAction.Signature)
	 */
	public MOFAction getAccessibleActionOfTypeNamed(String type, ManageableAction.Signature signature)
	{
      // Candidates come from an unordered map, so if several match, which one is returned is not
      // fixed.
      for (Iterator<MOFAction> i = getAccessibleActionsOfType(type); i.hasNext();)
      {
         MOFAction action = i.next();
		   if (signature.matches(action)) { return action; }
      }
      return null;
	}

	/**
	 * @see scriptor.generic.kernel.MetaObjectFacade#getAccessibleActionsOfType(java.lang.String)
	 */
	public Iterator<MOFAction> getAccessibleActionsOfType(String type)
	{
		final Collection<MOFAction> actions = getAllActionsOfType(type);
		// keep one action per signature: a later action replaces the kept one unless the kept one's
		// meta-object is a kind of the later one's
		 final Map<ManageableAction.Signature, MOFAction> filteredActions = new HashMap<>();
		MetaObjectFacadeImpl root = this;
		// Example: if this eclass extends unrelated A and B that both define the signature, the
		// action seen later replaces the earlier one. This facade's own action is never replaced,
		// since this eclass is a kind of every super-type. The result comes from a HashMap, so its
		// order is unspecified.
		for (MOFAction action : actions)
		{
			ManageableAction.Signature signature = action.getSignature();
         if (!filteredActions.containsKey(signature))
         {
            filteredActions.put(signature, action);
         }
         else
         {
            MOFAction oldAction = filteredActions.get(signature);
				if (root.isKindOf(action.getMetaObjectFacade().getMetaObject())
					&& !oldAction.getMetaObjectFacade().isKindOf(
						action.getMetaObjectFacade().getMetaObject()))
				{
					filteredActions.put(signature, action);
				}
			}
		}
		return filteredActions.values().iterator();
	}

	public Iterator<Category> getCategories()
	{
		if (categories != null)
			return categories.values().iterator();
		return IteratorUtils.emptyIterator();
	}

	/**
	 * @param name the name of the category searched.
	 * @return the category whose the name is equal to the parameter of the method.
	 */
	public Category getCategory(String name)
	{
		if (categories != null)
			return categories.get(name);
		return null;
	}

	void removed(Category category)
	{
		if (categories != null)
		{
			categories.remove(category.getName());
		}
	}

	public Iterator getConcreteSubtypes()
	{
		return new FilteredIterator(getSubTypes().iterator(), new Filter()
		{
			public Object filter(Object object)
			{
				return ((MetaObjectFacade) object).getMetaObject().isAbstract() ? null : object;
			}
		});
	}

	protected Iterator<MetaObjectFacade> getCurrentAndAllSupertypes()
	{
		List<MetaObjectFacade> result = new ArrayList<>(getAllSuperTypes());
		result.add(0, this);
		return result.iterator();
	}

	public boolean isKindOf(EClass meta)
	{
		// EObject counts as a super-type of every eclass, consistent with getAllSuperTypes.
		if (getMetaObject().equals(meta)
			|| getMetaObject().getEAllSuperTypes().contains(meta)
			|| meta.equals(EcorePackage.eINSTANCE.getEObject())) { return true; }
		return false;
	}

	// simple accessors: setters and getters
	/**
	 * @see scriptor.generic.kernel.MetaObjectFacade#getMetaObject()
	 */
	public EClass getMetaObject()
	{
		return metaObject;
	}

	public String getMetaObjectQualifiedName()
	{
		return MiaGenEcoreUtil.getQualifiedName(metaObject, mmScriptsManager
			.getProject());
	}

	public String getMetaObjectUnambiguousName()
	{
		if (!getMetaObject().equals(EcorePackage.eINSTANCE.getEObject()))
			return getMetamodelDefinition().getUnambiguousName(getMetaObject());
		// EObject gets a fixed name instead of one from the metamodel definition.
		return "EObject";
	}

	public void setMetaObject(EClass metaObject)
	{
		this.metaObject = metaObject;
	}

	public MetamodelScriptsManager getMMScriptsManager()
	{
		return mmScriptsManager;
	}

	public List<MetaObjectFacade> getSubTypes()
	{
		// Computed once and cached; meta-objects added to the project afterwards are not picked
		// up.
		if (subTypes == null)
		{
			subTypes = new ArrayList<>();
         for (Iterator<EClass> iter = mmScriptsManager.getProject().getMetaObjects().iterator(); iter.hasNext();)
			{
				EClass eClass = iter.next();
				// Only direct sub-types are collected, by testing each eclass' direct super-types.
				if (eClass != getMetaObject())
				{
               // simple approach: is my eclass one of the current class' direct super-types? then it's a sub-type!
					if (eClass.getESuperTypes().contains(getMetaObject()))
					{
						MetaObjectFacade child = getMMScriptsManager().getMetaObjectFacade(
							eClass);
						if (child != null)
						{
							subTypes.add(child);
						}
					}
               // hard approach: if I represent EObject, I'm a super-type of all eclasses without a super-type in the MM scripts
					else if (getMetaObject().equals(EcorePackage.eINSTANCE.getEObject()))
					{
						// A root class is one whose super-types all lack a facade, including a
						// class with no super-types at all.
						boolean isARootClass = true;
                  for (Iterator iterator = eClass.getESuperTypes().iterator(); iterator.hasNext();)
						{
							EClass aSuperType = (EClass) iterator.next();
							if (getMMScriptsManager().getMetaObjectFacade(aSuperType) != null)
							{
								isARootClass = false;
							}
						}
						if (isARootClass)
						{
							subTypes.add(getMMScriptsManager().getMetaObjectFacade(eClass));
						}
					}
				}
			}
		}
		return subTypes;
	}
	
	public List<MetaObjectFacade> getSuperTypes()
	{
		// Cached on first call, like getSubTypes.
		if (superTypes == null)
		{
			superTypes = new ArrayList<>();
			MetaObjectFacade aSuperType = null;
      // I directly treat all my super-types from my ecore meta-object 
			for (EClass eClass : getMetaObject().getESuperTypes())
			{
				aSuperType = getMMScriptsManager().getMetaObjectFacade(eClass);
				if (aSuperType != null) // if I have any
				{
					superTypes.add(aSuperType);
				}
			}
         // if I had no super-types in the meta-model scripts, EObject becomes my super-type
			if (superTypes.isEmpty() && !getMetaObject().equals(EcorePackage.eINSTANCE.getEObject()))
			{
				superTypes.add(getMMScriptsManager().getMetaObjectFacade(EcorePackage.eINSTANCE.getEObject()));
			}
		}
		return superTypes;
	}

	public List<MetaObjectFacade> getAllSuperTypes()
	{
		final List<MetaObjectFacade> metaObjects = new ArrayList<>();
		MetaObjectFacade aSuperType = null;
		for (EClass eClass : getMetaObject().getEAllSuperTypes())
		{
			aSuperType = getMMScriptsManager().getMetaObjectFacade(eClass);
			if (aSuperType != null)
			{
				metaObjects.add(aSuperType);
			}
		}
      // EObject is considered as a universal super-type
		if (!getMetaObject().equals(EcorePackage.eINSTANCE.getEObject()))
			metaObjects.add(getMMScriptsManager().getMetaObjectFacade(
				EcorePackage.eINSTANCE.getEObject()));
		return metaObjects;
	}

	public boolean isProfile()
	{
		return false;
	}

	public MetamodelDefinition getMetamodelDefinition()
	{
		return getMMScriptsManager().getMetamodelDefinition();
	}

	public int compareTo(MetaObjectFacade o)
	{
		// Only simple names are compared, so eclasses with the same name in different packages
		// compare as equal.
		return getMetaObject().getName().compareTo(o.getMetaObject().getName());
	}

   /**
    * Returns the name of the java class defining this meta-object.
    * @return the name of the java class defining this meta-object.
    */
   public String getJavaClassName() {
      String className = metaObject.getInstanceClassName();
      // Example: an eclass named Foo with no instance class name yields "JAVATYPE_NOT_FOUND_Foo".
      if (className == null) className = JAVATYPE_NOT_FOUND_PREFIX + metaObject.getName();
      return className;
   }
   
   @Override
   public String toString() {
   	return getMetaObject().getName();
   }

	@Deprecated
	public boolean containsCurrentOrSuperTypeOf(MetaObjectFacade meta)
	{
		return equalsOrIsSuperTypeOf(meta);
	}

	public boolean equalsOrIsSuperTypeOf(MetaObjectFacade meta)
	{
		final List<MetaObjectFacade> currentAndAllSupertypes = new ArrayList<>();
		// True when this facade is meta itself or one of meta's super-types, the EObject facade
		// included.
		currentAndAllSupertypes.add(meta);
		currentAndAllSupertypes.addAll(meta.getAllSuperTypes());
		return currentAndAllSupertypes.contains(this);
	}

	public boolean containsPackageElement(PackageElement e){
		if(e instanceof Scenario){
			Scenario scn = (Scenario) e;
			if(scenarios != null && scenarios.get(scn.getName())!=null){
				return true;
			}
			return false;
		}
      if (e instanceof MOFAction) {
      	MOFAction a=(MOFAction) e;
			// Matches by signature only, so this is true whenever any action is registered under
			// the same signature.
			if (actions != null && actions.get(a.getSignature()) != null) { return true; }
         return false;
      }
		return false;
	}

   /**
    * Collect all actions from super-class and overriden them. Only the most specific actions will be returned.
    * @return an unmodifiable view of the map
    */
   public Collection<MOFAction> getAllActions() {
      // Own chain heads take precedence. For any other signature, the first super-type in
      // getSuperTypes order that provides it wins, recursively.
      Map<ManageableAction.Signature, MOFAction> map = new HashMap<>();
      if (actions != null) map.putAll(actions);
      // undertake recursively over all superTypes
      for (MetaObjectFacade superType : getSuperTypes()) {
         // does not overrde if already present
         for (MOFAction superAction : superType.getAllActions()) {
            if (map.get(superAction.getSignature()) == null) map.put(superAction.getSignature(), superAction);
         }
      }
      return Collections.unmodifiableCollection(map.values());
   }

}
