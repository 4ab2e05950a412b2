/*
 * Manages one script action attached to a meta object, from source text through call parsing, call
 * qualification and Java compilation to evaluation on a target. An int status made of flag bytes
 * records how far the action has got, and every transition goes through setStatus. Each action
 * records which actions it calls, and each callee records this action as an invoker. Parsing must
 * run before qualifyCalls, and resolve runs bind, then parse and qualify or resolveCalls. Any
 * status change is passed on through resolveCallsOnChange to invokers and, for a property, to its
 * owner. Errors are held in a Java slot and a resolution slot, and both are mirrored as workspace
 * problem markers.
 */
package scriptor.generic.kernel.internal;

import com.mia.common.ISourceProblem;
import com.mia.common.ResolveException;
import com.mia.common.ResolveManager;
import com.mia.core.util.AbortedException;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IFileUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.util.JobActivityWaiter;
import com.mia.studio.generation.MiaGenerationPlugin;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;
import com.mia.studio.kernel.MiaKernelPlugin;
import com.mia.studio.kernel.compiler.Action;
import com.mia.studio.kernel.compiler.CompileException;
import com.mia.studio.kernel.compiler.IActionCompiler;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.UniqueEList;
import org.eclipse.emf.ecore.EObject;

import scriptor.generic.generation.GenerationManager;
import scriptor.generic.kernel.ActionManager;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.EvaluationRuntimeException;
import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MOFActionUtils;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.TypeKind;

/**
 * Abstract base for script actions. Subclasses supply parseSource, the call-position queries and
 * isFullyResolvable, and may override newProperty, actionCallFilter and checkCall. Properties are
 * themselves MOFActionImpl instances whose RootAction code is nested in this action's code.
 */
abstract class MOFActionImpl extends AbstractMOFAction
{
    /**
     * Bound passed to both workspace wait calls in getSourceFile: one before the refresh of the
     * generated file and one after it.
     */
    private static final long SOURCE_BUILD_LATENCY = 10000;

    /**
     * Shared empty array returned by getParameters while no parameters are set, so callers get a
     * length of 0 rather than null.
     */
    private static final ManageableAction.Parameter[] EMPTY_PARAMETERS = new ManageableAction.Parameter[0];

    protected static final String CURRENT = "current";

    /**
     * Top byte, 0xFF000000. Tests use (status & REMOVED) == REMOVED, so all eight bits must be set
     * to count. basicSetSignature sets it only briefly, while it passes on a signature change.
     */
    protected static final int REMOVED = 0xFF << 24; // when an action is removed
    // (from created category to
    // deleted category)

    protected static final int FATAL = 0xFF << 16;
    /**
     * Equals FATAL | COMPILED | RESOLVED, that is 0x00FF0011. A locked action therefore also tests
     * as FATAL, compiled and resolved. unlockCalls clears only the FATAL byte, which leaves 0x11.
     */
    protected static final int LOCKED = 0xFF << 16 | MOFActionImpl.COMPILED | MOFActionImpl.RESOLVED;
    /**
     * Byte 0x0000FF00. qualifyCalls and resolveCallsOnChange set it only while they work, and
     * resolve returns at once while it is set. This stops resolution from re-entering the action
     * that is currently running.
     */
    protected static final int UNRESOLVABLE = 0xFF << 8; // called child has error
    protected static final int INVALID = 0x00; // init value must be set to 0 or
    // to an invalid status
    protected static final int RESOLVED = 0x01; // this action has been parsed
    /**
     * Together with RESOLVED and QUALIFIED this gives 0x31, the one status that setStatus treats
     * as fully valid and that makes it clear both stored errors.
     */
    protected static final int COMPILED = 0x01 << 4; // a representation of this action has been compiled
    protected static final int QUALIFIED = 0x01 << 5; // a representation of this action has been qualified

    /**
     * Owning package. It provides the action container, the resolve manager and the modified flag.
     * remove sets it to null, so package calls must not run after removal.
     */
    private PackageImpl _package;

    private CategoryInternal category;

    /**
     * Raw map from each called action name to a List of Integer source offsets.
     * registerCallReference fills it during parsing, and parse resets it to null. It is exposed
     * only while RESOLVED is set.
     */
    private Map calledRefs;

    /**
     * Forward call edges, created lazily, so null means no calls. registerCall adds this action to
     * the callee's invoker set at the same time, and clearDependencies removes both sides.
     */
    protected Set<MOFAction> calledActions;

    /**
     * Reverse call edges: the actions that registered a call to this one. It is read by
     * resolveCallsOnChange, unlockCalls and checkCallsOnChange to spread changes outward.
     */
    private Set<MOFAction> invokersList;

    /**
     * Combination of the flag constants above. In this class the field is written only by
     * setStatus, which also clears both errors when the value becomes exactly 0x31.
     */
    protected int status = INVALID; // status bits: 31-25: 0 is valid action and
    // not 0 is status code (removed, removed
    // then
    // restored ...)
    // 24-17: 0 is managed
    // 16-9: 0 is registerable
    // 8-0: where is a flag 0 is useable bit by
    // bit, for example may indicate all callee
    // actions has a maximum compatibility level

    private ResolveException lastJavaError; // an error generated by a java
    // compilation

    private ResolveException lastMiaResolutionError; // an error generated by a
    // mia resolution

    protected String name;

    /**
     * Null until setParameters runs; getParameters substitutes EMPTY_PARAMETERS. The array is
     * stored as given, not copied.
     */
    private ManageableAction.Parameter[] parameters;

    private TypeKind returnType;

    /**
     * Compiled representation of this action. It holds the body, the signature and nested property
     * code. bind, compileCode, setSource and the property setters use it without a null check, so
     * setCode must run before them.
     */
    private RootAction code;

    private String documentation;

    private boolean useSingleEvaluation;

    /**
     * Cached generated Java file. compile reassigns it and getSourceFile fills it on first use.
     */
    private IFile sourceFile;

    /**
     * Monitor that serialises regeneration of the Java file inside getSourceFile.
     */
    private final Object sourceFileLock = new Object();

    /**
     * True only while getSourceFile is inside compile. It lets compile run even when
     * isResolvable() is false.
     */
    private boolean loadingSourceFile;

    /**
     * Scenario owner set through setOwner. When present, getOwner returns it before looking at the
     * code nesting.
     */
    private PackageElement owner;

    /**
     * Delimiter string for splitCallExpression. StringTokenizer treats each character in it as a
     * separate delimiter.
     */
    static String parametersSeparator = ",";

    /**
     * Registers with the package before the category field is set, so registerAction sees an
     * action whose category is still null. The declaration's category must be a CategoryInternal.
     */
    MOFActionImpl(PackageImpl _package, IActionDeclaration declaration)
    {
        super(declaration.getCategory().getMetaObject());
        this._package = _package;
        this._package.registerAction(this);
        this.category = (CategoryInternal) declaration.getCategory();
    }

    /*
     * Set the code
     * 
     * @param code
     */
    void setCode(RootAction code)
    {
        this.code = code;
    }

    /**
     * This method must be called when this actionImpl is removed, i.e: when its
     * new status is REMOVED
     */
    protected void actionRemoved()
    {
        // The null checks allow calls after remove has set both references to null; such calls
        // then do nothing.
        if (this.category != null)
        {
            this.category.actionRemoved(this);
        }
        if (this._package != null)
        {
            this._package.actionRemoved(this);
        }
    }

    /**
     * This method must be called when this actionImpl is renamed, i.e: when its
     * name change
     * 
     * @param oldSignature
     * @param newSignature
     */
    protected void actionRenamed(ManageableAction.Signature oldSignature, ManageableAction.Signature newSignature)
    {
        // The code is told first so that its signature reflects the new name before the category
        // and the package receive the old and new signatures. The "name" event carries null old
        // and new values.
        if (this.code != null)
        {
            this.code.signatureChanged();
        }
        this.category.actionRenamed(this, oldSignature, newSignature);
        this._package.actionRenamed(this, oldSignature, newSignature);
        this.firePropertyChanged("name", false, null, null); //$NON-NLS-1$
    }

    /**
     * Tells this action that its parameters have changed.
     * 
     */
    public void actionUpdated()
    {
        // Any status other than exactly 0x31 triggers a full resolve before the manager is told
        // about the resolution and the package is marked modified.
        if (this.getStatus() != (MOFActionImpl.QUALIFIED | MOFActionImpl.COMPILED | MOFActionImpl.RESOLVED))
        {
            this.resolve();
        }
        this.getManager().updateResolution(this);
        this.updateModificationDate();
    }

    /**
     * Tells this action that its category has been renamed.
     * 
     */
    public void categoryRenamed()
    {
        this._package.categoryRenamed();
    }

    /**
     * Apply this action on the specified target.
     * 
     * @param target
     * @param parameters
     * @param generationManager
     * @return
     */
    public Object applyOn(EObject target, Collection parameters, GenerationManager generationManager)
    {
        // Retries once on an evaluation failure when resolution is not required, the action has
        // properties and the target is valid. The status is reset to INVALID before the retry, and
        // a second failure propagates unchanged.
        try
        {
            return this.basicInternalApplyOn(target, parameters, generationManager);
        }
        catch (EvaluationRuntimeException e)
        {
            if (!this.getManager().isResolutionRequired() && this.hasProperties()
                    && this.isValidActionFor(target))
            {
                this.setStatus(MOFActionImpl.INVALID);
                return this.basicInternalApplyOn(target, parameters, generationManager);
            }
            else
            {
                throw e;
            }
        }
    }

    /**
     * Runs the compiled code and turns every failure into an EvaluationRuntimeException, except
     * AbortedException. The catch order matters: the specific handlers come before Throwable so
     * that cancellation and evaluation errors are not wrapped twice.
     */
    Object basicInternalApplyOn(EObject target, Collection parameters,
            GenerationManager generationManager)
    {
        // Refuses only when the action can neither execute nor be resolved. The message ends with
        // the last error's text when there is one.
        if (!canBeExecuted() && !canBeResolved())
        {
            String msg = "Script " + getTextualShortSignature() + " has error(s)."; //$NON-NLS-1$ //$NON-NLS-2$
            if (this.getLastError() != null)
            {
                msg += " " + this.getLastError().getMessage(); //$NON-NLS-1$
            }
            EvaluationRuntimeException e = new EvaluationRuntimeException(msg);
            e.fillStack(this, target);
            throw e;
        }

        try
        {
            return this.code.evaluate(target, parameters, generationManager);
        }
        catch (AbortedException e)
        {
            // Rethrown untouched, so cancellation passes through without being reported to the
            // console or wrapped.
            throw e;
        }
        catch (EvaluationRuntimeException e)
        {
            // Adds this action and target to the existing exception's stack, so each level that
            // rethrows it adds its own frame.
            e.fillStack(this, target);
            throw e;
        }
        catch (StackOverflowError cause)
        {
            // For stack overflow, a short header and the full Java trace go to the console. The
            // exception thrown carries only the header and gets no fillStack frame.
            String miaReducedStack = "*** generation error(s) ***\njava.lang.StackOverflowError\nEvaluation of "//$NON-NLS-1$
                    + this.getName() + " on " + target; //$NON-NLS-1$
            generationManager.getConsole().write(miaReducedStack + "\n"); //$NON-NLS-1$

            StringWriter writer = new StringWriter();
            cause.printStackTrace(new PrintWriter(writer));
            generationManager.getConsole().write(writer.toString());

            EvaluationRuntimeException e = new EvaluationRuntimeException(miaReducedStack);
            throw e;
        }
        catch (Throwable cause)
        {
            StringWriter writer = new StringWriter();
            cause.printStackTrace(new PrintWriter(writer));
            generationManager.getConsole().write(writer.toString());

            // Any other failure is printed in full to the console. The thrown message is the
            // compiler's own createStackTrace rendering of the cause.
            EvaluationRuntimeException e = new EvaluationRuntimeException(
                    IActionCompiler.INSTANCE.createStackTrace(cause));
            e.fillStack(this, target);
            throw e;
        }
    }

    /**
     * Bind the specified action as a property of this action with the given
     * name.
     * 
     * @param action
     * @param propertyName
     */
    private void bindProperty(MOFAction action, String propertyName)
    {
        // Both actions must share the same meta object facade. Otherwise a plain RuntimeException
        // is thrown before anything changes.
        if (!action.getMetaObjectFacade().equals(this.getMetaObjectFacade()))
        {
            throw new RuntimeException("Action " + action.getName() //$NON-NLS-1$
                    + " has an incompatible MetaObject."); //$NON-NLS-1$
        }
        // An existing property with the same name is removed through its own remove(), which also
        // tears down its call edges, before the new one is bound.
        if (this.hasPropertyNamed(propertyName))
        {
            this.getProperty(propertyName).remove();
        }

        // The property takes a qualified name built from this action's name and this action's
        // parameters, and keeps its own return type.
        action.setSignature(MOFActionUtils.getPropertyQualifiedName(this.getName(), propertyName),
                this.getParameters(), action.getReturnType());
        this.code.setProperty(propertyName, action.getCode());
        // The body's calls to the property compile to the property's action name: bind again.
        this.setStatus(this.getStatus() & ~MOFActionImpl.COMPILED);
        this.resolve();
        this.updateModificationDate();
    }

    /**
     * Clear all action registered as calls.
     * 
     */
    protected void clearDependencies()
    {
        // Each callee drops this action from its invokers before the set is discarded, so both
        // sides of each call edge disappear together. calledRefs is left alone.
        if (this.calledActions != null)
        {
            Iterator<MOFAction> i = this.calledActions.iterator();
            while (i.hasNext())
            {
                ((AbstractMOFAction) i.next()).unregisterInvoker(this);
            }
            this.calledActions = null;
        }
    }

    /**
     * Bind this action to a runnable instance from the signature
     * 
     * @throws CompileException
     */
    private void bind() throws CompileException
    {
        // COMPILED is cleared first, so any failure below leaves it clear. A
        // ClassNotFoundException from the signature compile becomes a CompileException.
        this.setStatus(this.getStatus() & ~MOFActionImpl.COMPILED); // update status
        try
        {
            this.code.compileSignature();
        }
        catch (ClassNotFoundException e)
        {
            throw new CompileException(e);
        }

        IActionCompiler.INSTANCE.createCompiledAction(this.getCode(), // temp file with full
                // source
                this.getPackage().getName(), // package name
                this.getMetaObjectFacade().getMetaObjectQualifiedName(), // fully qualified name
                this.getPackage().getBundleSymbolicName(), // java package bundle symbolic name
                false); // empty file

        // Only a clean compilation sets COMPILED again. With errors, COMPILED stays clear and a
        // generic Java error is recorded.
        boolean hasError = IActionCompiler.INSTANCE.hasCompilationError(this.getCode(), // temp
                // file with full source
                this.getPackage().getName(), // package name
                this.getMetaObjectFacade().getMetaObjectQualifiedName(), // fully qualified name
                getPackage().getActionContainer());

        if (hasError)
        {
            this.setLastJavaError(new CompileException("Java compilation error")); //$NON-NLS-1$
        }
        else
        {
            this.setStatus(this.getStatus() | MOFActionImpl.COMPILED); // update status
        }
    }

    /**
     * Compile the Java action & MIA action if needed
     * 
     * @throws CompileException
     */
    public void compile() throws CompileException
    {
        // Returns early when the action is not resolvable, unless getSourceFile is driving it. The
        // status drops to INVALID and is rebuilt by parsing, qualifying and compileCode.
        if (!this.loadingSourceFile && !this.isResolvable())
        {
            return;
        }
        int previousStatus = this.getStatus();
        try
        {
            this.setStatus(MOFActionImpl.INVALID);
            try
            {
                // An IllegalArgumentException from the identifier check is recorded as a
                // resolution error and ends the try. A CompileException from compileCode
                // propagates, but the finally block still runs.
                this.getManager().checkActionIdentifier(getName());
                this.parseAndCheckInvocations();
                this.sourceFile = this.compileCode();
                if (this.sourceFile != null)
                {
                    try
                    {
                        // Tags the generated file with the package name. A failure to write the
                        // tag is ignored and the compile result stands.
                        this.sourceFile.setPersistentProperty(MOFAction.PROPERTY_PACKAGE, this.getPackage().getName());
                    }
                    catch (CoreException ignore)
                    {
                        // ignore
                    }
                }
            }
            catch (IllegalArgumentException e)
            {
                CompileException ce = new CompileException(e.getMessage());
                this.setLastMiaResolutionError(ce);
            }
        }
        finally
        {
            // Invokers and owner are resolved again only when the status differs from the value at
            // entry.
            if (previousStatus != this.getStatus())
            {
                this.resolveCallsOnChange();
            }
        }
    }

    /**
     * The swallowed CompileException still shows in the status. parse leaves RESOLVED clear and
     * qualifyCalls leaves QUALIFIED clear whenever they throw.
     */
    public void parseAndCheckInvocations()
    {
        if (!this.isRemoved() && this.getManager().isResolutionRequired())
        {
            try
            {
                this.parse();
                this.qualifyCalls();
            }
            catch (CompileException ignored)
            {
                // ignored
            }
        }
    }

    /**
     * Asks both potential and registered invokers to parse and qualify again. UniqueEList drops an
     * action that appears in both lists, and elements that are not MOFActions are skipped.
     */
    public void checkCallsOnChange()
    {
        if (!this.isRemoved() && this.getManager().isResolutionRequired())
        {
            List<PackageElement> invokers = new UniqueEList();
            invokers.addAll(this.getPotentialInvokers());
            invokers.addAll(this.getInvokers());
            for (PackageElement element : invokers)
            {
                if (element instanceof MOFAction)
                {
                    MOFAction action = (MOFAction) element;
                    action.parseAndCheckInvocations();
                }
            }
        }
    }

    private void updateJavaErrorMarker(final Throwable error) throws CoreException
    {
        // Manages the kernel's problem markers (com.mia.studio.kernel.problem, without subtypes), not
        // the compiler's Java problems. A null error removes them on each markable resource. A
        // ResolveException keeps markers with its exact message, deletes the others and adds a
        // marker only if none matched. Any other throwable changes nothing.
        if (error == null)
        {
            // remove all markers
            for (IResource resource : this.getMarkableResources())
            {
                if ((resource != null) && resource.exists())
                {
                    resource.deleteMarkers("com.mia.studio.kernel.problem", false, IResource.DEPTH_ZERO);
                }
            }
            return;
        }

        if (error instanceof ResolveException)
        {
            ResolveException parseError = (ResolveException) error;
            for (IResource resource : this.getMarkableResources())
            {
                if ((resource != null) && resource.exists())
                {
                    IMarker[] markers = resource.findMarkers("com.mia.studio.kernel.problem", false,
                            IResource.DEPTH_ZERO);
                    boolean alreadyExist = false;
                    for (IMarker marker : markers)
                    {
                        // Markers are matched by their MESSAGE attribute against the exception
                        // text. Every marker whose message matches is kept.
                        if (marker.getAttribute(IMarker.MESSAGE).equals(parseError.getMessage()))
                        {
                            alreadyExist = true;
                        }
                        else
                        {
                            // remove only other messages
                            marker.delete();
                        }
                    }

                    if (!alreadyExist)
                    {
                        IActionCompiler.INSTANCE.createProblemMarker(resource, parseError);
                    }
                }
            }
        }
    }

    /**
     * Same keep, delete or add scheme as updateJavaErrorMarker, applied to the kernel's
     * resolution_problem marker type, with markers created through createResolutionProblemMarker.
     */
    private void updateParseErrorMarker(final Throwable error) throws CoreException
    {
        if (error == null)
        {
            // remove all markers
            for (IResource resource : this.getMarkableResources())
            {
                if ((resource != null) && resource.exists())
                {
                    resource.deleteMarkers("com.mia.studio.kernel.resolution_problem", false,
                            IResource.DEPTH_ZERO);
                }
            }
            return;
        }

        if (error instanceof ResolveException)
        {
            ResolveException parseError = (ResolveException) error;
            for (IResource resource : this.getMarkableResources())
            {
                if ((resource != null) && resource.exists())
                {
                    IMarker[] markers = resource.findMarkers("com.mia.studio.kernel.resolution_problem", false,
                            IResource.DEPTH_ZERO);
                    boolean alreadyExist = false;
                    for (IMarker marker : markers)
                    {
                        if (marker.getAttribute(IMarker.MESSAGE).equals(parseError.getMessage()))
                        {
                            alreadyExist = true;
                        }
                        else
                        {
                            // remove only other messages
                            marker.delete();
                        }
                    }

                    if (!alreadyExist)
                    {
                        IActionCompiler.INSTANCE.createResolutionProblemMarker(resource, parseError, Long.MIN_VALUE);
                    }
                }
            }
        }
    }

    /**
     * Compile this action operations into java code. This method must be called
     * only while in compiler thread.
     */
    protected IFile compileCode() throws CompileException
    {
        // COMPILED is cleared first and set again only on a clean compile. signatureChanged runs
        // before compileSignature so the signature is rebuilt from the current name and category.
        IFile result = null;
        this.setStatus(this.getStatus() & ~MOFActionImpl.COMPILED); // update status
        try
        {
            this.code.signatureChanged();
            this.code.compileSignature();
            result = IActionCompiler.INSTANCE.compileAction(this.getCode(), // final java
                    // source code
                    this.getPackage().getName(), // package
                    this.getMetaObjectFacade().getMetaObjectQualifiedName(), // name
                    getPackage().getActionContainer());
            try
            {
                // The refresh makes the workspace see the newly written file. A refresh failure is
                // only logged and does not change the outcome.
                result.refreshLocal(IResource.DEPTH_ZERO, null);
            }
            catch (CoreException ce)
            {
                MiaStudioLogger.logError(ce, MiaKernelPlugin.getDefault());
            }
            // A file with compilation errors records a generic Java error and leaves COMPILED
            // clear. A clean file clears the Java error and sets COMPILED.
            if (IActionCompiler.INSTANCE.hasCompilationError(result))
            {
                CompileException error = new CompileException("Java compilation error"); //$NON-NLS-1$
                this.setLastJavaError(error);
            }
            else
            {
                this.setLastJavaError((ResolveException) null);
                this.setStatus(this.getStatus() | MOFActionImpl.COMPILED); // update status
            }
            return result;
        }
        catch (ClassNotFoundException e)
        {
            CompileException ce = new CompileException(e.getMessage());
            // A failure in the signature or the compiler replaces the whole status with FATAL, so
            // no other flag survives. The manager is notified before the CompileException is
            // rethrown.
            this.setStatus(MOFActionImpl.FATAL);
            this.setLastJavaError(ce);
            this.getManager().updateManagement(this);
            throw ce;
        }
        catch (CompileException e)
        {
            this.setStatus(MOFActionImpl.FATAL);
            this.setLastJavaError(e);
            this.getManager().updateManagement(this);
            throw e;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see scriptor.generic.kernel.internal.AbstractMOFAction#checkJavaCompilationErrors()
     */
    @Override
    public void checkJavaCompilationErrors()
    {
        // Recomputes COMPILED from the existing generated file without regenerating it. When no
        // file can be computed, COMPILED stays clear and the stored Java error is left as it was.
        int oldStatus = this.getStatus();
        this.setStatus(this.getStatus() & ~MOFActionImpl.COMPILED); // update status

        // Check java compilation error
        IFile file = this.basicGetSourceFile();

        if (file != null)
        {
            if (IActionCompiler.INSTANCE.hasCompilationError(file))
            {
                CompileException error = new CompileException("Java compilation error"); //$NON-NLS-1$
                this.setLastJavaError(error);
            }
            else
            {
                this.setLastJavaError((ResolveException) null);
                this.setStatus(this.getStatus() | MOFActionImpl.COMPILED); // update status
            }
        }

        if (this.getStatus() != oldStatus)
        {
            this.resolveCallsOnChange();
        }
    }

    /*
     * @see scriptor.generic.kernel.internal.AbstractMOFAction#getSourceFile(boolean)
     */
    public IFile getSourceFile(boolean regenerate) throws CompileException
    {
        // Does nothing for a removed action and returns the cached file. Regeneration happens only
        // when the action is resolvable and the file is missing, does not exist, or regenerate is
        // true.
        if ((this.getStatus() & MOFActionImpl.REMOVED) != MOFActionImpl.REMOVED)
        {
            if (this.sourceFile == null)
            {
                this.sourceFile = this.basicGetSourceFile();
            }
            if (this.isResolvable()
                    && ((this.sourceFile == null) || (!this.sourceFile.exists()) || regenerate))
            {
                // The lock keeps two threads from regenerating at once. loadingSourceFile is set
                // so that compile runs, and the finally block resets it even when compile throws.
                synchronized (this.sourceFileLock)
                {
                    try
                    {
                        this.loadingSourceFile = true;
                        this.compile();

                        // Check java compilation error
                        try
                        {
                            // The waits and the deep refresh come before
                            // checkJavaCompilationErrors, so its check runs after workspace build
                            // and refresh activity has settled. Failures here are only logged.
                            JobActivityWaiter.waitForWorkspaceBuildActivity(SOURCE_BUILD_LATENCY,
                                    null);
                            this.sourceFile.refreshLocal(IResource.DEPTH_INFINITE, null);
                            JobActivityWaiter.waitForWorkspaceRefreshActivity(SOURCE_BUILD_LATENCY,
                                    null);
                        }
                        catch (CoreException ce)
                        {
                            MiaStudioLogger.logError(ce, MiaKernelPlugin.getDefault());
                        }
                        catch (Exception ex)
                        {
                            DebugUtils.debug(MiaKernelPlugin.getDefault(), ex.getMessage());
                        }

                        this.checkJavaCompilationErrors();
                    }
                    finally
                    {
                        this.loadingSourceFile = false;
                    }
                }
            }
        }
        return this.sourceFile;
    }

    /**
     * @return the sourceFile
     */
    private IFile basicGetSourceFile()
    {
        // Computes where the generated file lives without compiling anything. It returns null when
        // the package has no action container or the computation fails, and that failure is only
        // debug-logged.
        IFile file = null;
        if (this.getPackage().getActionContainer() != null)
        {
            try
            {
                file = IActionCompiler.INSTANCE.computeActionFile(this.getCode(),
                        this.getPackage().getName(), // package name
                        this.getMetaObjectFacade().getMetaObjectQualifiedName(), // fully qualified name
                        this.getPackage().getActionContainer());
            }
            catch (CompileException e)
            {
                DebugUtils.debug(MiaGenerationPlugin.getDefault(), e.getMessage());
            }
        }
        return file;
    }

    /**
     * @return Returns the names of the referenced actions.
     */
    public Collection getCallReferences()
    {
        // Names are returned only while RESOLVED is set. Otherwise the result is an empty list,
        // even if calledRefs holds entries.
        if ((this.calledRefs != null) && ((this.getStatus() & MOFActionImpl.RESOLVED) == MOFActionImpl.RESOLVED))
        {
            return this.calledRefs.keySet();
        }

        return Collections.EMPTY_LIST;
    }

    /**
     * @return Returns the calledActions.
     * @element-type MOFAction
     */
    public Collection<MOFAction> getCalls()
    {
        // Returns the live set, not a copy. Code that can change the call graph while walking it,
        // such as resolveCalls and qualifyCalls, copies it first.
        if (this.calledActions != null)
        {
            return this.calledActions;
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /**
     * @return the category.
     */
    public Category getCategory()
    {
        return this.category;
    }

    /**
     * @return the code.
     */
    public Action getCode()
    {
        return this.code;
    }

    /**
     * @return <tt>true</tt> if this action can be documented
     */
    public boolean isDocumentable()
    {
        return true;
    }

    /**
     * @return Returns the documentation.
     */
    public String getDocumentation()
    {
        // Never returns null, which lets setDocumentation call equals on the old value.
        if (this.documentation != null)
        {
            return this.documentation;
        }
        else
        {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * @return the invokers
     */
    public Collection<MOFAction> getInvokers()
    {
        // Also returns the live set. resolveCallsOnChange and unlockCalls iterate over a copy
        // because resolving an invoker can change this set.
        if (this.invokersList != null)
        {
            return this.invokersList;
        }
        else
        {
            return Collections.emptyList();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see scriptor.generic.kernel.PackageElement#getOwner()
     */
    public PackageElement getOwner()
    {
        // The scenario owner comes first. Otherwise, when this action's code is nested in another
        // RootAction, that root's action is the owner, which is how a property finds its parent.
        if (this.owner != null)
        {
            return this.owner;
        }
        else if (this.getCode() == null)
        {
            return null;
        }
        RootAction action = (RootAction) this.getCode().getOwner();
        if (action != null)
        {
            return action.getOwnerAction();
        }
        return null;
    }

    /**
     * @return the _package
     */
    public PackageImpl getPackage()
    {
        return this._package;
    }

    /**
     * @return Returns the parameters.
     */
    public ManageableAction.Parameter[] getParameters()
    {
        // Never returns null, so callers may use length directly. For example, getSignature counts
        // parameters with it.
        if (this.parameters != null)
        {
            return this.parameters;
        }
        else
        {
            return MOFActionImpl.EMPTY_PARAMETERS;
        }
    }

    public boolean hasParameters()
    {
        if (this.getParameters().length > 0)
        {
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see scriptor.generic.kernel.internal.AbstractMOFAction#getReturnType()
     */
    public TypeKind getReturnType()
    {
        return this.returnType;
    }

    /**
     * @return Return the collection of property names.
     */
    public Collection<String> getPropertyNames()
    {
        if (this.getCode() == null)
        {
            return Collections.emptyList();
        }
        else
        {
            return this.getCode().getPropertyNames();
        }
    }

    /**
     * The base returns null. copyInto casts the result and calls setParameters on it, so copying
     * an action that has properties needs a subclass that returns a real action.
     */
    protected MOFAction newProperty(String propertyName, String text)
    {
        return null;
    }

    /**
     * Return the property of this action with the specified name.
     * 
     * @param propertyName
     * @return
     */
    public MOFAction getProperty(String propertyName)
    {
        if (this.getCode() == null)
        {
            return null;
        }
        else
        {
            // Properties are stored in the code as RootActions. The caller receives the action
            // that owns the nested root, or null for an unknown name.
            RootAction action = (RootAction) this.getCode().getProperty(propertyName);
            if (action != null)
            {
                return action.getOwnerAction();
            }
            return null;
        }
    }

    /**
     * @return Returns the source.
     */
    public String getSource()
    {
        if (this.getCode() != null)
        {
            return this.getCode().getBody();
        }
        else
        {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * @return the status
     */
    public int getStatus()
    {
        return this.status;
    }

    /**
     * @return Returns <tt>true</tt> if this action has no parameters.
     */
    public boolean canUseSingleEvaluation()
    {
        // True exactly when the parameter count is 0.
        return !this.hasParameters();
    }

    public boolean getUseSingleEvaluation()
    {
        return this.useSingleEvaluation;
    }

    /**
     * @return Returns <tt>true</tt> if there is at least one property bound to
     *         this action.
     */
    public boolean hasProperties()
    {
        if ((this.getCode() != null) && !this.getCode().getPropertyNames().isEmpty())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * @return Returns <tt>true</tt> if there is a property in this action with
     *         the specified name.
     */
    public boolean hasPropertyNamed(String propertyName)
    {
        if ((this.getCode() != null) && this.getCode().getPropertyNames().contains(propertyName))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * @return Returns <tt>true</tt> if this action is the property of another
     *         action.
     */
    public boolean isProperty()
    {
        if ((this.getCode() != null) && this.getCode().isProperty())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Checks the status of this action if in compiler mode
     */
    public void managementPolicyChanged()
    {
        // Acts only when resolution is required. Clearing COMPILED when properties exist makes
        // resolve run bind again, and clearing RESOLVED and QUALIFIED makes it parse and qualify
        // again.
        if (this.getManager().isResolutionRequired())
        {
            if (this.hasProperties())
            {
                this.setStatus(this.getStatus() & ~MOFActionImpl.COMPILED);
            }
            this.setStatus(this.getStatus() & (~MOFActionImpl.RESOLVED & ~MOFActionImpl.QUALIFIED));
            this.resolve();
            this.getManager().updateResolution(this);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see scriptor.generic.kernel.internal.AbstractMOFAction#move(scriptor.generic.kernel.Package,
     *      scriptor.generic.kernel.Category)
     */
    public void move(scriptor.generic.kernel.Package aPackage, Category aCategory)
    {
        // Moving from a locked package into an unlocked one first asks the target whether an
        // action may be created there. That check can throw before any state changes.
        if ((!this.getPackage().getLock().isNotLocked()) && aPackage.getLock().isNotLocked())
        {
            // Create action
            ((PackageImpl) aPackage).checkCanCreationAction();
        }

        // The status drops to INVALID before the package is switched, then the category. Both
        // setters throw for a property.
        this.setStatus(MOFActionImpl.INVALID);

        this.setPackage((PackageImpl) aPackage);
        this.setCategory((CategoryInternal) aCategory);
    }

    /*
     * @see scriptor.generic.kernel.internal.AbstractMOFAction#copyInto(scriptor.generic.kernel.MOFAction)
     */
    protected void copyInto(MOFAction copiedAction)
    {
        // Copies the evaluation flag and the documentation, then rebuilds each property on the
        // copy with the same name and source. The parameter array is passed on as is, and each
        // property is copied in turn.
        copiedAction.setUseSingleEvaluation(this.getUseSingleEvaluation());
        copiedAction.setDocumentation(this.getDocumentation());

        Iterator<String> i = this.getPropertyNames().iterator();
        while (i.hasNext())
        {
            String propertyName = i.next();
            MOFActionImpl property = (MOFActionImpl) this.getProperty(propertyName);
            MOFAction copiedProperty = ((MOFActionImpl) copiedAction).newProperty(propertyName,
                    property.getSource());
            ((MOFActionImpl) copiedProperty).setParameters(property.getParameters());
            property.copyInto(copiedProperty);
        }
    }

    /**
     * Update the status of this action for compiler mode
     * 
     * @throws CompileException
     */
    private void parse() throws CompileException
    {
        // When resolution is required, RESOLVED is cleared and the manager notified before the
        // call graph is discarded and rebuilt by parseSource. If parseSource throws, RESOLVED
        // stays clear.
        if (this.getManager().isResolutionRequired())
        {
            this.setStatus(this.getStatus() & ~MOFActionImpl.RESOLVED);
            this.getManager().updateManagement(this);
            this.clearDependencies();
            this.calledRefs = null;
            this.parseSource(this.getSource());

            // If parsing has been done successfully
            this.setLastMiaResolutionError((CompileException) null);
            this.setStatus(this.getStatus() | MOFActionImpl.RESOLVED);
            this.getManager().updateManagement(this);
        }
        else if (!this.getManager().canResolve())
        {
            this.setStatus(this.getStatus() | MOFActionImpl.RESOLVED);
        }
    }

    /**
     * Parse the specified source.
     * 
     * @param source
     */
    protected abstract void parseSource(String source) throws CompileException;

    /**
     * Only the first token of the comma-separated expression is treated as a called name. Later
     * tokens just advance currentIndex. For "foo, a" at index 100, "foo" is found at 0 and checked
     * at offset 100, and "a" is found from index 3 at 5, giving 105.
     */
    protected void splitCallExpression(String callExpression, int index, String beginMarker,
            String endMarker) throws CompileException
    {
        String currentToken;
        int parameterIndice = 0, decl, realIndex, currentIndex = 0;

        String currentParameter, actionName = null;
        StringTokenizer st = new StringTokenizer(callExpression, parametersSeparator);
        while (st.hasMoreTokens())
        {
            // process each current parameter for references
            currentToken = st.nextToken();
            currentParameter = currentToken.trim();

            // currentIndex advances by the trimmed length, not by the token length plus separator,
            // so indexOf can start before the separator. This still finds each later token because
            // the search moves forward.
            decl = callExpression.indexOf(currentParameter, currentIndex);
            realIndex = index + decl;

            if (parameterIndice == 0)
            {
                // current parameter is an action call
                actionName = this.resolveCallOnParse(realIndex, currentParameter, beginMarker,
                        endMarker);

                if (actionName != null)
                {
                    // If actionCallFilter returned a shorter name, the recorded offset points at
                    // where that name starts inside the token.
                    int pos = realIndex + currentParameter.indexOf(actionName);
                    this.registerCallReference(actionName, pos);
                }
            }

            currentIndex += currentParameter.length();
            parameterIndice++;
        }
    }

    protected abstract boolean isFullyResolvable();

    private void qualifyCalls() throws CompileException
    {
        // QUALIFIED is cleared at the start and set again only when the end is reached without an
        // exception. When resolution is not required it is set with no checks.
        this.setStatus(this.getStatus() & ~MOFActionImpl.QUALIFIED);
        if (this.getManager().isResolutionRequired())
        {
            try
            {
                // UNRESOLVABLE holds for the whole loop, so any resolve() that comes back to this
                // action returns immediately. The finally block always clears it.
                this.setStatus(this.getStatus() | MOFActionImpl.UNRESOLVABLE);

                Iterator<MOFAction> i = new ArrayList<MOFAction>(this.getCalls()).iterator();
                while (i.hasNext())
                {
                    AbstractMOFAction currentAction = (AbstractMOFAction) i.next();

                    // FATAL is raised around checkCall and cleared only if checkCall returns. A
                    // throwing check therefore leaves the action FATAL, with no error recorded
                    // here.
                    this.setStatus(this.getStatus() | MOFActionImpl.FATAL);
                    this.checkCall(currentAction);
                    this.setStatus(this.getStatus() & ~MOFActionImpl.FATAL);

                    // A callee counts as broken only when isActionCalled(this) is false and the
                    // callee can neither execute nor be resolved. The first broken callee stops
                    // the loop with a warning.
                    if (!currentAction.isActionCalled(this) && !currentAction.canBeExecuted()
                            && !currentAction.canBeResolved())
                    {
                        // A callee whose status is exactly LOCKED (0x00FF0011) gets a second
                        // checkCall with FATAL set. An exception from that check is recorded as an
                        // error, which is stronger than a warning, and rethrown.
                        if (currentAction.getStatus() == MOFActionImpl.LOCKED)
                        {
                            this.setStatus(this.getStatus() | MOFActionImpl.FATAL);
                            try
                            {
                                this.checkCall(currentAction);
                            }
                            catch (CompileException e)
                            {
                                this.setLastMiaResolutionError(e);
                                throw e;
                            }
                            this.setStatus(this.getStatus() & ~MOFActionImpl.FATAL);
                        }

                        CompileException error = new CompileException(
                                "Warning: referenced action " + currentAction + " has error(s)."); //$NON-NLS-1$ //$NON-NLS-2$
                        this.setLastMiaResolutionWarning(error);
                        throw error;
                    }
                }

                // Each property is checked the same way. A property that can neither execute nor
                // be resolved turns into a warning on this action.
                Iterator<String> i1 = this.getPropertyNames().iterator();
                while (i1.hasNext())
                {
                    MOFAction property = this.getProperty(i1.next());
                    if (!property.canBeExecuted() && !property.canBeResolved())
                    {
                        CompileException error = new CompileException(
                                "Warning: property " + property + " has error(s).");//$NON-NLS-1$ //$NON-NLS-2$
                        this.setLastMiaResolutionWarning(error);
                        throw error;
                    }
                }
                // Clearing through the warning path keeps an existing error and removes only a
                // warning.
                this.setLastMiaResolutionWarning(null);
            }
            finally
            {
                this.setStatus(this.getStatus() & ~MOFActionImpl.UNRESOLVABLE);
            }
        }
        this.setStatus(this.getStatus() | MOFActionImpl.QUALIFIED);
    }

    /**
     * Register a call to the specified action.
     */
    protected void registerCall(MOFAction action)
    {
        // The HashSet ignores repeat calls to the same callee. The callee still hears
        // registerInvoker each time, and its own set ignores the repeat.
        if (this.calledActions == null)
        {
            this.calledActions = new HashSet<MOFAction>(1);
        }
        this.calledActions.add(action);
        ((AbstractMOFAction) action).registerInvoker(this);
    }

    /**
     * Register an action invoking this action.
     */
    @Override
    protected void registerInvoker(MOFAction action)
    {
        if (this.invokersList == null)
        {
            this.invokersList = new HashSet<MOFAction>(1);
        }
        this.invokersList.add(action);
    }

    /**
     * Unregister an action invoking this action.
     */
    @Override
    protected void unregisterInvoker(MOFAction action)
    {
        if (this.invokersList != null)
        {
            this.invokersList.remove(action);
        }
    }

    /**
     * Register a new invocation.
     * 
     * @param actionName
     * @param pos
     */
    protected void registerCallReference(String actionName, int pos)
    {
        // Every occurrence is appended in the order found. For example, "foo" seen at offsets 100
        // and 240 maps to [100, 240].
        if (this.calledRefs == null)
        {
            this.calledRefs = new HashMap();
        }

        List refs = (List) this.calledRefs.get(actionName);
        if (refs == null)
        {
            this.calledRefs.put(actionName, refs = new ArrayList(1));
        }
        refs.add(new Integer(pos));
    }

    /**
     * @return if this action is in the scope of an action call, i.e if the
     *         Declarator has complete information to perform calls (references).
     */
    public boolean isManageable()
    {
        // True unless every FATAL bit or every REMOVED bit is set. For example, 0x31 is
        // manageable, while LOCKED (0x00FF0011) is not because it contains the FATAL byte.
        if (((this.getStatus() & MOFActionImpl.FATAL) != (MOFActionImpl.FATAL))
                && !((this.getStatus() & MOFActionImpl.REMOVED) == MOFActionImpl.REMOVED))
        {
            return true;
        }

        return false;
    }

    /**
     * @return <tt>true</tt> if this is action is in the scope of an resolve
     *         policy, i.e if the action has referenced actions (implements).
     */
    public boolean isRegisterable()
    {
        if ((this.getStatus() & MOFActionImpl.RESOLVED) == MOFActionImpl.RESOLVED)
        {
            return true;
        }

        return false;
    }

    /**
     * Remove this action, i.e update its status and the status of actions
     * (calledActions) calling this action.
     */
    public void remove()
    {
        // Compares with exactly REMOVED, so an action carrying REMOVED together with other bits is
        // still processed. Both managers are read first because getResolveManager returns null
        // once isRemoved() is true, and the package reference is cleared below.
        if (this.getStatus() != MOFActionImpl.REMOVED)
        {
            ResolveManager resolveManager = this.getResolveManager();
            ActionManager actionManager = this.getManager();
            // Properties are removed before this action so they tear down their own edges and
            // markers while the owner still exists.
            for (String propertyName : this.getPropertyNames())
            {
                MOFAction property = this.getProperty(propertyName);
                if (property != null)
                {
                    property.remove();
                }
            }
            this.unlockCalls();
            this.setStatus(MOFActionImpl.REMOVED);
            this.actionRemoved();
            this.checkCallsOnChange();
            // The package and category are cleared only after actionRemoved and
            // checkCallsOnChange, because both still go through them.
            this._package = null;
            this.category = null;
            actionManager.updateManagement(this);
            this.clearDependencies();
            resolveManager.remove(this);
        }
    }

    /**
     * Unset errors.
     */
    public void unsetLastErrorBeforeElementRemoval()
    {
        // Uses the ResolveException overload directly, so a stored warning is cleared too, unlike
        // the CompileException path.
        this.setLastJavaError((ResolveException) null);
        this.setLastMiaResolutionError((ResolveException) null);
    }

    /**
     * Remove this property of this action.
     * 
     * @param propertyName
     */
    public void removeProperty(String propertyName)
    {
        MOFAction property = this.getProperty(propertyName);
        if (property != null)
        {
            // The error state is read before removal because remove() changes the property. The
            // owner resolves again only when the removed property was not executable.
            boolean onError = !property.canBeExecuted();
            this.getCode().removeProperty(propertyName);
            property.remove();
            if (onError)
            {
                this.resolve();
            }
            this.updateModificationDate();
        }
    }

    /**
     * Update the internal status of this action. Every action referencing an
     * action who's status has changed must update its status too with its
     * informations concerning resolution policy
     * 
     * @return true if operation has been successfull
     */
    public boolean resolve()
    {
        // Always returns true. It stops early for any action that is FATAL, in the middle of
        // resolution, or removed.
        if (((this.getStatus() & MOFActionImpl.FATAL) == (MOFActionImpl.FATAL))
                || ((this.getStatus() & MOFActionImpl.UNRESOLVABLE) == (MOFActionImpl.UNRESOLVABLE))
                || ((this.getStatus() & MOFActionImpl.REMOVED) == (MOFActionImpl.REMOVED)))
        {
            return true;
        }

        int previousStatus = this.getStatus();

        // An action not yet compiled is bound first. Compile errors are swallowed here and leave
        // COMPILED clear.
        if ((this.getStatus() & MOFActionImpl.COMPILED) != (MOFActionImpl.COMPILED))
        {
            try
            {
                this.bind();
            }
            catch (CompileException ignored)
            {
                // ignored
            }
        }

        // An action that is not parsed is parsed and qualified. An action that is already parsed
        // only has its existing calls looked up again. For example, status 0x10 runs parse and
        // qualifyCalls and ends at 0x31 on success.
        if ((this.getStatus() & MOFActionImpl.RESOLVED) != (MOFActionImpl.RESOLVED))
        {
            try
            {
                // parse + resolve
                this.parse();
                this.qualifyCalls();
            }
            catch (CompileException ignored)
            {
                // ignored
            }
        }
        else
        {
            // resolve
            this.resolveCalls();
        }

        if (previousStatus != this.getStatus())
        {
            this.resolveCallsOnChange();
        }

        return true;
    }

    /**
     * Resolve the calls (references) registered by this action. This depends on
     * the policy, and this method must be called at the end the parsing stage.
     */
    protected void resolveCalls()
    {
        // Clears RESOLVED and QUALIFIED, then looks each previous callee up again by signature, so
        // the edges point to whatever action now carries that signature. calledRefs is not rebuilt
        // here.
        if (this.getMetaObjectFacade() != null)
        {
            this.setStatus(this.getStatus() & ~(MOFActionImpl.RESOLVED | MOFActionImpl.QUALIFIED));

            // remove old registered calls
            if (this.getManager().isResolutionRequired())
            {
                List<MOFAction> oldCalls = new ArrayList<MOFAction>(this.getCalls());
                this.clearDependencies();
                Iterator<MOFAction> i = oldCalls.iterator();
                while (i.hasNext())
                {
                    MOFAction oldAction = i.next();
                    MOFAction currentAction = this.getMetaObjectFacade().getActionNamed(
                            oldAction.getSignature(), this);
                    // A single missing callee ends the method with the whole graph cleared, the
                    // manager told to clear the old calls, an error recorded, and RESOLVED left
                    // clear.
                    if (currentAction != null)
                    {
                        this.registerCall(currentAction);
                    }
                    else
                    {
                        this.clearDependencies();
                        this.getManager().clearCalls(this, oldCalls.iterator());
                        this.getManager().updateManagement(this);
                        this.setLastMiaResolutionError(new CompileException(
                                "Unknown referenced action: " + oldAction.getSignature())); //$NON-NLS-1$
                        return;
                    }
                }
            }

            this.setStatus(this.getStatus() | MOFActionImpl.RESOLVED);

            try
            {
                // Qualification failures are ignored here. They show as QUALIFIED left clear and
                // as any warning or error that qualifyCalls recorded.
                this.qualifyCalls();
            }
            catch (CompileException e)
            {
                // ignored
            }
        }
    }

    private String resolveCallOnParse(int index, String actionName, String parametersList,
            String endMarker) throws CompileException
    {
        // private, package and external calls
        if (this.hasPropertyNamed(actionName))
        {
            if (this.getManager().isResolutionRequired())
            {
                this.registerCall(this.getProperty(actionName));
            }
            return null;
        }
        String realActionName = this.actionCallFilter(actionName);
        // A null or empty filtered name means the token is not a call, and nothing is registered.
        if ((realActionName != null) && (realActionName.length() > 0))
        {
            // external and package calls
            if (this.getManager().isResolutionRequired())
            {
                // The lookup uses a name-only Signature. When resolution is not required the name
                // is still returned, so its offset is recorded without a call edge.
                MOFAction targetAction = this.getMetaObjectFacade().getActionNamed(
                        new ManageableAction.Signature(realActionName));

                if (targetAction == null)
                {
                    // The offset inside the source becomes a line number for both the message and
                    // the exception, so markers can point at the line.
                    int lineNumber = Utils.getLineNumber(this.getSource(), index);
                    CompileException error = new CompileException( // Unknown action
                            "Unknown referenced action (at line " + lineNumber + "): "
                                    + realActionName);
                    error.setLineNumber(lineNumber);
                    this.setLastMiaResolutionError(error);
                    throw error;
                }
                else
                {
                    this.registerCall(targetAction);
                }
            }
        }
        else
        {
            // empty action name => ignore it
            return null;
        }

        return realActionName; // mia action calls
    }

    /**
     * Resolve again the invokers of this action, and its owner when this action
     * is a property.
     */
    public void resolveCallsOnChange()
    {
        if (!this.isRemoved() && this.getManager().isResolutionRequired())
        {
            int previousStatus = this.getStatus();

            // An action that cannot execute is marked UNRESOLVABLE while its invokers resolve, so
            // any of them that resolves back into this one returns at once.
            if (!this.canBeExecuted())
            {
                this.setStatus(this.getStatus() | MOFActionImpl.UNRESOLVABLE);
            }

            Iterator<MOFAction> i = new ArrayList<MOFAction>(this.getInvokers()).iterator();
            while (i.hasNext())
            {
                MOFAction currentAction = i.next();
                currentAction.resolve();
            }
            if (this.isProperty())
            {
                this.getOwner().resolve();
            }

            // The status is restored to the value read at entry. For a property, the owner is
            // resolved here and again in resolveOnPropertyChanged.
            this.setStatus(previousStatus);
            this.resolveOnPropertyChanged();
        }
    }

    /**
     * Resolve this property.
     * 
     */
    private void resolveOnPropertyChanged()
    {
        // Same guard pattern as resolveCallsOnChange, limited to the owner of a property.
        if (this.isProperty() && this.getManager().isResolutionRequired())
        {
            int previousStatus = this.getStatus();

            if (!this.canBeExecuted())
            {
                this.setStatus(this.getStatus() | MOFActionImpl.UNRESOLVABLE);
            }

            this.getOwner().resolve();

            this.setStatus(previousStatus);
        }
    }

    /** The unprotected version of "setCategory" to be used by non abstract classes. */
    @Override
    void basicSetCategory(CategoryInternal category)
    {
        // The code is told its signature changed after the category is replaced.
        super.basicSetCategory(category);
        this.category = category;
        if (this.code != null)
        {
            code.signatureChanged();
        }
    }

    /**
     * @param aCategory
     */
    private void setCategory(CategoryInternal aCategory)
    {
        // Properties are rejected, and setting the same category instance changes nothing. A move
        // to a category with a different meta object drops the status to INVALID.
        if (this.isProperty())
        {
            throw new UnsupportedOperationException(
                    "A property can't be directly manipulated.");
        }
        if (this.getCategory() != aCategory)
        {
            if ((this.getCategory() != null)
                    && !aCategory.getMetaObject().equals(this.getCategory().getMetaObject()))
            {
                this.setStatus(MOFActionImpl.INVALID);
            }
            aCategory.attachAction(this);
            this.basicSetCategory(aCategory);
            // Each property is taken out of the code before the recursive call and put back after,
            // because setCategory rejects any action whose isProperty() is true. Each property
            // then resolves its owner.
            Iterator i = this.getPropertyNames().iterator();
            while (i.hasNext())
            {
                String propertyName = (String) i.next();
                MOFActionImpl action = (MOFActionImpl) this.getProperty(propertyName);
                this.getCode().removeProperty(propertyName);
                action.setCategory(aCategory);
                this.code.setProperty(propertyName, action.getCode());
                action.resolveOnPropertyChanged();
            }
        }
    }

    /**
     * If documentation is changed inform listeners
     * 
     * @param documentation The documentation to set.
     */
    public void setDocumentation(String documentation)
    {
        // The old value is never null. A null argument therefore counts as a change, and
        // getDocumentation will then return "".
        String oldValue = this.getDocumentation();
        if (oldValue.equals(documentation))
        {
            return;
        }
        this.documentation = documentation;
        this.firePropertyChanged("documentation", false, oldValue, documentation); //$NON-NLS-1$
        this.updateModificationDate();
    }

    /**
     * Rename this action with the given name.
     * 
     * @param name
     */
    public void setSignature(String name, ManageableAction.Parameter[] parameters, TypeKind returnType)
    {
        if (this.isProperty())
        {
            throw new UnsupportedOperationException(
                    "A property can't be directly manipulated."); //$NON-NLS-1$
        }
        // Nothing happens when the name, the element-wise parameter arrays and the return type all
        // match. Otherwise the package validates the new declaration, and may throw, before
        // anything is changed.
        if (this.getName().equals(name)
                && ((this.getParameters() != null) && Arrays.equals(this.getParameters(), parameters))
                && (this.getReturnType().equals(returnType)))
        {
            return;
        }

        ManageableAction.Declaration declaration = new ManageableAction.Declaration(this.getCategory(), name,
                parameters, returnType);
        this.getPackage().checkDeclaration(declaration, this, null);

        this.basicSetSignature(name, parameters, returnType);
    }

    /*
     * (non-Javadoc)
     * 
     * @see scriptor.generic.kernel.NamedObject#getName()
     */
    public String getName()
    {
        if (this.name != null)
        {
            return this.name;
        }
        else
        {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Performs the rename without the property check or package validation. setSignature and
     * property renames both end up here.
     */
    void basicSetSignature(String name, ManageableAction.Parameter[] parameters, TypeKind returnType)
    {
        this.unlockCalls();

        // A self-calling action clears RESOLVED so it is parsed again under its new name.
        if ((this.calledActions != null) && this.calledActions.contains(this))
        {
            // the case of a method calling its own signature (e.g: getName()
            // returns getName())
            this.setStatus(this.getStatus() & ~MOFActionImpl.RESOLVED); // set status to unparsed
        }

        // The temporary REMOVED bits make invokers resolve while this action looks gone, which
        // releases calls that depended on the old signature.
        this.setStatus(this.getStatus() | MOFActionImpl.REMOVED); // e.g. signature is being changed ...
        this.resolveCallsOnChange(); // to find and unlock (resolve) all calls resulting on a cyclic
        // call (compilation has been disabled until the signature is valid)
        this.setStatus(this.getStatus() & ~MOFActionImpl.REMOVED); // restore previous status before
        // renaming

        ManageableAction.Signature oldSignature = this.getSignature();
        this.name = name;
        this.setParameters(parameters);
        this.setReturnType(returnType);
        // The status drops to INVALID before the notifications, so actionUpdated, which sees a
        // status other than 0x31, runs a full resolve.
        this.setStatus(MOFActionImpl.INVALID);

        // update help data & fire events
        this.actionRenamed(oldSignature, this.getSignature());
        this.actionUpdated();

        // Each property is renamed recursively to its qualified name under the new name, gets the
        // new parameters, and is detached from and reattached to the code. The owner is then reset
        // to INVALID and resolved once more.
        if (this.hasProperties())
        {
            Iterator i = new ArrayList<String>(this.getPropertyNames()).iterator();
            while (i.hasNext())
            {
                String propertyName = (String) i.next();
                MOFAction action = this.getProperty(propertyName);
                this.getCode().removeProperty(propertyName);
                ((MOFActionImpl) action).basicSetSignature(MOFActionUtils.getPropertyQualifiedName(
                        name, propertyName), parameters, action.getReturnType());
                this.getCode().setProperty(propertyName, action.getCode());
            }
            this.setStatus(INVALID);
            this.resolve();
        }

    }

    protected void setParameters(ManageableAction.Parameter[] parameters)
    {
        this.parameters = parameters;
    }

    protected void setReturnType(TypeKind returnType)
    {
        this.returnType = returnType;
    }

    /**
     * Move this action to the specified package.
     * 
     * @param _package
     */
    private void setPackage(PackageImpl _package)
    {
        // Same pattern as setCategory: properties are rejected, the new package attaches this
        // action first, and each property is detached, moved recursively and reattached.
        if (this.isProperty())
        {
            throw new UnsupportedOperationException(
                    "A property can't be directly manipulated.");
        }
        if (this.getPackage() != _package)
        {
            _package.attachAction(this);
            this._package = _package;
            this.updateModificationDate();
            Iterator i = this.getPropertyNames().iterator();
            while (i.hasNext())
            {
                String propertyName = (String) i.next();
                MOFAction action = this.getProperty(propertyName);
                this.getCode().removeProperty(propertyName);
                ((MOFActionImpl) action).setPackage(_package);
                this.code.setProperty(propertyName, action.getCode());
            }
        }
    }

    /**
     * Set a property with the given name on this action.
     * 
     * @param propertyName
     * @param action
     */
    public void setProperty(String propertyName, MOFAction action)
    {
        // A null action means remove the property of that name. Any other action is bound under
        // that name, replacing an existing one.
        if (action == null)
        {
            this.removeProperty(propertyName);
        }
        else
        {
            this.bindProperty(action, propertyName);
        }
    }

    /**
     * If source is changed remove old source information and reduce status
     * 
     * @param source The source to set.
     */
    public void setSource(String source)
    {
        // Drops the status to INVALID and discards the call edges without parsing. The next
        // resolve or compile parses the new body.
        this.unlockCalls();
        this.setStatus(MOFActionImpl.INVALID);
        this.getCode().setBody(source);
        this.getManager().updateManagement(this);
        this.clearDependencies();
        this.updateModificationDate();
    }

    /**
     * Set the status of the action to the new value.
     * 
     * @param status
     */
    protected void setStatus(int status)
    {
        // Setting the same value changes nothing. Reaching exactly 0x31 clears both errors through
        // the CompileException overloads, so a resolution warning survives.
        if (this.getStatus() == status)
        {
            return;
        }

        this.status = status;

        if (status == (MOFActionImpl.QUALIFIED | MOFActionImpl.COMPILED | MOFActionImpl.RESOLVED))
        {
            this.setLastJavaError((ResolveException) null); // remove old errors
            this.setLastMiaResolutionError((CompileException) null); // remove old
            // errors
        }
    }

    /**
     * @return the lastError, i.e the last error the occured after comppilation
     */
    public ResolveException getLastError()
    {
        // Returns null whenever isResolvable() is false, whatever is stored. A Java error takes
        // precedence over a resolution error or warning.
        if (!this.isResolvable())
        {
            return null;
        }
        return (this.lastJavaError != null) ? this.lastJavaError : this.lastMiaResolutionError;
    }

    /**
     * @param error
     */
    protected void setLastJavaError(CompileException error)
    {
        ResolveException rex;
        if (error == null)
        {
            rex = null;
        }
        else
        {
            // Errors are wrapped with a third argument of 0. setLastMiaResolutionWarning passes 1,
            // and isWarning and isError tell the two apart later.
            rex = new ResolveException(this, error.getMessage(), 0);
            // duplicate simple exception properties
            rex.setLineNumber(error.getLineNumber());
        }
        this.setLastJavaError(rex);
    }

    /**
     * @param error
     */
    protected void setLastMiaResolutionError(CompileException error)
    {
        ResolveException rex;
        if (error == null)
        {
            // Null does not clear a stored warning. Only the warning path or the ResolveException
            // overload does.
            if ((this.lastMiaResolutionError != null) && this.lastMiaResolutionError.isWarning()) // old
            // resolve
            // exception is a
            // warning
            {
                return; // do not reset warning
            }
            rex = null;
        }
        else
        {
            rex = new ResolveException(this, error.getMessage(), 0);
            // duplicate simple exception properties
            rex.setLineNumber(error.getLineNumber());
        }
        this.setLastMiaResolutionError(rex);
    }

    /**
     * @param error
     */
    protected void setLastMiaResolutionWarning(CompileException error)
    {
        ResolveException rex;
        if (error == null)
        {
            // Null here does not clear a stored error, so a successful qualifyCalls cannot hide a
            // parse error.
            if ((this.lastMiaResolutionError != null) && this.lastMiaResolutionError.isError()) // old
            // resolve
            // exception is an
            // error
            {
                return; // do not reset error
            }
            rex = null;
        }
        else
        {
            rex = new ResolveException(this, error.getMessage(), 1);
            // duplicate simple exception properties
            rex.setLineNumber(error.getLineNumber());
        }
        this.setLastMiaResolutionError(rex);
    }

    /**
     * @param error
     */
    private void setLastJavaError(ResolveException error)
    {
        // The old value is read before any change so that the "lastError" event compares the
        // values before and after.
        ResolveException oldValue = this.getLastError();

        if ((this.lastJavaError == null) && (error == null))
        {
            return;
        }

        try
        {
            // Markers are updated before the equality check, so setting an equal error again still
            // brings the markers back into line.
            this.updateJavaErrorMarker(error);
        }
        catch (CoreException e)
        {
            // ignored, logging only
            MiaStudioLogger.logWarning(e, MiaGenerationPlugin.getDefault());
        }

        if ((this.lastJavaError != null) && (error != null) && this.lastJavaError.equals(error))
        {
            return; // no change
        }

        this.lastJavaError = error;

        // update this action's childError
        if (!this.isRemoved())
        {
            // A removed action skips the package update because it no longer has a package.
            this.getPackage().updateChildError();
        }

        ResolveException newValue = this.getLastError();

        // The event fires only when the effective last error object changes. A change hidden by a
        // higher-precedence Java error fires nothing.
        if (newValue != oldValue)
        {
            this.firePropertyChanged("lastError", true, oldValue, newValue); //$NON-NLS-1$
        }
    }

    /**
     * @param error
     */
    private void setLastMiaResolutionError(ResolveException error)
    {
        ResolveException oldValue = this.getLastError();

        if ((this.lastMiaResolutionError == null) && (error == null))
        {
            return;
        }

        // a warning never replaces an error
        if ((error != null) && error.isWarning() && (this.lastMiaResolutionError != null)
                && this.lastMiaResolutionError.isError())
        {
            return;
        }

        try
        {
            // Warnings do not touch resolution markers. Null still removes them, and an error
            // replaces them.
            if ((error == null) || !error.isWarning())
            {
                this.updateParseErrorMarker(error);
            }
        }
        catch (CoreException e)
        {
            // ignored, logging only
            MiaStudioLogger.logWarning(e, MiaGenerationPlugin.getDefault());
        }

        if ((this.lastMiaResolutionError != null) && (error != null)
                && this.lastMiaResolutionError.equals(error))
        {
            return; // no change
        }

        this.lastMiaResolutionError = error;

        // update this action's childError
        if (!this.isRemoved())
        {
            this.getPackage().updateChildError();
        }

        ResolveException newValue = this.getLastError();

        if (newValue != oldValue)
        {
            this.firePropertyChanged("lastError", true, oldValue, newValue); //$NON-NLS-1$
        }
    }

    public boolean hasError()
    {
        // Also true for a warning, because getLastError includes warnings.
        if (this.getLastError() != null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean hasWarning()
    {
        if ((this.getLastError() != null) && this.getLastError().isWarning())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see scriptor.generic.kernel.Activatable#addPropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        // Once the action is removed there is no resolve manager, and the listener is silently not
        // registered.
        if (this.getResolveManager() != null)
        {
            this.getResolveManager().addPropertyChangeListener(this, l);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see scriptor.generic.kernel.Activatable#removePropertyChangeListener(java.beans.PropertyChangeListener)
     */
    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        if (this.getResolveManager() != null)
        {
            this.getResolveManager().removePropertyChangeListener(this, l);
        }
    }

    /** Notify the resolve manager of a property change. */
    protected final void firePropertyChanged(String propertyName, boolean resolvableProperty,
            Object oldValue, Object newValue)
    {
        // The resolvableProperty argument is not passed on; the manager always receives true. No
        // event is sent once the action is removed.
        if (this.getResolveManager() != null)
        {
            PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue,
                    newValue);
            this.getResolveManager().propertyChanged(event, true);
        }
    }

    /**
     * @return
     */
    public abstract Collection getPotentialCalledObjects();

    /**
     * Return all actions whom name correspond to the action name at the
     * specified position in the action source.
     * 
     * @param index
     * @return
     */
    public abstract Collection<MOFAction> getPotentialCalledActionsAt(int index);

    /**
     * @param value The useSingleEvaluation to set.
     */
    public void setUseSingleEvaluation(boolean value)
    {
        if (this.useSingleEvaluation == value)
        {
            return;
        }
        this.useSingleEvaluation = value;
        this.updateModificationDate();
    }

    /** @return Action's signature. */
    public ManageableAction.Signature getSignature()
    {
        // Identity is the name plus the parameter count, so parameter types do not distinguish two
        // signatures.
        return new ManageableAction.Signature(this.getName(), this.getParameters().length);
    }

    /**
     * Remove lock on calls.
     */
    protected void unlockCalls()
    {
        // Acts only when all LOCKED bits are present. Clearing the FATAL byte turns 0x00FF0011
        // into 0x11. Invokers are unlocked recursively, and an already unlocked action stops the
        // recursion, which also ends cycles.
        if ((this.getStatus() & MOFActionImpl.LOCKED) == MOFActionImpl.LOCKED)
        {
            this.setStatus(this.getStatus() & ~MOFActionImpl.FATAL);
            Iterator<MOFAction> i = new ArrayList<MOFAction>(this.getInvokers()).iterator();
            while (i.hasNext())
            {
                ((MOFActionImpl) i.next()).unlockCalls();
            }
        }
    }

    /**
     * Update the action modification date.
     * 
     */
    protected void updateModificationDate()
    {
        // Needs a package, so it must not run after remove.
        this.getPackage().setModified(true);
    }

    public int[] whereInSourceIs(String thisActionName)
    {
        // Returns the offsets recorded during the last successful parse. It returns an empty array
        // when the name was not seen or RESOLVED is clear. For example, refs [100, 240] give {100,
        // 240}.
        if (this.getCallReferences().contains(thisActionName))
        {
            List tmpIndexes = (List) this.calledRefs.get(thisActionName);

            int[] indexes = new int[tmpIndexes.size()];

            int x = 0;
            while (x < tmpIndexes.size())
            {
                indexes[x] = ((Integer) tmpIndexes.get(x++)).intValue();
            }

            return indexes;
        }
        else
        {
            return new int[0];
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see scriptor.generic.kernel.Activatable#getResolveManager()
     */
    public ResolveManager getResolveManager()
    {
        if (!this.isRemoved())
        {
            return this.getPackage().getResolveManager();
        }
        else
        {
            return null;
        }
    }

    public boolean isSystem()
    {
        return false;
    }

    /*
     * Filter on actionCall.
     * 
     * @param actionName
     * @return actionName
     */
    protected String actionCallFilter(String actionName)
    {
        // Identity hook. A subclass can rename a call token or return null or "" to have
        // resolveCallOnParse skip it.
        return actionName;
    }

    /**
     * Check this call
     * 
     * @param action
     * @throws CompileException
     */
    protected void checkCall(MOFAction action) throws CompileException
    {
        // do nothing
    }

    /**
     * @param scenario the scenario to set as owner.
     */
    public void setOwner(Scenario scenario)
    {
        this.owner = scenario;
    }

    /**
     * Reset the last error and status properly.
     */
    public void recoverProblemsFromMarkers()
    {
        // Rebuilds the errors and the status from the existing file's markers without compiling.
        // When no generated file exists, nothing changes.
        IFile file = this.basicGetSourceFile();
        if (file != null && file.exists())
        {
            boolean problem = false;
            List<ISourceProblem> problems = IActionCompiler.INSTANCE.getSourceProblems(file);
            if (!problems.isEmpty())
            {
                // The first source problem becomes the resolution error, which requires
                // getSourceProblems to return CompileException instances.
                CompileException retainedError = (CompileException) problems.get(0);
                this.setLastMiaResolutionError(retainedError);
                // Any problem replaces the whole status with FATAL. Without problems the status
                // becomes 0x31, which also clears both errors through setStatus.
                this.setStatus(MOFActionImpl.FATAL);
                problem = true;
            }
            else
            {
                this.setLastMiaResolutionError((ResolveException) null);
            }

            if (IActionCompiler.INSTANCE.hasCompilationError(file))
            {
                this.setLastJavaError(new CompileException("Java compilation error")); //$NON-NLS-1$
                this.setStatus(MOFActionImpl.FATAL);
                problem = true;
            }
            else
            {
                this.setLastJavaError((ResolveException) null);
            }

            if (!problem)
            {
                this.setStatus(MOFActionImpl.QUALIFIED | MOFActionImpl.COMPILED | MOFActionImpl.RESOLVED);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see scriptor.generic.kernel.internal.AbstractMOFAction#getVirtualLocation()
     */
    public IPath getVirtualLocation()
    {
        IPath path;
        // A property appends its own name to its owner's path. Any other action builds
        // miaStudio/virtualStore/artefact/meta object/category/kinds/name$count; for example "foo"
        // with two parameters ends in "foo$2".
        if (this.isProperty())
        {
            path = this.getOwner().getVirtualLocation().append(this.getName());
        }
        else
        {
            String artefactLocation = IFileUtils.getVirtualResourceName(this.getPackage()
                    .getArtefact());
            String metaObjectLocation = IFileUtils.getVirtualElementResourceName(this.getMetaObjectFacade()
                    .getMetaObjectUnambiguousName());
            path = new Path("miaStudio/virtualStore").append(artefactLocation)
                    .append(metaObjectLocation).append(this.getCategory().getName())
                    .append(this.getKinds()).append(
                            this.getName() + '$' + this.getParameters().length);
        }
        return path;
    }

    /*
     * (non-Javadoc)
     * 
     * @see scriptor.generic.kernel.internal.AbstractMOFAction#getVirtualResource()
     */
    public IResource getVirtualResource()
    {
        IResource result = null;

        // Returns null when the package has no artefact or no project matches the artefact's
        // bundle symbolic name. Lookup failures are only debug-logged.
        MSPackage artefact = getPackage().getArtefact();
        if (artefact != null)
        {
            IProject project = null;
            try
            {
                project = IProjectUtils.getProjectBySymbolicName(artefact.getBundleSymbolicName());
            }
            catch (CoreException e)
            {
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                DebugUtils.debug(MiaGenerationPlugin.getDefault(), writer.toString());
            }
            if (project != null)
            {
                result = project.getFolder(this.getVirtualLocation());
            }
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see scriptor.generic.kernel.internal.AbstractMOFAction#getMarkableResources()
     */
    public IResource[] getMarkableResources()
    {
        // When the package's project and its artefact have different bundle symbolic names, no
        // resource is returned, so marker updates do nothing.
        if ((this.getPackage().getProject() != null)
                && (this.getPackage().getArtefact() != null)
                && (!this.getPackage().getProject().getBundleSymbolicName().equals(
                        this.getPackage().getArtefact().getBundleSymbolicName())))
        {
            // artefact belongs to another project ... no markers
            return new IResource[0];
        }

        List<IResource> lstResources = new ArrayList<IResource>();

        // Action source code
        IFile file = this.basicGetSourceFile();

        // Action virtual resource
        IResource virtualResource = this.getVirtualResource();

        // Package resource
        IFile pkgFile = IArtefactUtils.INSTANCE.getWorkspaceFile(this.getPackage().getArtefact());

        // Up to three resources are returned: the generated file, the virtual resource and the
        // package file. Nulls are skipped, and the marker updaters skip resources that do not
        // exist.
        if (file != null)
        {
            lstResources.add(file);
        }

        if (virtualResource != null)
        {
            lstResources.add(virtualResource);
        }

        if (pkgFile != null)
        {
            lstResources.add(pkgFile);
        }

        return lstResources.toArray(new IResource[0]);
    }
}
