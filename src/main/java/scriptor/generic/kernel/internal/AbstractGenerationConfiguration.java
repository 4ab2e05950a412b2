/*
 * Turns the attributes of an Eclipse launch configuration into the objects a generation run needs:
 * output and source directories, the model URI, the generator artifact and package, the metamodel
 * and its resource factory, and a context seeded from environment variables. Most of these are
 * computed on first request and cached in private fields; a cache left null because its lookup
 * found nothing is retried on the next call. resolve() validates the generator settings and stores
 * any failure through setErrorMessage, and checkCanEvaluate() runs resolve() first, then adds
 * model and output checks and throws the first error found. Attribute read failures either become
 * IllegalStateException or are logged as warnings with a default value, depending on the getter.
 */
package scriptor.generic.kernel.internal;

import com.mia.common.ResolveException;
import com.mia.common.ResolveManager;
import com.mia.common.io.Files;
import com.mia.common.util.Strings;
import com.mia.gen.modules.Module;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.metamodel.NoSuchFactoryException;
import com.mia.resource.MiaResource;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactFilter;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.artefact.utils.IArtefactUtilsExtension;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.MiaGenerationPlugin;
import com.mia.studio.generation.artefact.metamodel.generation.MSPackage;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.emf.common.util.URI;

import scriptor.generic.Scriptor;
import scriptor.generic.SystemLineSeparator;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingHandler;
import scriptor.generic.kernel.RichContext;

public abstract class AbstractGenerationConfiguration extends AbstractLaunchable
{
	protected final ILaunchConfiguration fLaunchConfig;
	protected final Scriptor	fScriptor;

	private	File					fGenerationDirectory;
	private	File					fOutputDirectory;
	private	RichContext				fRichContext;
	private	boolean					fClearContextAfter;
	private	boolean					fClearContextBefore;
	private	MSPackage				fArtifact;
	private	scriptor.generic.kernel.Package	fPackage;
	private	MetamodelDefinition		fMetamodel;
	private	URI						fModelURI;
	private	URI						fModelManagerSelectedURI;
	private	boolean					fModified;

	protected AbstractGenerationConfiguration(ILaunchConfiguration configuration, Scriptor scriptor)
	{
		this.fLaunchConfig	= configuration;
		this.fScriptor		= scriptor;
	}

	/**
	 * Created once; environment variables from the launch configuration are copied in as context
	 * values only on that first call and only if the edition allows preinitialized keys. A failed
	 * attribute read is logged and leaves the context without them.
	 */
	public RichContext getContext()
	{
		if (this.fRichContext == null)
		{
			this.fRichContext = new RichContextImpl(this);
			if (getScriptor().getEdition().canPreinitializeContextKeys())
			{
				try
				{
					final Map<String, String> env = getConfiguration().getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map<String, String>)null);
					if (env != null)
					{
						for (Map.Entry<String, String> entry : env.entrySet())
						{
							this.fRichContext.setValue(entry.getKey(), entry.getValue());
						}
					}
				}
				catch (CoreException e)
				{
					MiaStudioLogger.logError(e, MiaGenerationPlugin.getDefault());
				}
			}
		}
		return (this.fRichContext);
	}

	@Override
	public boolean isResolvable()
	{
		return (true);
	}

	/**
	 * Defaults to false when the emptyGenerationDirectory attribute is absent; a read failure
	 * becomes IllegalStateException.
	 */
	public boolean getEmptyGenerationDirectory()
	{
		try
		{
			return (getConfiguration().getAttribute("emptyGenerationDirectory", false));
		}
		catch (CoreException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public boolean clearContextWhenGenerationIsCompleted()
	{
		return (this.fClearContextAfter);
	}

	public void setClearContextWhenGenerationIsCompleted(boolean clearContextWhenGenerationIsCompleted)
	{
		this.fClearContextAfter = clearContextWhenGenerationIsCompleted;
		// Re-runs resolve() so the stored error reflects the new setting.
		resolve();
	}

	public boolean clearContextBeforeGenerating()
	{
		return (this.fClearContextBefore);
	}

	public void setClearContextBeforeGenerating(boolean clearContextBeforeGenerating)
	{
		this.fClearContextBefore = clearContextBeforeGenerating;
		resolve();
	}

	/**
	 * Checks run in order and the first error wins: resolve failure, no model URI of either kind,
	 * a blank output directory when not generating on screen, then a workspace project while a
	 * target platform is defined.
	 */
	public void checkCanEvaluate() throws EvaluationException
	{
		String error = null;

		if ( ! resolve() && getLastError() != null)
		{
			error = getLastError().getMessage();
		}
		if (error == null && getModelURI() == null && getModelManagerSelectedURI() == null)
		{
			error = "A model must be set";
		}
		if (error == null && ! useOnScreenGenerationMode())
		{
			String targetDirName = getTargetGenerationDirectoryFilename();
			// The pattern matches the empty string as well as whitespace only, so "" and "  " both
			// count as missing.
			if (targetDirName == null || targetDirName.matches("\\s*"))
			{
				error = "An output directory must be provided";
			}
		}
		if ( error == null && IProjectUtils.isWorkspaceProjectAndTargetPlaformExists(this.getProjectBundleSymbolicName()) )
		{
			// if the project is in development mode (in workspace) and if a target platform exists
			// tests must be run in this target platform context through a configuration of an eclipse application run configuration.
			error = "\nThis project is under development in workspace and a targetplatform is defined in PDE preferences.\nTests of workspace project must be done through an Eclipse application run configuration, in order to run in the target platform context.";
		}
		if (error != null)
			throw new EvaluationException(error);
	}

	public String getQualifiedName()
	{
		return getName();
	}

	public void cut()
	{
	}

	@Override
	public boolean isModified()
	{
		return (fModified);
	}

	@Override
	public void setModified(boolean value)
	{
		fModified = value;
	}

	/**
	 * Returns true only when no check fails; the error, or null, is stored through setErrorMessage
	 * so getLastError reflects the latest call.
	 */
	public boolean resolve()
	{
		String	error;
		boolean isModified;

		error		= null;
		// The modified flag is captured here and restored in the finally block, so the lookups
		// below, including creating the context, leave it as it was.
		isModified	= isModified();

		try
		{
			if ( ! isResolvable())
			{
				error = "Not resolvable";
			}
			if (error == null && ! getScriptor().getEdition().canPreinitializeContextKeys() && !getContext().keySet().isEmpty())
			{
				error = "This edition of Mia-Studio Generation does not allow initializing context keys.";
			}
			if (error == null && getProjectBundleSymbolicName().length() <= 0)
			{
				error = "Please specify the Generator.";
			}
			// When no artifact is found, a restricted edition that still finds the artifact
			// outside the authoring filter reports a metamodel restriction instead of a missing
			// generator.
			if (error == null && getArtifact() == null)
			{
				if ((getScriptor().getEdition().canUseMetamodelsOtherThanUML() == false) && existsArtifactWithoutAuhtoringfilter())
				{
					error = "The metamodel attached to this generator is not allowed with the current Mia-Studio edition.";
				}
				else
				{
					error = "Unable to locate the generator attached to this configuration.";
				}
			}
		}
		finally
		{
			setModified(isModified);
		}

		setErrorMessage(error);

		return (error == null ? true : false);
	}

	/**
	 * Returns "" when the attribute is absent, which resolve() reports as an unspecified
	 * generator.
	 */
	private String getProjectBundleSymbolicName()
	{
		try
		{
			return (getConfiguration().getAttribute("bundleSymbolicName", ""));
		}
		catch (CoreException e)
		{
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected Scriptor getScriptor()
	{
		return (this.fScriptor);
	}

	@Override
	public boolean isRemoved()
	{
		return (false);
	}

	@Override
	public String getName()
	{
		return (getConfiguration().getName());
	}

	public ILaunchConfiguration getConfiguration()
	{
		return (this.fLaunchConfig);
	}

	public boolean getSourceIsTarget()
	{
		try
		{
			return (getConfiguration().getAttribute("outputDirectoryAsSource", true));
		}
		catch (CoreException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Caches the resolved file; when the outputDirectory attribute is absent, null is returned and
	 * the attribute is read again on the next call.
	 */
	public File getTargetGenerationDirectory()
	{
		File result = null;
		if (this.fOutputDirectory == null)
		{
			String path = getTargetGenerationDirectoryFilename();
			if (path != null)
				this.fOutputDirectory = Files.resolveFile(path);
			result = this.fOutputDirectory;
		}
		else
			result = this.fOutputDirectory;
		return result;
	}

	public String getTargetGenerationDirectoryFilename()
	{
		try
		{
			return (getConfiguration().getAttribute("outputDirectory", (String)null));
		}
		catch (CoreException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * With outputDirectoryAsSource (default true) the source is the target directory; otherwise
	 * the sourceDirectory attribute is resolved and cached the same way as the target.
	 */
	public File getSourceGenerationDirectory()
	{
		File result = null;
		if (getSourceIsTarget())
			result = getTargetGenerationDirectory();
		else if (this.fGenerationDirectory == null)
		{
			String path = getSourceGenerationDirectoryFilename();
			if (path != null)
			{
				this.fGenerationDirectory = Files.resolveFile(path);
			}
			result = this.fGenerationDirectory;
		}
		else
			result = this.fGenerationDirectory;
		return result;
	}

	public String getSourceGenerationDirectoryFilename()
	{
		try
		{
			return (getConfiguration().getAttribute("sourceDirectory", (String)null));
		}
		catch (CoreException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String getPackageName()
	{
		try
		{
			return (getConfiguration().getAttribute("packageName", (String)null));
		}
		catch (CoreException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Defaults to true, in which case checkCanEvaluate does not require an output directory.
	 */
	public boolean useOnScreenGenerationMode()
	{
		try
		{
			return (getConfiguration().getAttribute("generateOnScreen", true));
		}
		catch (CoreException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public boolean generateTraces()
	{
		try
		{
			return (getConfiguration().getAttribute("generateTraces", false));
		}
		catch (CoreException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public boolean refreshGenerationDirectoryWhenCompleted()
	{
		try
		{
			return (getConfiguration().getAttribute("refreshGenerationDirectory", false));
		}
		catch (CoreException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public boolean applyScenarioOnSubtypeElements()
	{
		try
		{
			return (getConfiguration().getAttribute("applyToSubtypes", false));
		}
		catch (CoreException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Looks the package artifact up by bundle symbolic name and package name; if that fails, scans
	 * the packages accessible from the project, and because the loop does not stop at a match, the
	 * last package with that name is kept. A null package name matches nothing, and a null result
	 * is not cached, so the lookup repeats.
	 */
	public MSPackage getArtifact()
	{
		if (fArtifact == null)
		{
			fArtifact = (MSPackage)IArtefactUtils.INSTANCE.findArtefact(getProjectBundleSymbolicName(), getPackageName());

			if(fArtifact == null)
			{
				// fall back to the packages accessible from the project
				List<MSPackage> allPackages = ((IArtefactUtilsExtension)IArtefactUtils.INSTANCE).computeAccessibleArtefacts(getScriptor(), getProjectBundleSymbolicName(), PACKAGE_FILTER, new NullProgressMonitor());
				for (MSPackage candidate : allPackages)
				{
					if(candidate.getName().equals(getPackageName()))
					{
						fArtifact = candidate;
					}
				}
			}
		}
		return (this.fArtifact);
	}

	/**
	 * True when an artifact is already cached or when a lookup that ignores the authoring filter
	 * finds one.
	 */
	public boolean existsArtifactWithoutAuhtoringfilter()
	{
		if ((fArtifact == null) && IArtefactUtils.INSTANCE.findArtefactWithoutAuthoringFilter(getProjectBundleSymbolicName(), getPackageName()) == null)
		{
			return false;
		}
		return true;
	}

	/**
	 * Loads the generator project with the null loading handler; a null package, or a project that
	 * cannot be loaded, leaves the field null so the lookup is repeated next time.
	 */
	public scriptor.generic.kernel.Package getPackage()
	{
		if (this.fPackage == null)
		{
			final Project project = this.getScriptor().getProjectManager().loadProject(getProjectBundleSymbolicName(), ProjectLoadingHandler.NULL_HANDLER);
			if (project != null)
				this.fPackage = project.getPackage(getArtifact());
		}
		return (this.fPackage);
	}

	/**
	 * Not cached: prefers the project of an already loaded package, otherwise loads the project by
	 * bundle symbolic name, and returns null when that name is empty.
	 */
	public Project getProject()
	{
		Project project = null;
		if (this.fPackage != null)
		{
			project = this.fPackage.getProject();
		}
		else
		{
			String bundleSymbolicName = getProjectBundleSymbolicName();
			if(!Strings.isEmpty(bundleSymbolicName))
			{
				project = this.getScriptor().getProjectManager().loadProject(bundleSymbolicName, ProjectLoadingHandler.NULL_HANDLER);
			}
		}
		return project;
	}

	public String getMetamodelName()
	{
		try
		{
			return (getConfiguration().getAttribute("metamodel", (String)null));
		}
		catch (CoreException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String getFormat()
	{
		try
		{
			return (getConfiguration().getAttribute("format", (String)null));
		}
		catch (CoreException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Cached after the first lookup by the metamodel attribute; a null result is looked up again.
	 */
	public MetamodelDefinition getMetamodel()
	{
		if (this.fMetamodel == null)
		{
			this.fMetamodel = getScriptor().getMetaModelRepository().getMetamodel(getMetamodelName());
		}
		return (this.fMetamodel);
	}

	/**
	 * With no format attribute the metamodel's default factory is used; otherwise the format is
	 * tried as a factory key and then as a factory name, and only a failure of the chosen lookup
	 * becomes IllegalStateException.
	 */
	public MiaResourceFactory getResourceFactory()
	{
		final String  format;
		MiaResourceFactory factory;

		format = getFormat();
		factory = null;
		try
		{
			if (format == null)
				factory = getMetamodel().getFactoryDefault();
			else
			{
				try
				{
					factory = getMetamodel().getFactory(format);
				}
				catch (NoSuchFactoryException e)
				{
					factory = getMetamodel().getFactoryByName(format);
				}
			}
			return (factory);
		}
		catch (NoSuchFactoryException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads the model attribute only when selectionWithModelManager is false (it defaults to
	 * true), so normally only one of this and getModelManagerSelectedURI is taken from the
	 * configuration. A path naming an existing file becomes a file URI of its absolute path, so a
	 * relative path is resolved against the working directory; anything else is parsed as a URI.
	 */
	@Deprecated
	public URI getModelURI()
	{
		String uriStr;

		if (this.fModelURI == null)
		{
			uriStr = null;
			try
			{
				final boolean useModelManagerSelectedURI = getConfiguration().getAttribute("selectionWithModelManager", true);

				if (!useModelManagerSelectedURI)
					uriStr = getConfiguration().getAttribute("model", (String)null);
			}
			catch (CoreException e)
			{
				throw new IllegalStateException(e);
			}
			if (uriStr != null)
			{
				final File file = new File(uriStr);
				if (file.exists())
					this.fModelURI = URI.createFileURI(file.getAbsolutePath());
				else
					this.fModelURI = URI.createURI(uriStr);
			}
		}
		return (this.fModelURI);
	}

	public URI getModelManagerSelectedURI()
	{
		String uriStr;

		if (this.fModelManagerSelectedURI == null)
		{
			uriStr = null;
			try
			{
				final boolean useModelManagerSelectedURI = getConfiguration().getAttribute("selectionWithModelManager", true);

				if (useModelManagerSelectedURI)
					uriStr = getConfiguration().getAttribute("modelManagerSelectedURI", (String)null);
			}
			catch (CoreException e)
			{
				throw new IllegalStateException(e);
			}
			// Unlike getModelURI, blank or whitespace-only values are ignored here and leave the
			// URI null.
			if (uriStr != null && !uriStr.matches("\\s*"))
			{
				final File file = new File(uriStr);
				if (file.exists())
					this.fModelManagerSelectedURI = URI.createFileURI(file.getAbsolutePath());
				else
					this.fModelManagerSelectedURI = URI.createURI(uriStr);
			}
		}
		return (this.fModelManagerSelectedURI);
	}

	public File getGenerationDirectory()
	{
		return (getTargetGenerationDirectory());
	}

	/**
	 * A null message clears the last error; otherwise the message is wrapped together with this
	 * configuration in a ResolveException.
	 */
	protected void setErrorMessage(String message)
	{
		if (message == null)
			setLastError(null);
		else
			setLastError(new ResolveException(this, message));
	}

	/**
	 * Read failures here are logged as warnings and give false instead of throwing, unlike the
	 * directory getters.
	 */
	public boolean generateAllFilesBeforeWriting()
	{
		boolean result = false;
		try
		{
			result = getConfiguration().getAttribute("generateBeforeWriting", false);
		}
		catch (CoreException ex)
		{
			MiaStudioLogger.logWarning(ex, MiaGenerationPlugin.getDefault());
		}
		return result;
	}

	/**
	 * Evaluate the configured line separator.
	 * 
	 * @return separator string (CR, CR+LF, LF).
	 */
	public String getLineSeparator()
	{
		String lineSeparator = null;

		try
		{
			lineSeparator = getConfiguration().getAttribute(
				"lineSeparator",
				SystemLineSeparator.DEFAULT.getName());
		}
		catch (CoreException e)
		{
			// do nothing
		}

		if (lineSeparator == null)
			lineSeparator = SystemLineSeparator.DEFAULT.getName();

		// The default separator name covers both a missing attribute and a failed read; a stored
		// name that is not a SystemLineSeparator constant makes valueOf throw
		// IllegalArgumentException.
		return SystemLineSeparator.valueOf(lineSeparator).getLineSeparator();
	}

	public boolean overwriteFilesOnlyWhenModified()
	{
		boolean result = false;
		try
		{
			result = getConfiguration().getAttribute("overwriteOnlyWhenModified", false);
		}
		catch (CoreException ex)
		{
			MiaStudioLogger.logWarning(ex, MiaGenerationPlugin.getDefault());
		}
		return result;
	}

	/*
	 * Getters regarding metrics file creation. If the module is disabled, everything
	 * should be false.
	 */

	public boolean generateMetrics()
	{
		// Metrics and deleted-tag watching depend only on the analysis module being both available
		// and enabled; no launch attribute is consulted.
		if ((getScriptor().canUseModule(Module.analysis)) && (getScriptor().useModule(Module.analysis)))
			return true;
		return false;
	}

	public boolean watchDeletedTags()
	{
		if ((getScriptor().canUseModule(Module.analysis)) && (getScriptor().useModule(Module.analysis)))
			return true;
		return false;
	}

	/*
	 * Getters for exported scripts files
	 */

	public boolean exportUsedScripts()
	{
		boolean result = false;
		try
		{
			result = getConfiguration().getAttribute("exportUsedScripts", false);
		}
		catch (CoreException ex)
		{
			MiaStudioLogger.logWarning(ex, MiaGenerationPlugin.getDefault());
		}
		return result;
	}

	public boolean exportUnusedScripts()
	{
		boolean result = false;
		try
		{
			result = getConfiguration().getAttribute("exportUnusedScripts", false);
		}
		catch (CoreException ex)
		{
			MiaStudioLogger.logWarning(ex, MiaGenerationPlugin.getDefault());
		}
		return result;
	}

	public String getUsedScriptsURI()
	{
		String result = null;
		try
		{
			result = getConfiguration().getAttribute("usedScriptsExportLocation", (String) null);
		}
		catch (CoreException ex)
		{
			MiaStudioLogger.logWarning(ex, MiaGenerationPlugin.getDefault());
		}
		return result;
	}

	public String getUnusedScriptsURI()
	{
		String result = null;
		try
		{
			result = getConfiguration().getAttribute("unusedScriptsExportLocation", (String) null);
		}
		catch (CoreException ex)
		{
			MiaStudioLogger.logWarning(ex, MiaGenerationPlugin.getDefault());
		}
		return result;

	}

	/**
	 * Null when no export location is configured; otherwise the location is resolved with
	 * Files.resolveFile.
	 */
	public File getUsedScriptsFile()
	{
		File result = null;
		String uri = getUsedScriptsURI();
		if (uri != null)
		{
			result = Files.resolveFile(uri);
		}
		return result;
	}

	public File getUnusedScriptsFile()
	{
		File result = null;
		String uri = getUnusedScriptsURI();
		if (uri != null)
		{
			result = Files.resolveFile(uri);
		}
		return result;
	}

	/**
	 * Whether the generation model should be refreshed before generating.<BR>
	 * The refresh must also be allowed by the configuration.
	 * @return true when the refresh is requested and allowed.
	 */
	public boolean refreshModelBeforeUse()
	{
		boolean result = false;
		try
		{
			result = getConfiguration().getAttribute("refreshModelBeforeGeneration", false);
			// The allowed flag is read only when a refresh is requested, so requested true and
			// allowed false gives false.
			if(result)
			{
				result = getConfiguration().getAttribute("refreshModelBeforeGenerationAllowed", false);
			}
		}
		catch (CoreException ex)
		{
			MiaStudioLogger.logWarning(ex, MiaGenerationPlugin.getDefault());
		}
		return result;
	}

	/**
	 * Returns null when no applicable type is configured, when the generator project cannot be
	 * loaded, or when the project's metamodel scripts lack the type; the last two cases are logged
	 * as warnings.
	 */
	public MetaObjectFacade getApplicableType()
	{
		MetaObjectFacade type = null;
		String typeName = getApplicableTypeName();
		if (typeName != null)
		{
			final Project project = getProject();
			if (project == null)
			{
				MiaStudioLogger.logWarning(new IllegalStateException("Unable to load the generator project to look up type " + typeName), MiaGenerationPlugin.getDefault());
				return null;
			}
			try
			{
				type = project.getMMScriptsContainer().getMetaObjectFacade(typeName);
			}
			catch (NoSuchMetaObjectException ex)
			{
				MiaStudioLogger.logWarning(ex, MiaGenerationPlugin.getDefault());
			}
		}
		return type;
	}

	public String getApplicableTypeName()
	{
		String result = null;
		try
		{
			result = getConfiguration().getAttribute("applicableType", (String) null);
		}
		catch (CoreException ex)
		{
			MiaStudioLogger.logWarning(ex, MiaGenerationPlugin.getDefault());
		}
		return result;
	}

	/**
	 * Falls back to the generator project's resolve manager and stores it with setResolveManager,
	 * so later calls take the inherited value directly.
	 */
	@Override
	public ResolveManager getResolveManager()
	{
		ResolveManager resolveManager = super.getResolveManager();
		if(resolveManager == null)
		{
			final Project project = this.getProject();
			if (project != null)
			{
				resolveManager = project.getResolveManager();
				this.setResolveManager(resolveManager);
			}
		}
		return resolveManager;
	}

	public void updateAdditionalData(MiaResource model)
	{
		// default implementation: nothing
	}
	
	/**
	 * Keeps only MSPackage artefacts, matching the element type expected by the fallback scan in
	 * getArtifact.
	 */
	private static IArtefactFilter PACKAGE_FILTER = new IArtefactFilter.Default()
	{
		@Override
		public boolean accept(MSArtefact artefact)
		{
			return artefact instanceof MSPackage;
		}
	};
}
