/*
 * Holds one package of a scripts project: its actions, kept in a list created on first use, and
 * its scenarios, plus an optional single extension package that links packages into a chain. Every
 * add method runs the access check of checkCanCreationAction first. Most of them then run
 * checkDeclaration, which validates the name and parameter names and then the signature's
 * uniqueness through checkUnicity. Each then builds the action and passes it to postCreation.
 * Moving, removing and renaming elements update the modified flag and fire a
 * "containedElementsCount" change. updateChildError sets the package's error from its children's
 * resolve errors.
 */
package scriptor.generic.kernel.internal;

import com.mia.common.Resolvable;
import com.mia.common.ResolveException;
import com.mia.common.util.Strings;
import com.mia.internal.core.resource.ProjectUnitLock;
import com.mia.itmf.lm.core.ILmConnection;
import com.mia.itmf.lm.core.LmException;
import com.mia.studio.common.core.internal.utils.PluginUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.generation.compilation.internal.exported.CompilationHelper;
import com.mia.studio.kernel.compiler.IActionCompiler;
import com.mia.studio.kernel.compiler.ImportSet;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.emf.common.util.UniqueEList;

import scriptor.generic.Scriptor;
import scriptor.generic.common.VisibilityKind;
import scriptor.generic.io.PackageWriter;
import scriptor.generic.kernel.ActionManager;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.GenerationStep;
import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroCondition;
import scriptor.generic.kernel.MacroPostWriteAction;
import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.MacroPreAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.PackageExtension;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.ScriptorActionCounter;
import scriptor.generic.kernel.ScriptorActionIdentifier;
import scriptor.generic.kernel.StatisticsProperties;
import scriptor.generic.kernel.Template;
import scriptor.generic.packages.BasicPackageBuilder;
import scriptor.generic.packages.DuplicateScriptException;

/**
 * <p>
 * <em>Abstract representation of a package</em>.
 * </p>
 * A <code>Package</code> is a logical level of project.
 * 
 * @see Action
 */
class PackageImpl extends AbstractProjectUnit implements Package
{
    
    /**
     * List of all scenarii
     */
    private List<Scenario> scenarios = new ArrayList<>(0);
    
    /**
     * Default imports
     */
    private ImportSet defaultImportSet;
    
    /**
     * Lock state
     */
    private ProjectUnitLock lock;

    /**
     * The list of actions that this package contains.
     */
    private List<MOFAction> actions;

    /**
     * Package extensions, if any.
     */
    private PackageExtension extension;
    
    /**
     * True once the package has been removed
     */
    private boolean isRemoved = false;
    
    /**
     * True if the package is loading, false otherwise
     */
    private boolean loading = false;
    

    /**
     * Default constructor
     * @param project Package parent
     * @param aName name of package
     */
    PackageImpl(ProjectImpl project, String aName)
    {
        super(project, aName);
    }
    
    /**
     * Computed from the project's metamodel definition on the first call and cached; nothing in
     * this class clears the cache, so later calls return the same instance.
     */
    ImportSet getDefaultImportSet()
    {
        if (this.defaultImportSet == null)
            this.defaultImportSet = CompilationHelper.getDefaultImportSet(getProject().getMetamodelDefinition());
        
        return this.defaultImportSet;
    }
    
    /**
     * {@inheritDoc}
     */
    public ProjectUnitLock getLock()
    {
        // A lock that was never set, or was set to null, reads as NOT_LOCKED, so callers such as
        // save and checkCanCreationAction never see null.
        if (this.lock == null)
        {
            this.lock = ProjectUnitLock.NOT_LOCKED;
        }

        return this.lock;
    }

    /**
     * {@inheritDoc}
     */
    public void setLock(ProjectUnitLock aLock)
    {
        // Accepts null, which makes the next getLock call fall back to NOT_LOCKED.
        this.lock = aLock;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MSPackage getArtefact()
    {
        // Assumes the artefact held by the superclass is an MSPackage; any other type fails here
        // with a ClassCastException.
        return (MSPackage) super.getArtefact();
    }

    /**
     * Property actions are left out of the count, and every scenario is added. For example, 5
     * actions of which 2 are properties, plus 3 scenarios, gives 3 + 3 = 6. The loop iterates over
     * a snapshot copy of the action list.
     */
    public int getContainedElementsCount()
    {
        int number = 0;
        for (MOFAction current : new ArrayList<MOFAction>(getActions()))
        {
            if (!current.isProperty())
                number++;
        }
        number += this.scenarios.size();
        return number;
    }
    
    /**
     * Notifies that a transformation was removed
     */
    void transformationRemoved()
    {
        // Only notifies listeners of the count change; unlike actionRemoved, it doesn't mark the
        // package modified.
        firePropertyChanged("containedElementsCount", false, null, null);
    }

    void actionRemoved(MOFAction aMOFAction)
    {
        // The action leaves the list before the event fires, so listeners that call
        // getContainedElementsCount already see the lower count.
        unregisterAction(aMOFAction);
        setModified(true);
        firePropertyChanged("containedElementsCount", false, null, null);
    }

    void actionRenamed(MOFAction action, ManageableAction.Signature oldSignature,
            ManageableAction.Signature newSignature)
    {
        // Marks the package modified and fires a count change.
        setModified(true);
        firePropertyChanged("containedElementsCount", false, null, null);
    }

    void categoryRenamed()
    {
        // Marks the package modified and fires a count change.
        setModified(true);
        firePropertyChanged("containedElementsCount", false, null, null);
    }

    void attachAction(MOFAction aMOFAction)
    {
        // When the action already belongs to a package, that package is marked modified and loses
        // the action before it is registered here, so the action is listed only once. If the old
        // package is this one, the action is taken out and appended again at the end. The cast
        // assumes the old package is a PackageImpl.
        if (aMOFAction.getPackage() != null)
        {
            aMOFAction.getPackage().setModified(true);
            ((PackageImpl) aMOFAction.getPackage()).unregisterAction(aMOFAction);
        }
        registerAction(aMOFAction);
        firePropertyChanged("containedElementsCount", false, null, null);
        setModified(true);
    }

    void registerAction(MOFAction anAction)
    {
        // The list is created on the first registration. There is no duplicate check, so
        // registering the same action twice lists it twice.
        if (this.actions == null)
            this.actions = new ArrayList<MOFAction>();

        this.actions.add(anAction);
    }

    void unregisterAction(MOFAction anAction)
    {
        // Removes only the first equal occurrence, and does nothing if no action was ever
        // registered.
        if (this.actions != null)
            this.actions.remove(anAction);
    }

    /**
     * Returns the live list, so changes made through it change the package. Before any
     * registration it returns an immutable empty list, on which add throws
     * UnsupportedOperationException.
     */
    public Collection<MOFAction> getActions()
    {
        if (this.actions != null)
            return this.actions;
        
        return Collections.<MOFAction>emptyList();
    }

    /**
     * Matches type() exactly and is case-sensitive. getFileTemplates relies on this method with
     * the type string "FileTemplate". The result is a new list.
     */
    public Collection<MOFAction> getActionsOfType(String actionType)
    {
        List<MOFAction> result = new ArrayList<MOFAction>();
        for (MOFAction action : getActions())
        {
            if (action.type().equals(actionType))
                result.add(action);
        }
        return result;
    }    

    /**
     * Returns every action whose name equals the argument, whatever its parameters, as a new list
     * that is empty when none match.
     */
    public Collection<MOFAction> getActions(String anActionName)
    {
        List<MOFAction> result = new ArrayList<MOFAction>();
        
        for (MOFAction action : getActions())
        {
            if (action.getName().equals(anActionName))
                result.add(action);
        }
        
        return result;
    }

    /**
     * Matching is decided by Signature.matches and covers only this package's own actions.
     */
    public Collection<MOFAction> getActions(ManageableAction.Signature actionSignature)
    {
        List<MOFAction> result = new ArrayList<MOFAction>();

        for (MOFAction action : getActions())
        {
            if (actionSignature.matches(action))
                result.add(action);
        }
        return result;
    }

    /**
     * Searches every action of the project through getAllActionsInContainer, not only this
     * package, and stops at the first match.
     */
    public boolean canAccessOneActionMatching(ManageableAction.Signature aActionSignature)
    {
        boolean result = false;
        for (MOFAction action : getAllActionsInContainer())
        {
            if (aActionSignature.matches(action))
            {
                result = true;
                break;
            }
        }
        
        return result;
    }

    @Override
    protected boolean isNameAlreadyExist(String aName)
    {
        // Package names must be unique within the project, so this answers true when any package
        // of the project already uses the name.
        if (getProject().getPackage(aName) != null)
        {
            return true;
        }
        return false;
    }

    @Override
    public boolean isDocumentable()
    {
        return true;
    }
    
    @Override
    public boolean isResolvable()
    {
        return true;
    }

    /**
     * The flag is ignored, so isResolvable stays true for this class.
     */
    @Override
    public void setResolvable(boolean isResolvable)
    {
        //do nothing
    }

    /**
     * Nothing is resolved at package level; the call reports success.
     */
    public boolean resolve()
    {
        return true;
    }
    
    public void save(OutputStream out) throws IOException
    {
        // The writer is picked from the current lock state, and the package is first converted by
        // BasicPackageBuilder, then written with the metamodel's name.
        Scriptor scriptor = getProject().getManager().getScriptor();
        PackageWriter writer = scriptor.getResourceWriterFactory().createPackageWriter(getLock());
        String metamodelName = getProject().getMetamodelDefinition().getName();
        writer.fileOut(BasicPackageBuilder.newBasicPackage(this), metamodelName, out);
    }

    public void exportStandalone(OutputStream out) throws IOException
    {
        // Same steps as save, except that the standalone writer is created without the lock.
        Scriptor scriptor = getProject().getManager().getScriptor();
        PackageWriter writer = scriptor.getResourceWriterFactory().createPackageStandaloneWriter();
        String metamodelName = getProject().getMetamodelDefinition().getName();
        writer.fileOut(BasicPackageBuilder.newBasicPackage(this), metamodelName, out);
    }

    @Override
    public String getDefaultFilenameExtension()
    {
        return "pkg";
    }

    @Override
    public void remove()
    {
        // The extension is removed before this package, so it is removed as well.
        if (isExtended())
        {
            getExtension().remove();
        }
        
        // The flag is set only after super.remove() returns. If that call throws, isRemoved()
        // still relies on the superclass alone.
        super.remove();
        
        this.isRemoved = true;
    }

    public String getKind()
    {
        return "Package";
    }

    public String getKinds()
    {
        return "Packages";
    }

    @Override
    protected void basicRemove()
    {
        // Detaches this package from its project's units.
        getProject().removeUnit(this);
    }
    
    /**
     * Checks if an action creation is allowed by the current user's rights, or
     * by the current project state
     * 
     * @throws SecurityException
     *             when creation is forbidden
     */
    final void checkCanCreationAction()
    {
        // The access check is skipped only while the lock is WILL_BE_LOCKED. Otherwise the
        // connection's access policy is asked about "actions" with this package's action counter.
        // A refusal arrives as an LmException and is turned into an unchecked SecurityException
        // that keeps only the message. The add methods call this first, so a refused creation
        // builds nothing.
        if (getLock() != ProjectUnitLock.WILL_BE_LOCKED)
        {
            try
            {
                Scriptor scriptor = getProject().getManager().getScriptor();
                ILmConnection booster = scriptor.getConnection();
                booster.getAccessPolicy().checkAccess(booster, "actions", ScriptorActionCounter.getInstance(this));
            }
            catch (LmException e)
            {
                throw new SecurityException(e.getMessage());
            }
        }
    }

    public void checkDeclaration(IActionDeclaration declaration)
    {
        // A plain creation: no action is being renamed and no future owner is known.
        checkDeclaration(declaration, null, null);
    }

    /**
     * Checks if action name is not null,
     * is a valid identifier and not a java keyword
     * 
     * @param name action's name
     * 
     * @throws IllegalArgumentException if action's name is null, and not a valid identifier
     */
    static void checkName(String name)
    {
        // A null or empty message means the identifier is valid; any other text becomes the
        // exception message.
        String message = ScriptorActionIdentifier.checkActionIdentifier(name);
        if (!Strings.isEmpty(message))
            throw new IllegalArgumentException(message);
    }

    /**
     * Checks the declaration of an action to be added in this {@link PackageImpl}, relatively
     * to the declaration's category.
     * <p>
     * It also checks whether the action's signature is not used already in the
     * package.
     *
     * @param declaration
     *            declaration of the action to check
     * @param actionToRename
     *            action to rename
     * @param willBecomeOwner
     *            The meta-object that will own the action if creation succeeds
     * @throws DuplicateNameException
     *             if an action with the same signature exists already in the
     *             declaration's category
     */
    void checkDeclaration(IActionDeclaration declaration, MOFAction actionToRename, MOFAction willBecomeOwner)
            throws DuplicateNameException
    {
        checkName(declaration.getName());

        // Parameter names are validated by the metamodel's action manager, not by checkName.
        ActionManager manager = this.getMetamodelScriptsManager().getActionManager();

        List<String> parameterNames = new ArrayList<String>();
        // Parameter names are checked in declaration order. For parameters (a, b, a), the third
        // one throws "Duplicate Parameter "a" in action ..." before uniqueness is looked at.
        for (int i = 0; i < declaration.getParameters().length; i++)
        {
            String parameterName = declaration.getParameters()[i].getName();

            manager.checkActionParameterIdentifier(parameterName);

            if (parameterNames.contains(parameterName))
            {
                throw new IllegalArgumentException("Duplicate Parameter \"" + parameterName + "\" in action \""
                        + declaration.getName() + "\"");
            }
            parameterNames.add(parameterName);
        }

        // Uniqueness comes last, so an invalid name or parameter is reported before any lookup on
        // the meta-object.
        checkUnicity(declaration, actionToRename, willBecomeOwner);
    }

    /**
     * Checks whether another action exists, with the same signature in
     * the declaration's category
     *
     * @param declaration
     *            declaration of the action to add
     * @param actionToRename
     *            action to rename. <code>null</code> if it is a creation
     * @param willBecomeOwner
     *            The meta-object that will own the action if creation succeeds
     * @throws DuplicateNameException
     *             if action exists already
     */
    protected void checkUnicity(IActionDeclaration declaration, MOFAction actionToRename,
            MOFAction willBecomeOwner) throws DuplicateNameException
    {
        // The lookup runs on the meta-object of the declaration's category, taking the future
        // owner into account.
        MOFAction action = declaration.getCategory().getMetaObject()
        		.getAction(declaration.getSignature(), willBecomeOwner);
        if (action != null)
        {
            // Finding the very action that is being renamed is no conflict.
            if ((actionToRename == null) || !action.equals(actionToRename))
            {
                // The walk starts at the extension of the conflicting action's package, then
                // follows the chain; it ends only when the chain ends or reaches this package.
                // With A extended by B, declaring in B a signature that exists in A gives P = B,
                // so it is allowed. Declaring in A a signature that exists in B gives P = null, so
                // it throws. A clash inside this same package also throws unless the chain loops
                // back to it.
                Package P = action.getPackage().getExtension();
                
                boolean result = this.equals(P);
                
                while ((P != null) && !result)
                {
                    P = P.getExtension();
                    result = this.equals(P);
                }
                
                if (!result)
                {
                    // The exception carries the action name, its parameter count as text, this
                    // package's name and the name of the package that owns the conflicting action.
                    throw new DuplicateScriptException(action.getName(), 
                                                       Integer.toString(action.getParameters().length),
                                                       getName(),
                                                       action.getPackage().getName());
                }
            }
        }
    }
    
    public Macro addMacro(IActionDeclaration declaration, String source)
    {
    	// Access is checked before the declaration, so a refused user never gets declaration
    	// errors.
    	checkCanCreationAction();
    	checkDeclaration(declaration);
        return postCreation(new MacroImpl(this, declaration, source));
    }

    /**
     * The future owner is passed to checkUnicity, so the uniqueness lookup on the meta-object can
     * take it into account.
     */
    public MacroCondition addPrecondition(IActionDeclaration declaration, String source, MOFAction willBecomeOwner)
    {
        checkCanCreationAction();
        checkDeclaration(declaration, null, willBecomeOwner);
        return postCreation(new MacroConditionImpl(this, declaration, source));
    }

    /**
     * This overload runs only the access check; it doesn't call checkDeclaration, so no name,
     * parameter or uniqueness check runs.
     */
    public MacroCondition addPrecondition(IActionDeclaration declaration, String source)
    {
        checkCanCreationAction();
    	MacroCondition precondition = new MacroConditionImpl(this, declaration, source);
        return postCreation(precondition);
    }

    public MacroPreAction addPreAction(IActionDeclaration declaration, String source, MOFAction willBecomeOwner)
    {
        checkCanCreationAction();
        checkDeclaration(declaration, null, willBecomeOwner);
        return postCreation(new MacroPreActionImpl(this, declaration, source));
    }

    /**
     * Like the precondition overload without an owner, this runs only the access check before
     * building the pre-action.
     */
    public MacroPreAction addPreAction(IActionDeclaration declaration, String source)
    {
        checkCanCreationAction();
    	MacroPreAction preAction = new MacroPreActionImpl(this, declaration, source);

        return postCreation(preAction);
    }

    public MacroPostaction addPostaction(IActionDeclaration declaration, String source, MOFAction willBecomeOwner)
    {
        checkCanCreationAction();
        checkDeclaration(declaration, null, willBecomeOwner);
        return postCreation(new MacroPostactionImpl(this, declaration, source));
    }

    /**
     * This runs only the access check before construction; no declaration check is made.
     */
    public MacroPostaction addPostaction(IActionDeclaration declaration, String source)
    {
        checkCanCreationAction();
    	return postCreation(new MacroPostactionImpl(this, declaration, source));
    }
    
    /**
     * The declaration is checked without an action to rename or a future owner.
     */
    public MacroPostWriteAction addPostWriteAction(IActionDeclaration declaration, String source)
    {
        checkCanCreationAction();
    	checkDeclaration(declaration);
    	
        MacroPostWriteAction pwa = new MacroPostWriteActionImpl(this, declaration, source);
        
        return postCreation(pwa);        
    }
    
    public FileTemplate addFileTemplate(IActionDeclaration declaration, String source, String filename)
    {
    	// The two-argument overload already runs the checks and postCreation. The filename is set
    	// afterwards, and postCreation runs again so that checkCallsOnChange runs once the
    	// filename is set.
    	FileTemplate aFileTemplate = addFileTemplate(declaration, source);
    	aFileTemplate.newFilename(filename);
    	
    	return postCreation(aFileTemplate);    	
    }

    /**
     * Same steps as addMacro: access check, full declaration check, then construction.
     */
    public Template addTemplate(IActionDeclaration declaration, String source)
    {
        checkCanCreationAction();
        checkDeclaration(declaration);
        return postCreation(new TemplateImpl(this, declaration, source));
    }

    public Template addTemplate(IActionDeclaration declaration, String source, MOFAction willBecomeOwner)
    {
        checkCanCreationAction();
        checkDeclaration(declaration, null, willBecomeOwner);
        return postCreation(new TemplateImpl(this, declaration, source));
    }

    public FileTemplate addFileTemplate(IActionDeclaration declaration, String source)
    {
        checkCanCreationAction();
        checkDeclaration(declaration);
    	FileTemplate aFileTemplate = new FileTemplateImpl(this, declaration, source);
        return postCreation(aFileTemplate);
    }

    /**
     * The return meta-object is passed only to the service constructor; the checks don't use it.
     */
    public MacroService addService(IActionDeclaration declaration, String source, MetaObjectFacade returnMeta)
    {
        checkCanCreationAction();
        checkDeclaration(declaration);
        return postCreation(new MacroServiceImpl(this, declaration, source, returnMeta));
    }

    /**
     * Runs the post-creation checks on a newly created action
     *
     * @param action
     *            action newly created
     * @return the action newly created
     */
    private static <T extends MOFAction> T postCreation(T action)
    {
    	// The generic type lets each add method return the concrete action type without a cast.
    	action.checkCallsOnChange();
        return action;
    }
    
    public boolean isSystem()
    {
        return false;
    }

    @Override
    protected Collection<PackageElement> basicGetContainedElements()
    {
        // Contained elements are the scenarios followed by the actions.
        return getPackageElements();
    }

    public Collection<MOFAction> getAllActionsInContainer()
    {
        // The container is the whole project, so the actions returned can belong to other
        // packages.
        return getProject().getActions();
    }

    public Collection<PackageElement> getAllPackageElementsInContainer()
    {
        return getProject().getPackageElements();
    }
    
    public Collection<MOFAction> getSynonymObjects(ManageableAction.Signature aSignature)
    {
        // Synonyms are searched across the whole project, by signature.
        return getProject().getActions(aSignature);
    }
    
    public void cut()
    {
        //Nothing
    }

    public PackageExtension getExtension()
    {
        return this.extension;
    }

    public void setExtension(PackageExtension subPackage)
    {
        this.extension = subPackage;
    }
    
    public boolean isExtended()
    {
        // True exactly when an extension package is set.
        if (getExtension() != null)
        {
            return true;
        }
        return false;
    }
    
    public boolean isExtensionOf(Package _package)
    {
        // Walks down the extension chain of the given package recursively. With A extended by B
        // and B by C, C.isExtensionOf(A) checks A's extension (B, no), then B's (C, yes). It
        // returns false for null and for the package itself.
        boolean result = false;
        if (_package != null)
        {
            result = (_package.getExtension() == this) || (isExtensionOf(_package.getExtension()));
        }
        
        return result;
    }

    public List<Package> getPackageHierarchy()
    {
        // Order: packages this one extends (none here), then this package, then its extensions
        // from nearest to farthest. With A extended by B, A gives [A, B].
        List<Package> allPackages = new ArrayList<Package>();
        
        allPackages.addAll(getExtendedPackages());
        allPackages.add(this);

        
        allPackages.addAll(getPackageExtensions());

        return allPackages;
    }

    /**
     * The base behaviour gives an immutable empty list, so adding to the result throws
     * UnsupportedOperationException.
     */
    public List<Package> getExtendedPackages()
    {
        // By default, this method returns an empty list. Subclasses should
        // override this and provide a package list if it is possible to have
        // multiple package inheritance.

        return Collections.emptyList();
    }

    public List<Package> getPackageExtensions()
    {
        List<Package> allPackages = new ArrayList<Package>();

        // The chain is built recursively through each extension's own getPackageExtensions,
        // nearest first; A extended by B, B by C gives [B, C] for A.
        if (isExtended() == true)
        {
            allPackages.add(getExtension());
            allPackages.addAll(getExtension().getPackageExtensions());
        }

        return allPackages;
    }
    
    /**
     * Updates package status
     */
    public void actionModified()
    {
        // The package flag is recomputed from the actions alone. When no action is modified, the
        // package is set unmodified even if it was marked modified by a scenario removal or a
        // rename.
        boolean hasModifiedAction = false;
        
        for (MOFAction action : getActions())
        {
            if (action.isModified())
            {
                hasModifiedAction = true;
                break;
            }
        }
        
        setModified(hasModifiedAction);
    }

    /**
     * Returns all package's actions which are flagged as modified
     * 
     * @return the list of modified actions
     */
    public List<MOFAction> getModifiedActions()
    {
        // Keeps list order and returns an empty list when there are no actions.
        List<MOFAction> modifiedActions = new ArrayList<MOFAction>();

        for (MOFAction action : getActions())
        {
            if (action.isModified())
            {
                modifiedActions.add(action);
            }
        }

        return modifiedActions;
    }

    public StatisticsProperties getPackageProperties()
    {
        // Statistics are built from the live action and scenario lists, not from copies.
        return new StatisticsPropertiesImpl(getActions(), getScenarios());
    }

    public Scenario addScenario(String name, Category category, VisibilityKind visibility)
    {
        // Builds a ScenarioImpl owned by this package; this method itself doesn't add it to the
        // scenario list, which is what addScenario(Scenario) does.
        return new ScenarioImpl(this, category, visibility, name);
    }

    public Scenario addScenario(Scenario scenario)
    {
        // No duplicate check is made. The resolve manager is cast to BasicResolveManager, and the
        // scenario is marked unmodified after the event. The package's own modified flag is not
        // touched.
        this.scenarios.add(scenario);
        ((BasicResolveManager) scenario.getResolveManager()).updateReferenceStatus(scenario);
        firePropertyChanged("containedElementsCount", false, null, null);
        scenario.setModified(false);
        return scenario;
    }

    public boolean removeScenario(Scenario scenario)
    {
        // Only removes from the list and returns whether it was present; the modified flag and the
        // event are handled by scenarioRemoved.
        return this.scenarios.remove(scenario);
    }
    
    void scenarioRemoved(Scenario scenario)
    {
        setModified(true);
        firePropertyChanged("containedElementsCount", false, null, null);
    }

    void scenarioRenamed(Scenario scenario)
    {
        // Unlike scenarioRemoved, a rename only notifies listeners and leaves the modified flag as
        // it is.
        firePropertyChanged("containedElementsCount", false, null, null);
    }

    public List<GenerationStep> getGenerationSteps()
    {
        // Scenarios come first, then file templates.
        List<GenerationStep> generationSteps = new ArrayList<>();
        generationSteps.addAll(getScenarios());
        generationSteps.addAll(getFileTemplates());
        return generationSteps;
    }

    /**
     * {@inheritDoc}
     */
    public List<Scenario> getScenarios()
    {
        // Returns the live list; changes made through it bypass addScenario and its events.
        return this.scenarios;
    }

    public List<Scenario> getScenarios(String name)
    {
        // Returns every scenario with that name, on any meta-object, as a new list.
        List<Scenario> homonyms = new ArrayList<Scenario>();

        for (Scenario scenario : getScenarios())
        {
            if (scenario.getName().equals(name))
            {
                homonyms.add(scenario);
            }
        }
        return homonyms;
    }
    
    /**
     * {@inheritDoc}
     */
    public Scenario getScenario(String name, MetaObjectFacade meta)
    {
        // The non-short-circuit & always evaluates both conditions, and the loop doesn't stop, so
        // with several matches the last one is returned; null when none match.
        Scenario result = null;
        for (Scenario scenario : getScenarios())
        {
            if (scenario.getName().equals(name) & scenario.getMetaObjectFacade().equals(meta))
            {
                result = scenario;
            }
        }
        return result;
    }

    public List<Scenario> getScenariosByVisibility(VisibilityKind visibility)
    {
        // A null visibility is rejected up front instead of matching nothing.
        if (visibility == null)
            throw new IllegalArgumentException("visibility function parameter is null");
        List<Scenario> scenarios = new LinkedList<Scenario>();
        for (Scenario scenario : getScenarios())
        {
            if (visibility.equals(scenario.getVisibility()))
                scenarios.add(scenario);
        }
        return scenarios;
    }

    /**
     * Find all package elements
     * @return all package elements
     */
    public Collection<PackageElement> getPackageElements()
    {
        // Scenarios come first, then actions, in a new list.
        Collection<PackageElement> packageElements = new ArrayList<PackageElement>();

        packageElements.addAll(getScenarios());
        packageElements.addAll(getActions());

        return packageElements;
    }
    
    public List<FileTemplate> getFileTemplates()
    {
        List<FileTemplate> fileTemplates = new ArrayList<FileTemplate>();
        // The raw Collection lets MOFActions of type "FileTemplate" go into a FileTemplate list
        // without a cast. A non-FileTemplate action with that type would fail only when an element
        // is read.
        Collection coll = getActionsOfType("FileTemplate");
        fileTemplates.addAll(coll);
        return fileTemplates;
    }
    
    /**
     * Checks that a Scenario can be added
     * @param metaobject scenario's metaobject
     * @param scenarioName scenario's name
     * @throws DuplicateNameException it exits a scenario with the same signature 
     */
    public void checkScenarioDeclaration(MetaObjectFacade metaobject, String scenarioName)
            throws DuplicateNameException
    {
        // Checks scenarios across the whole project, not just this package. Only the same
        // meta-object and the same name together count as a duplicate.
        for (Scenario scenario : getProject().getScenarios())
        {
            if (scenario.getMetaObjectFacade().equals(metaobject))
            {
                if (scenario.getName().equals(scenarioName))
                    throw new DuplicateNameException(scenarioName);
            }
        }
    }
    
    @Override
    public boolean isRemoved()
    {
        // The local flag set by remove() takes precedence; otherwise the superclass decides.
        if (this.isRemoved)
            return true;
        else
            return super.isRemoved();
    }

    /**
     * Counts the public generation steps (file templates and scenarios) of this
     * package for the given meta-object. <br/> This can be useful to 
     * check if a Meta-Object has pubicScenarios.
     * @param aMetaObject The meta-object which you want to check the public scenarios
     * @return the number of public generation steps of the meta-object
     */
    public int countPublicGenerationSteps(MetaObjectFacade aMetaObject)
    {
        // File templates and scenarios are both filtered on meta-object and PUBLIC visibility. For
        // example, 2 public file templates and 1 private scenario for the same meta-object give 2.
        List<GenerationStep> gss = new ArrayList<GenerationStep>();
        List<GenerationStep> publicGSs = new ArrayList<GenerationStep>(); 

        gss.addAll(getFileTemplates());
        gss.addAll(getScenarios());
       
        for(GenerationStep gs :gss)
        {
            if(gs.getMetaObjectFacade().equals(aMetaObject))
            {
                if(gs.getVisibility().equals(VisibilityKind.PUBLIC))
                {
                    publicGSs.add(gs);
                }
            }
        }
        
        return publicGSs.size();

    }
    

    @Override
    public void rename(String newName)
    {
        // The old name is read before setName so the change can be detected.
        String oldValue = getName();
        
        setName(newName);
        
        if (isExtended())
        {
            // The extension is marked modified only when the name really changed. Renaming to the
            // same name sets its flag to false, clearing any earlier modification.
            getExtension().setModified(!oldValue.equals(newName));
        }
        
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    public boolean isLoading()
    {
        return this.loading;
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    public void setLoading(boolean aLoading)
    {
        // Only stores the flag; this class doesn't read it anywhere.
        this.loading = aLoading;
    }   
    
    @Override
    public String toString()
    {
        // Includes the artefact and project through their own toString.
        StringBuilder b = new StringBuilder();
        b.append("Package (artefact : ");
        b.append(getArtefact());
        b.append(" ,Project : ");
        b.append(getProject());
        b.append(")");
        return b.toString();
    }

    public String getJavaName()
    {
        // The Java package name is derived from the package name by the action compiler.
        return IActionCompiler.INSTANCE.getJavaPackageName(getName(), true);
    }
    
    @Override
    void updateChildError()
    {
        // Returns early when the package isn't resolvable, but this class always reports
        // resolvable.
        if (!isResolvable())
            return;
        
        ResolveException lastError = basicGetLastError();
        
        // An error raised by this package itself is kept as is.
        if (lastError !=null && lastError.isSource(this))
        {
            return;
        }
        //if lastError is the error of our children, we  don't want to replace the real error by another of this child.
        //This prevent recursivity
        else if (lastError != null 
                && lastError.getSource() instanceof PackageElement
                && this == ((PackageElement)lastError.getSource()).getPackage()
                && lastError.getSource().getLastError()!=null)
        {
            ResolveException childError = lastError.getSource().getLastError();
            if(!childError.equals(lastError.getTargetException()))
            {
                basicSetLastError(new ResolveException(childError,
                        (lastError.getSource().isLightweightResolvable()) ? 0 : 1));
            }
            return;
        }
        else
        {
            ResolveException childError = null;

            // Scans scenarios, then actions, skipping removed or error-free items. The first
            // warning seen while nothing is recorded is remembered. A later error from a
            // lightweight-resolvable item is set at once with 0 and ends the scan. Otherwise only
            // the first error is kept, so an earlier warning also keeps out a later
            // non-lightweight error.
            for (Object object : basicGetContainedElements())
            {
                Resolvable item = (Resolvable) object;
                if (item != null && !item.isRemoved() && item.hasError())
                {
                    lastError = item.getLastError();
                    if (lastError != null)
                    {
                        if (childError == null && lastError.isWarning())
                        {
                            childError = lastError;
                        }
                        else if (item.isLightweightResolvable())
                        {
                            basicSetLastError(new ResolveException(lastError, 0));
                            return;
                        }
                        else
                        {
                            if (childError == null)
                            {
                                childError = lastError;
                            }
                        }
                    }
                }

            }
            // Any remembered child error is wrapped with 1; with none, the package's error is
            // cleared.
            if (childError != null)
            {
                basicSetLastError(new ResolveException(childError, 1));
            }
            else
            {
                basicSetLastError(null);
            }
        }

    }
    
    public List<Scenario> getPotentialUsageInScenarios(){
        // UniqueEList drops duplicates, so a scenario reached twice is listed once.
        List<Scenario> usages = new UniqueEList<Scenario>();

        Project currentProject=this.getProject();
        
        // Without a project the result is an empty list.
        if (currentProject != null)
        {
            usages.addAll(currentProject.getScenarios());    
            //find workspace scenarios of the projects that require this scripts project
            for (Project project : getProject().getManager().getProjects())
            {
                //do not try to add twice the usages of this project as the one of currentProject
                if (currentProject == project)
                {
                    continue;
                }
                // Another project's scenarios are included only when its workspace-required
                // bundles include the current project's symbolic name.
                List<String> potentialUsers =  PluginUtils.getWorkspaceRequired(project.getBundleSymbolicName(), null);
                
                if (potentialUsers.contains(currentProject.getBundleSymbolicName()))
                {
                    usages.addAll(project.getScenarios());
                }
            }
        }
        
        // The returned list is unmodifiable; add or remove calls on it throw
        // UnsupportedOperationException.
        return Collections.unmodifiableList(usages);
    }
}
