/*
 * Runs one generation launch against a main model and keeps its results, history and traces.
 * generate takes an EMF transactional editing domain when the model's resource set offers one and
 * runs generateImpl inside runExclusive; otherwise it runs generateImpl directly. generateImpl
 * picks the scenario path or the unit path from the launch configuration's type. Both paths stamp
 * the time, call prepareGeneration, let the BuildEngine fill newBuildResults, save history and
 * return the build results, with finalizeGeneration in a finally block. prepareGeneration and
 * finalizeGeneration form a pair: tracers added, connection notifications suspended and the
 * running flag set by the first are removed, resumed and reset by the second.
 */
package scriptor.generic.generation;

import com.mia.common.io.Files;
import com.mia.core.console.Console;
import com.mia.core.console.Monitorable;
import com.mia.core.log.LogManager;
import com.mia.core.migrated.DefaultResourceForMigration;
import com.mia.gen.modules.Module;
import com.mia.metamodel.MiaResourceFactory;
import com.mia.openapi.DefaultMIAModel;
import com.mia.openapi.MIAObject;
import com.mia.openapi.gen.Context;
import com.mia.openapi.gen.GenerationServicesManager;
import com.mia.resource.ConnectorException;
import com.mia.resource.MiaResource;
import com.mia.resource.VisibilityKind;
import com.mia.resource.internal.MiaResourceImpl;
import com.mia.studio.kernel.compiler.CompileException;
import com.mia.studio.kernel.compiler.IActionCompiler;
import com.mia.studio.kernel.compiler.IActionLoader;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

import scriptor.generic.Scriptor;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.common.ILaunchable;
import scriptor.generic.kernel.EvaluationManager;
import scriptor.generic.kernel.GlobalContext;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.RichContext;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.internal.AbstractGenerationConfiguration;
import scriptor.generic.kernel.internal.BasicEvaluationManager;
import scriptor.generic.kernel.internal.BasicGenerationServicesManager;
import scriptor.generic.trace.GenerationTrace;
import scriptor.generic.trace.GenerationTracer;
import scriptor.generic.trace.GenerationTracerForMetrics;

/**
 * Used for managing launches
 *
 */
public class GenerationManager extends AbstractGenerationManager implements Monitorable {

	/**
	 * Source of properties, global context, console, connection and resource set for every step;
	 * fixed at construction.
	 */
	private Scriptor fScriptor;

	/**
	 * Filled lazily from the project by getMMScriptsManager and replaced by projectChanged.
	 */
	private MetamodelScriptsManager mmScriptsManager;

	/**
	 * Created lazily by getTrace and dropped only by removeTrace; the full tracer is used when
	 * traces are on, the metrics tracer when only metrics are.
	 */
	private GenerationTrace trace;
	private GenerationTracer tracer;
	private GenerationTracer metricsTracer;

	protected BuildEngine buildEngine;

	/**
	 * Set true at the end of prepareGeneration and false at the end of finalizeGeneration.
	 */
	private boolean runing;

	ILaunchable launchConfiguration;

	private GenerationServicesManager userServicesManager;
	
	/**
	 * reloadMainModel replaces this with a newly loaded instance, so code must re-read it after a
	 * reload rather than keep an old reference.
	 */
	private MiaResource mainModel;

	/**
	 * Null until the first generation starts.
	 */
	private Long generationStartTime;
	private Context context;

	private IActionLoader actionLoader;

	/**
	 * Constructor
	 * 
	 * @param scriptor
	 *            the scriptor
	 */
	protected GenerationManager(Scriptor scriptor, ILaunchable launchConfiguration, MiaResource model) {
		// createBuildEngine is called from the constructor, so a subclass override runs before
		// that subclass's own field initializers; userServicesManager already exists at that
		// point.
		super();

		this.fScriptor = scriptor;
		this.launchConfiguration = launchConfiguration;
		mainModel = model;
		userServicesManager = new BasicGenerationServicesManager(scriptor, this);

		buildEngine = createBuildEngine();
	}

	public GenerationServicesManager getUserServicesManager() {
		return userServicesManager;
	}

	public MetamodelScriptsManager getMMScriptsManager() {
		if (mmScriptsManager == null)
			mmScriptsManager = getProject().getMMScriptsContainer();
		return mmScriptsManager;
	}

	public void close() {
	}

	public void projectChanged(Project project) {
		// A null cache also counts as a change, so the first call always replaces the container
		// and clears all results.
		if ((mmScriptsManager == null) || (!mmScriptsManager.equals(project.getMMScriptsContainer()))) {
			mmScriptsManager = project.getMMScriptsContainer();
			metaModelChanged();
		}
	}

	void metaModelChanged() {
		clearAll();
	}

	protected void clearTrace() {
		getTrace().remove();
	}

	/**
	 * Empties new, source and target results, both per-file result maps, and removes the trace.
	 */
	public void clearAll() {
		newBuildResults.clear();
		getSourceGenerationResults().clear();
		getTargetGenerationResults().clear();

		getBuildResultsByFile().clear();
		getOnScreenBuildResultsByFile().clear();

		clearTrace();
	}

	protected void checkScenarioVisibility(Scenario scenario) throws EvaluationException {
		// Only PUBLIC scenarios may be launched; any other visibility stops the launch with a
		// message naming the scenario's kind, name and visibility.
		if (!scenario.getVisibility().equals(getScenarioRequiredVisibility()))
			throw new EvaluationException("The " + scenario.getKind() + " \"" + scenario.getName() + "\" is " //$NON-NLS-1$//$NON-NLS-2$
					+ scenario.getVisibility() + " while the visibility " + getScenarioRequiredVisibility() //$NON-NLS-1$
					+ " is expected"); //$NON-NLS-1$

	}

	/**
	 * Carries the checked exception out of the Runnable, whose run method cannot throw it; reset
	 * to null before each exclusive run so a previous failure is not rethrown.
	 */
	private EvaluationException evalException = null;

	public List<BuildResult> generate(final GenerationErrorHandler handler, final IProgressMonitor progressMonitor) throws EvaluationException {
		final List<BuildResult> results = new ArrayList<BuildResult>();
		// Lets the launch configuration check it can be evaluated before any model lock is taken.
		launchConfiguration.checkCanEvaluate();

		TransactionalEditingDomain transactionalDomain = getTransactionalEditingDomain();
		if (transactionalDomain != null) {
			// force the generation to be done using a transaction to secure model access during the whole generation
			try {
				evalException = null;
				// runExclusive blocks until this thread has exclusive read access, so the whole
				// generation sees a stable model; results is final so the anonymous class can
				// append to it.
				transactionalDomain.runExclusive(new Runnable() {
					public void run() {
						try {
							results.addAll(generateImpl(handler, progressMonitor));
						} catch (EvaluationException e) {
							evalException = e;
						}
					}
				});
			} catch (InterruptedException e) {
				// The interrupt flag is restored before the wait failure is turned into an
				// EvaluationException.
				Thread.currentThread().interrupt();
				throw new EvaluationException("Generation interrupted while waiting for model access"); //$NON-NLS-1$
			}

			// transmit the exception if any
			if (evalException != null) {
				// Rethrows the failure captured inside the Runnable.
				throw evalException;
			}
		} else {
			// generate without waiting to get the lock of model concurrent accesses
			results.addAll(generateImpl(handler, progressMonitor));
		}
		return results;
	}

	/**
	 * Returns null when there is no model, no decorated resource, a resource set that provides no
	 * editing domain, or a domain that is not transactional; the cast assumes the model is a
	 * MiaResourceImpl.
	 */
	private TransactionalEditingDomain getTransactionalEditingDomain() {
		TransactionalEditingDomain transactionalDomain = null;

		// look if the model can provide an editing domain and that the editing domain is a TransactionalEditingDomain
		if (mainModel != null) {
			Resource rawResource = ((MiaResourceImpl) mainModel).getDecoratedResource();
			if (rawResource != null && rawResource.getResourceSet() instanceof IEditingDomainProvider) {
				EditingDomain ed = ((IEditingDomainProvider) rawResource.getResourceSet()).getEditingDomain();
				if (ed != null && ed instanceof TransactionalEditingDomain)
					transactionalDomain = (TransactionalEditingDomain) ed;
			}
		}

		return transactionalDomain;
	}

	List<BuildResult> generateImpl(GenerationErrorHandler handler, IProgressMonitor progressMonitor) throws EvaluationException {
		final List<BuildResult> results = new ArrayList<BuildResult>();

		// IGenerationByScenario is tested first; a configuration that is neither type generates
		// nothing and returns an empty list.
		if (launchConfiguration instanceof IGenerationByScenario) {
			results.addAll(generateImpl((IGenerationByScenario) launchConfiguration, handler, progressMonitor));
		} else if (launchConfiguration instanceof ILaunchableUnitGeneration) {
			results.addAll(generateImpl((ILaunchableUnitGeneration) launchConfiguration, handler, progressMonitor));
		}

		return results;
	}

	private List<BuildResult> generateImpl(IGenerationByScenario config, GenerationErrorHandler handler,
			IProgressMonitor progressMonitor) throws EvaluationException {
		generationStartTime = System.currentTimeMillis();

		displayGenerationTimestampMessage(generationStartTime, " : GENERATION STARTED "); //$NON-NLS-1$

		// Checked before the try, so a rejected scenario never reaches prepareGeneration or
		// finalizeGeneration.
		checkScenarioVisibility(config.getScenario());

		try {
			prepareGeneration(buildEngine.getEvaluationManager());
			buildEngine.build(newBuildResults, config.getScenario(), handler, isGenerationOnScreen(), progressMonitor);

			saveHistory();

			Long generationFinishTime = System.currentTimeMillis();
			displayGenerationTimestampMessage(generationFinishTime, " : COMPLETED"); //$NON-NLS-1$

			// Results come from getBuildResults, not straight from newBuildResults.
			return getBuildResults();
		} finally {
			finalizeGeneration(buildEngine.getEvaluationManager());
		}
	}

	protected void updateGenerationResults() {
		// Each new result is registered and each rewritten file is struck from lastGeneratedFiles,
		// so what remains was produced by the earlier run but not this one; for example files A
		// and B before, only A now, reports B as not regenerated.
		for (BuildResult b : newBuildResults) {
			addGenerationResult(b);
			if (b instanceof BuildFileScriptResult)
				lastGeneratedFiles.remove(((BuildFileScriptResult) b).getFile());
		}

		for (File notRegeneratedFile : lastGeneratedFiles) {
			addNotRegeneratedFile(notRegeneratedFile, launchConfiguration.getSourceIsTarget());
		}
	}

	public Console getConsole() {
		return getLogManager().getEvaluationConsole();
	}

	public void setConsole(Console console) {
	}

	protected boolean isGenerationOnScreen() {
		// On-screen mode needs both a non-silent scriptor and a configuration that asks for it.
		if (!getScriptor().isSilent() && getLaunchConfiguration().useOnScreenGenerationMode())
			return true;

		return false;
	}

	protected boolean isTracedGeneration() {
		// Needs both an edition that allows traces and a configuration that requests them.
		if (getScriptor().getEdition().canUseGenerationTraces() && getLaunchConfiguration().generateTraces())
			return true;

		return false;
	}

	protected boolean isTracedGenerationForMetrics() {
		// Needs an edition allowing metrics, the analysis module and a configuration requesting
		// metrics.
		if (getScriptor().getEdition().canUseMetrics() && getScriptor().useModule(Module.analysis)
				&& getLaunchConfiguration().generateMetrics())
			return true;

		return false;
	}

	/**
	 * @return true if a generation is running
	 */
	private boolean isRuningGeneration() {
		return runing;
	}

	protected void prepareGeneration(BasicEvaluationManager evaluationManager) throws EvaluationException {
		// The per-file maps are emptied before reloadHistory, then lastGeneratedFiles is seeded
		// from whichever map matches the current mode.
		getBuildResultsByFile().clear();
		getOnScreenBuildResultsByFile().clear();

		reloadHistory();

		lastGeneratedFiles.clear();

		if (isGenerationOnScreen())
			lastGeneratedFiles.addAll(getOnScreenBuildResultsByFile().keySet());
		else
			lastGeneratedFiles.addAll(getBuildResultsByFile().keySet());

		newBuildResults.clear();
		getSourceGenerationResults().clear();
		getTargetGenerationResults().clear();

		// A fresh metrics report is started for each metrics run.
		if (isTracedGenerationForMetrics())
			getScriptor().getMetricsReportManager().newMetricsReport();

		// At most one tracer is added, and the full tracer wins when both traces and metrics are
		// enabled.
		clearTrace();
		if (isTracedGeneration())
			evaluationManager.addTracer(getTracer());
		else if (isTracedGenerationForMetrics())
			evaluationManager.addTracer(getMetricsTracer());

		// If the option clearContextBeforeGenerating is selected, delete the
		// context.
		if (getScriptor().getProperties().getClearContextBeforeGenerating())
			getScriptor().getGlobalContext().clear();

		// set information on the current generation.
		getScriptor().getGlobalContext().getSystem().setProject(getProject().getName());

		if (mainModel != null) {
			 
			// The model is reloaded only when it is not in an external resource set and either
			// every launch reloads it or reloading on change is on and its file has changed.
			if (!((MiaResourceImpl)mainModel).isDecoratedResourceInExternalResourceSet() && 
					(getScriptor().getProperties().getReloadModelBeforeEachGeneration() ||
					(getScriptor().getProperties().getReloadModelBeforeGeneratingIfModified() && mainModel.hasFileBeenModified()))) {
				try {
					reloadMainModel();
				} catch (ConnectorException e) {
					// A reload failure is printed to the console and generation continues with the
					// current model.
					getConsole().submitRequest(e.toString());
				}
			}

			// The system context is filled from the model after any reload above replaces
			// mainModel.
			updateContextWithMainModel(mainModel);
				
			
			//After having reloaded the model, apply the profiles on the objects.
			getConsole().submitRequest("Message.Without.Focus", "Applying profile on models..."); //$NON-NLS-1$ //$NON-NLS-2$
			// Profiles are applied to mainModel after any reload, so newly loaded objects get
			// them.
			getMMScriptsManager().reaffectMetaObjectsWithProfiles(mainModel);
			
			// Handle specific case of Migrated Model Scripts to store mandatory MIAModel instance
			handleCompatibilityWithMigratedModels(mainModel, evaluationManager);

			getConsole().submitRequest("Message.Without.Focus", "done."); //$NON-NLS-1$ //$NON-NLS-2$

			getScriptor().gc();

			// Suspend connection notifications
			getScriptor().getConnection().suspend();

			// Reached only when a model is set; with no model the launch fails before
			// notifications are suspended or the running flag is set.
			setRuningState(true);
		} else {
			//If no model were set in the generation manager, the launch configuration is incorrectly defined.
			throw new EvaluationException("Model has not been set for launching " + launchConfiguration); //$NON-NLS-1$
		}
	}
	
	/**
	 * Each value starts empty and the catch swallows any failure, so values set before it survive;
	 * for example if the bundle entry cannot be resolved, the file path, format and metamodel name
	 * are still stored with an empty directory.
	 */
	private void updateContextWithMainModel(MiaResource model) {
		
		String filePath = ""; //$NON-NLS-1$
		String format = ""; //$NON-NLS-1$
		String metaModelName = ""; //$NON-NLS-1$
		String metaModelDirectory= ""; //$NON-NLS-1$
		try {
			if (model.getFile() != null)
				filePath = model.getFile().getPath();
			
			if (model.getLastFactoryUsed() != null)
				format = model.getLastFactoryUsed().getName();
			metaModelName = model.getMetamodelDefinition().getName();
			
			// The bundle root URL is resolved to a local URL and turned into a File; the directory
			// stays empty when no file results.
			URL metaModelDirectoryURL = model.getMetamodelDefinition().getDeclaringBundle().getEntry("/"); //$NON-NLS-1$
			metaModelDirectoryURL = FileLocator.resolve(metaModelDirectoryURL);
			File metaModelDirectoryFile = Files.convertUrlToFile(metaModelDirectoryURL);
			if (metaModelDirectoryFile != null) {
				metaModelDirectory = metaModelDirectoryFile.getAbsolutePath();
			}
		} catch (Exception e) {
			//MetaModelDirectory is not supported
		}

		// Stores both the descriptive strings and the model object itself in the system context.
		getScriptor().getGlobalContext().getSystem()
			.setModel(format, filePath, metaModelName, metaModelDirectory);
		getScriptor().getGlobalContext().getSystem().setModel(model);
	}

	protected void finalizeGeneration(BasicEvaluationManager evaluationManager) {
		// Resume connection notifications
		getScriptor().getConnection().resume();

		// Runs before the trace flush below; getTracer returns the same instance prepareGeneration
		// added.
		evaluationManager.clear();
		
		if (isTracedGeneration())
		{
			getTracer().flushTrace();
			evaluationManager.removeTracer(getTracer());

			if (getScriptor().getProperties().getSaveTrace()){
				// The trace is written only for full traces, to the file named in the properties.
				getTrace().saveTrace(new File(getScriptor().getProperties().getTraceFile()));
			}
			
			if (getLaunchConfiguration() != null && getLaunchConfiguration().exportUsedScripts()) {
				File output = getLaunchConfiguration().getUsedScriptsFile();
				
				if (output != null)
				{
					// Copied into a new list before sorting, then sorted by MOFAction's natural
					// order.
					List<MOFAction> actions = new ArrayList<MOFAction>( getTrace().getUsedActions() );
					Collections.sort(actions);
					getScriptor().getResourceWriterFactory().createScripsListWriter().saveScriptsList(output.getPath(), actions);
				}
			}
				
			if (getLaunchConfiguration() != null && getLaunchConfiguration().exportUnusedScripts()) {
				File output = getLaunchConfiguration().getUnusedScriptsFile();
				if (output != null)
				{
					// Unused actions are worked out against the scriptor.
					List<MOFAction> actions = new ArrayList<MOFAction>( getTrace().getUnusedActions(getScriptor()) );
					Collections.sort(actions);
					getScriptor().getResourceWriterFactory().createScripsListWriter().saveScriptsList(output.getPath(), actions);
				}
			}
		} else if (isTracedGenerationForMetrics())
		{
			getMetricsTracer().flushTrace();
			evaluationManager.removeTracer(getMetricsTracer());
		}

		// Metrics are saved whenever metrics are on and saving is enabled, even when the full
		// tracer was the one used.
		if (isTracedGenerationForMetrics() && getScriptor().getProperties().getSaveMetrics()) {
			getScriptor().getMetricsReportManager().save(new File(getScriptor().getProperties().getMetricsFile()));
		}

		// If the option clearContextAfterGenerating is selected, delete the
		// context.
		if (getScriptor().getProperties().getClearContextAfterGenerating())
			getScriptor().getGlobalContext().clear();

		getScriptor().gc();

		// Last step, so the running flag stays true through every cleanup above.
		setRuningState(false);
	}

	/**
	 * Gets the evaluation manager used for generation
	 * 
	 * @return the evaluation manager used for generation
	 */
	public BasicEvaluationManager getEvaluationManager() {
		return buildEngine.getEvaluationManager();
	}

	/**
	 * Gets the launch configuration used for generation
	 * 
	 * @return the launch configuration used for generation
	 */
	@Override
	public ILaunchable getLaunchConfiguration() {
		return launchConfiguration;
	}

	/**
	 * Gets the trace
	 * 
	 * @return the trace
	 */
	public GenerationTrace getTrace() {
		if (trace == null)
			trace = new GenerationTrace(this, isTracedGenerationForMetrics());
		return trace;
	}

	/**
	 * Gets the scriptor
	 * 
	 * @return the scriptor
	 */
	@Override
	public Scriptor getScriptor() {
		return fScriptor;
	}

	/**
	 * Creates and gets the tracer
	 * 
	 * @return a Tracer
	 */
	protected GenerationTracer getTracer() {
		if (tracer == null)
			tracer = new GenerationTracer(getScriptor(), this);
		return tracer;
	}

	/**
	 * Creates and gets the tracer for metrics
	 * 
	 * @return a Tracer for metrics
	 */
	protected GenerationTracer getMetricsTracer() {
		if (metricsTracer == null)
			metricsTracer = new GenerationTracerForMetrics(getScriptor(), this);
		return metricsTracer;
	}

	/**
	 * Gets the generation's start time
	 * 
	 * @return the generation's start time
	 */
	public Long getGenerationStartTime() {
		return generationStartTime;
	}

	public void removeTrace() {
		// Nulling the field makes the next getTrace build a fresh trace with the current metrics
		// flag.
		getTrace().remove();
		trace = null;
	}

	/**
	 * Sets the runing state of this launch
	 * 
	 * @param b
	 *            true for run, false for stop
	 */
	private void setRuningState(boolean b) {
		runing = b;
	}

	/**
	 * Gets the current evaluated MOFAction
	 * 
	 * @return the current evaluated MOFAction
	 */
	public MOFAction getCurrentEvaluatedAction() {
		return buildEngine.getEvaluationManager().getCurrentAction();
	}

	/**
	 * Gets the project
	 * 
	 * @return the project
	 */
	public Project getProject() {
		return launchConfiguration.getProject();
	}

	public MiaResource getMainModel() {
		return mainModel;
	}
	
	public void setMainModel(MiaResource model) {
		mainModel = model;
	}
	
	public void reloadMainModel() throws ConnectorException {
		// Skipped when no model is set or the model sits in an external resource set.
		if ((getMainModel() != null) && !((MiaResourceImpl)getMainModel()).isDecoratedResourceInExternalResourceSet()) {
			MiaResourceFactory oldrf = getMainModel().getLastFactoryUsed();
			URI uri = getMainModel().getURI();
			// Every model in the scriptor's resource set is dropped, not only the main one, before
			// the main model is reloaded as PUBLIC with the same factory and URI.
			getScriptor().getMiaResourceSet().removeAllModels();
			mainModel = getScriptor().getMiaResourceSet().loadModel(oldrf, uri, VisibilityKind.PUBLIC, null);
		}
	}

	/**
	 * Creates the build engine for this generation manager
	 * 
	 * @return the created build engine
	 */
	protected BuildEngine createBuildEngine() {
		// Each manager gets its own BasicEvaluationManager, shared by all later calls through
		// getEvaluationManager.
		return new BuildEngine(this, new BasicEvaluationManager(getScriptor(), this));
	}

	public static scriptor.generic.common.VisibilityKind getScenarioRequiredVisibility() {
		return scriptor.generic.common.VisibilityKind.PUBLIC;
	}

	/**
	 * Unlike the scenario path, the timestamp and prepareGeneration sit inside the try, so
	 * finalizeGeneration runs even when preparation throws.
	 */
	private List<BuildResult> generateImpl(ILaunchableUnitGeneration unit, GenerationErrorHandler handler,
			IProgressMonitor progressMonitor) throws EvaluationException {
		try {
			generationStartTime = System.currentTimeMillis();

			displayGenerationTimestampMessage(generationStartTime, " : GENERATION STARTED "); //$NON-NLS-1$

			prepareGeneration(buildEngine.getEvaluationManager());

			buildEngine.build(newBuildResults, unit, handler, isGenerationOnScreen(), progressMonitor);

			saveHistory();

			Long generationFinishTime = System.currentTimeMillis();
			displayGenerationTimestampMessage(generationFinishTime, " : COMPLETED"); //$NON-NLS-1$

			return getBuildResults();
		} finally {
			finalizeGeneration(buildEngine.getEvaluationManager());
		}
	}

	// Handle specific case of Migrated Model Scripts to store mandatory MIAModel instance 
	public static void handleCompatibilityWithMigratedModels(MiaResource aMainModel, EvaluationManager evaluationManager){
		// Only applies to migrated metamodel definitions with a decorated resource.
		if(((MiaResourceImpl)aMainModel).getDecoratedResource() != null && ((MiaResourceImpl)aMainModel).getMetamodelDefinition().isMigratedMetamodelDefinition()){
			// A migration resource already holds its model, so only the call handler is set on it.
			if(((MiaResourceImpl)aMainModel).getDecoratedResource() instanceof DefaultResourceForMigration){
				DefaultResourceForMigration resourceForMigration = (DefaultResourceForMigration)((MiaResourceImpl)aMainModel).getDecoratedResource();
				resourceForMigration.getAttachedMiaModel().setCallHandler(evaluationManager);
			}else if(aMainModel.getContents().size() > 0 && aMainModel.getContents().get(0) instanceof MIAObject){
				TreeIterator<EObject> contents = ((MiaResourceImpl)aMainModel).getDecoratedResource().getAllContents();
				DefaultMIAModel miaModel = null;
				// Objects without a model get one shared DefaultMIAModel, built on first need; an
				// object that has a model makes it the current one. For X without a model, Y with
				// model M, then Z without a model, X gets a new model, Z gets M, and only M
				// receives the handler.
				while(contents.hasNext()){
					EObject next = contents.next();
					if(next instanceof MIAObject){
						if(((MIAObject) next).getMIAModel() == null){
							if(miaModel == null){
								miaModel = new DefaultMIAModel(((MiaResourceImpl)aMainModel).getMetamodelDefinition().getOldDefinition());
							}
							((MIAObject) next).setMIAModel(miaModel);
						}else{
							miaModel = ((MIAObject) next).getMIAModel();
						}
					}					
				}
				if(miaModel != null){
					miaModel.setCallHandler(evaluationManager);
				}
			}
		}
	}
	
	@Override
	public void setLogManager(LogManager manager) {
		// Keeps the services manager's log manager the same as this manager's, setting it only
		// when it differs.
		super.setLogManager(manager);
		
		LogManager logMan = getLogManager();
		if (userServicesManager != null && ((BasicGenerationServicesManager)userServicesManager).getLogManager() != logMan)
			((BasicGenerationServicesManager) userServicesManager).setLogManager(logMan);
	}

	/**
	 * Built once: a GlobalContext over the scriptor's global context, filled with the launch
	 * configuration's values and then the generation directory; later configuration changes are
	 * not copied.
	 */
	public Context getContext() {
		if (context == null)
		{
			context = new GlobalContext(getScriptor(), getScriptor().getGlobalContext());
			if (launchConfiguration != null)
			{
				RichContext ctx = launchConfiguration.getContext();
				if (ctx != null)
				{
					for(Map.Entry<String, Object> entry : ctx.getValues().entrySet())
					{
						context.setValue(entry.getKey(), entry.getValue());
					}
				}
			}
			completeGenerationContext();
		}
		return context;
	}

	// Add the generation root directory in context
	private void completeGenerationContext() {
		if (launchConfiguration instanceof AbstractGenerationConfiguration)
		{
			AbstractGenerationConfiguration config = (AbstractGenerationConfiguration) launchConfiguration;
			File file = config.getTargetGenerationDirectory();
			if (file != null)
			{
				// Backslashes become forward slashes, so C:\out\gen is stored as C:/out/gen.
				context.setString("mia.generation.directory", file.getAbsolutePath().replace('\\', '/')); //$NON-NLS-1$
			}
		}
	}

	public IActionLoader getActionLoader() {
		// Looked up by the project's bundle symbolic name; a CompileException is rethrown
		// unchecked and leaves the field null, so the next call tries again.
		if (actionLoader == null) {
			try {
				this.actionLoader = IActionCompiler.INSTANCE.getActionLoader(getLaunchConfiguration().getProject()
						.getBundleSymbolicName());
			} catch (CompileException ex) {
				throw new RuntimeException(ex);
			}
		}
		return actionLoader;
	}

	public void setActionLoader(IActionLoader actionLoader) {
		this.actionLoader = actionLoader;
	}
	
	private void displayGenerationTimestampMessage(Long time, String message)
	{
		Date date = new Date(time);
		// Prints weekday, day, month and two-digit year, then " --" and
		// hours:minutes:seconds:milliseconds, with the message appended; a new formatter is built
		// on each call.
		DateFormat formater = new SimpleDateFormat("EEE d MMM yy' --' H':'mm':'ss':'SSS", Locale.getDefault()); //$NON-NLS-1$
		String startMessage = formater.format(date) + message; 
		getConsole().submitRequest("Message.Without.Focus", startMessage); //$NON-NLS-1$
	}
}
