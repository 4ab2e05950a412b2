/*
 * Evaluates generation actions (templates, macros, services) on model elements, gathers a
 * BuildResult for each evaluation, and writes file results to disk while keeping user code found
 * between tags in existing files. The two public build methods set the error handler and progress
 * monitor and open a tag-requestor generation. They then go down through the basicBuild overloads,
 * from scenarios to generation steps to file templates, and finally to buildOutput, which runs one
 * action. Each file result is written at once, or all are written at the end by writeFiles when
 * the "generate all before writing" property is set. On-screen generation only simulates writing.
 * Shared state is the error handler (consulted for aborts), the last built result, and the tag
 * requestor, whose start and end calls bracket every generation and every file.
 */
package scriptor.generic.generation;

import com.mia.common.io.Files;
import com.mia.core.console.Console;
import com.mia.core.util.AbortedException;
import com.mia.core.util.CanceledException;
import com.mia.core.util.Collections2;
import com.mia.core.util.Couple;
import com.mia.gen.modules.Module;
import com.mia.gen.util.MiaGenEcoreUtil;
import com.mia.openapi.gen.GenerationServicesManager;
import com.mia.openapi.oem.GenerationFileStatus;
import com.mia.resource.MiaEcoreUtil;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.internal.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.ecore.EObject;

import scriptor.generic.ScriptorProperties;
import scriptor.generic.common.EvaluationException;
import scriptor.generic.common.PackageElementCall;
import scriptor.generic.kernel.ActionNotFoundException;
import scriptor.generic.kernel.ElementNotFoundException;
import scriptor.generic.kernel.EvaluationRuntimeException;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.GenerationStep;
import scriptor.generic.kernel.GenerationStepCall;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MOFActionCall;
import scriptor.generic.kernel.Macro;
import scriptor.generic.kernel.MacroPostWriteAction;
import scriptor.generic.kernel.MacroPostaction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Property;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.ScenarioCall;
import scriptor.generic.kernel.Template;
import scriptor.generic.kernel.internal.BasicEvaluationManager;
import scriptor.generic.kernel.internal.GenerationScenarioConfiguration;
import scriptor.generic.tags.PortionManager;
import scriptor.generic.tags.TagManager;
import scriptor.generic.tags.TagRequestor;

/**
 * @see GenerationManager
 */
@SuppressWarnings("restriction")
public class BuildEngine {

	private GenerationManager manager;
	private BasicEvaluationManager evaluationManager;
	/**
	 * Null until a build method sets it; while null, failures and cancellations are not reported
	 * and isGenerationAborted returns false.
	 */
	private GenerationErrorHandler errorHandler;
	/**
	 * Created from tagManager in the constructor and cleaned there; startGeneration/endGeneration
	 * bracket each build, and startFile/startFileWriting/endFileWriting/endFile bracket each file
	 * written or simulated.
	 */
	private TagRequestor tagRequestor;
	private TagManager tagManager;
	
	/**
	 * The manager must already hold its scriptor and launch configuration, since both are read
	 * here to create the TagManager and its requestor.
	 */
	protected BuildEngine(GenerationManager manager, BasicEvaluationManager evaluationManager) {
		this.manager = manager;
		this.evaluationManager = evaluationManager;
		this.tagManager = new TagManager(manager.getScriptor(), manager.getLaunchConfiguration());
		this.tagRequestor = this.tagManager.createRequestor(manager.getLaunchConfiguration(), this.manager);
		this.tagRequestor.clean();
	}
	
	/**
	 * Builds one file template on one element and routes the result: errors are reported, and file
	 * results are written now, left for writeFiles, or, on screen, only simulated.
	 */
	protected void basicBuild(
		List<BuildResult> results,
		FileTemplate fileTemplate,
		EObject element,
		boolean generateOnScreen,
		IProgressMonitor progressMonitor
	) {
		SubMonitor monitor = SubMonitor.convert(progressMonitor, 100);
		monitor.beginTask(MessageFormat.format("Evaluation of {0}", fileTemplate.getTextualSignature()), 100);
		// Falls back to the file template itself when no action to evaluate is found for the element.
		MOFAction tracedAction = null;
		try {
			// Asks the evaluation manager which action the element resolves for the template's
			// signature; if none is found, the template itself is evaluated.
			tracedAction = evaluationManager.getActionToEvaluate(element, fileTemplate.getSignature());
		} catch (ElementNotFoundException | ActionNotFoundException e) {
			tracedAction = fileTemplate;
		}
		BuildResult result = basicBuild(tracedAction, element);
		monitor.worked(80);

		// A null result is not added or handled; every non-null result goes into the caller's
		// list, whether or not it failed.
		if (result != null) {
			results.add(result);
			if (result.hasError())
				fireGenerationFailed(result, result.getError());
			else if (result instanceof BuildFileScriptResult) {
				// synchronize results and files saved on disk
				if (!generateOnScreen) {
					// When writing is deferred until all evaluation is done, nothing is written
					// here; build calls writeFiles later on the whole results list.
					if (!getManager().getScriptor().getProperties().getGenerateAllBeforeWriting()) {
						try {
							writeFile((BuildFileScriptResult)result);
						} catch (AbortedException e) {
							// An abort must stop the whole generation, so it is rethrown instead
							// of being reported like other write failures.
							throw e;
						} catch (Exception e) {
							// Reports the error stored on the result, not the caught exception;
							// writeFile and basicWriteFile store tag, I/O and runtime errors on
							// the result before rethrowing them.
							fireGenerationFailed(result, result.getError());
						}
					}
				} else {
					// We must simulate the writing as if files where generated and written on disk,
					// so as to generate user code.
					BuildFileScriptResult buildResult = (BuildFileScriptResult)result;
					try {
						simulateFileWriting(buildResult);
					} catch (AbortedException e) {
						throw e;
					} catch (Exception e) {
						fireGenerationFailed(result, result.getError());
					}

					// Once the simulated write has registered the user-code portions, the report
					// output is no longer needed.
					buildResult.clearReportOutput();
				}
			}
		}
		
		monitor.worked(100);
	}

	/**
	 * Calls form the outer loop and objects the inner one. A scenario call is applied to each
	 * object on its own, a MOFActionCall goes into a one-element list for basicBuildActions, and
	 * any other call type is skipped.
	 */
	protected void basicBuild(
		List<BuildResult> results, 
		Collection<PackageElementCall> calls, 
		Collection<EObject> objects,
		boolean generateOnScreen
	) {
		for (PackageElementCall call : calls) {
			if (call instanceof ScenarioCall) {
				for (EObject eObject : objects) {
					basicBuild(results, ((ScenarioCall)call).getCalledScenario(), eObject, generateOnScreen, null);
				}
			} else if (call instanceof MOFActionCall) {
				Collection<MOFActionCall> actionCalls = new ArrayList<MOFActionCall>();
				actionCalls.add((MOFActionCall)call);
				basicBuildActions(results, actionCalls, objects, generateOnScreen);
			}
		}
	}

	/**
	 * Objects form the outer loop and calls the inner one, with an abort check before each pair.
	 * Every result goes into the shared list, and the returned list holds only the results built
	 * by this invocation.
	 */
	protected List<BuildResult> basicBuildActions(
		List<BuildResult> results, 
		Collection<MOFActionCall> scriptCalls, 
		Collection<EObject> objects,
		boolean generateOnScreen
	) {
		List<BuildResult> intermediaryBuildResults = new ArrayList<BuildResult>();
		// Checking isGenerationAborted in both loop conditions stops between evaluations; an
		// evaluation already started is not interrupted here.
		for (Iterator<EObject> i = objects.iterator(); i.hasNext() && !isGenerationAborted();) {
			EObject object = i.next();
			for (Iterator<MOFActionCall> j = scriptCalls.iterator(); j.hasNext() && !isGenerationAborted();) {
				MOFActionCall call = j.next();
				BuildResult result = basicBuild(call, object);
				if (result != null) {
					results.add(result);
					intermediaryBuildResults.add(result);

					if (result.hasError()) {
						fireGenerationFailed(result, result.getError());
					}
					else if (result instanceof BuildFileScriptResult) {
						// synchronize results and files saved on disk
						if (!generateOnScreen) {
							if (!getManager().getScriptor().getProperties().getGenerateAllBeforeWriting()) {
								try {
									writeFile((BuildFileScriptResult)result);
								} catch (AbortedException e) {
									throw e;
								} catch( Exception e) {
									// As in the file-template path, the stored error on the result
									// is reported rather than the caught exception.
									fireGenerationFailed(result, result.getError());
								}
							}
						}  else {
							// We must simulate the writing as if files where generated and written on disk,
							// so as to generate user code.
							BuildFileScriptResult buildResult = (BuildFileScriptResult)result;
							try {
								simulateFileWriting(buildResult);
							} catch (AbortedException e) {
								throw e;
							} catch (Exception e) {
								fireGenerationFailed(result, result.getError());
							}

							buildResult.clearReportOutput();
						}
					}
				}
			}
		}
		
		return intermediaryBuildResults;
	}

	/**
	 * Applies a scenario to one element. If its precondition holds, the service supplies the
	 * elements to generate on, the pre-action runs on the element, every generation step runs on
	 * every service element, and the post-action runs with no target. notifyScenarioApplied runs
	 * even when the precondition fails, but is skipped when an abort causes an early return.
	 */
	private void basicBuild(
		List<BuildResult> results,
		Scenario scenario,
		EObject element, 
		boolean generateOnScreen,
		IProgressMonitor progressMonitor
	) {
		SubMonitor monitor = SubMonitor.convert(progressMonitor, 10000);
		monitor.beginTask(MessageFormat.format("Evaluating {0}", scenario.getName()), 10000);
		List<EObject> eObjects = new ArrayList<EObject>();
		eObjects.add(element);
		// Listeners are told a scenario was called before its precondition is known, so they hear
		// of scenarios that later do nothing.
		evaluationManager.notifyScenarioCalled(scenario, eObjects);
		
		// evaluate the condition of application of the scenario for the component
		
		if (scenario.evaluatePrecondition(evaluationManager, element, Collections.<ManageableAction.Parameter>emptyList())) {
			monitor.worked(500);

			// if there is a service to be executed, get each resulting element
			MacroService service = scenario.getService();
			// Without a service, or when the service call fails, this list stays empty and no
			// generation step runs; the pre- and post-actions still run.
			Collection<EObject> resElements = new ArrayList<EObject>();
			if(service != null){
				try {
					GenerationServicesManager servicesManager = getManager().getUserServicesManager();
					resElements.addAll(servicesManager.getList(element, service.getName()));
					monitor.worked(500);
				} 
				catch (Throwable e) {
					// A cancellation from the service is reported as canceled and any other
					// throwable as a failure; in both cases the scenario continues with whatever
					// elements were added.
					if (e instanceof CanceledException) {
						fireGenerationCanceled(service, element, e);
					}
					else {
						fireGenerationFailed(service, element, e);
					}
				}
			}

			// if there is a pre action to be executed, evaluate it
			if (scenario.hasPreAction()) {
				monitor.subTask("Processing PreAction");
				evaluationManager.evaluateAction(
					scenario.getPreAction(), 
					element,
					Collections.<ManageableAction.Parameter>emptyList());
				monitor.worked(500);
			}

			// Shares 8000 ticks among the service elements, for example 4 elements give 2000 ticks
			// to each step's child monitor; the empty check avoids dividing by zero.
			int tick = resElements.isEmpty() ? 1 : 8000/resElements.size();
			
			for (EObject resElement : resElements) {
				// for each generation step call, depending if this is a file template 
				//call or a scenario call, evaluates the step
				for (GenerationStepCall generationStep : scenario.getGenerationSteps()) {
					// The abort check runs before each step, and returning here leaves the
					// post-action and notifyScenarioApplied undone.
					if (isGenerationAborted()) {
						return;
					}
					
					basicBuild(
						results,
						generationStep.getCalledElement(),
						resElement, 
						generateOnScreen,
						monitor.newChild(tick));
				}
			}

			// if there is a post action to be executed, evaluate it
			if (scenario.hasPostAction()) {
				monitor.subTask("Processing PostAction");
				evaluationManager.evaluateAction(
					scenario.getPostAction(), 
					null,
					Collections.<ManageableAction.Parameter>emptyList());
			}
			monitor.worked(500);
		}
		evaluationManager.notifyScenarioApplied(scenario);
	}

	/**
	 * Initialize a root element list for a scenario from a launcher
	 * @param scenario
	 * @return a list containing the initialized list of root elements 
	 */
	private List<EObject> initializeElements(Scenario scenario) {
		List<EObject> elements = new ArrayList<EObject>();
		MetaObjectFacade metaObject = scenario.getApplicableType();
		String metaObjectQualifiedName = MiaGenEcoreUtil.getQualifiedName(metaObject.getMetaObject(), manager.getProject());
		// The cast requires the launch configuration to implement IGenerationByScenario, or a
		// ClassCastException is thrown.
		IGenerationByScenario generationConfiguration = (IGenerationByScenario) getManager().getLaunchConfiguration();
		// The launcher's "apply to subtypes" flag picks which of the two instance lookups is used
		// for the scenario's applicable type.
		boolean isAppliedOnSubtypes = generationConfiguration.applyScenarioOnSubtypeElements();
		try {
			if (isAppliedOnSubtypes) {
				elements = MiaGenEcoreUtil.getAllInstancesOfType(metaObjectQualifiedName, getManager().getMainModel(), getManager().getProject());
			} else {
				elements = MiaGenEcoreUtil.getAllInstancesOfClass(metaObjectQualifiedName, getManager().getMainModel(), getManager().getProject());
			}
		} catch (NoSuchMetaObjectException e) {}

		return elements;
	}

	/**
	 * Dispatches a generation step by kind; a step that is neither a Scenario nor a FileTemplate
	 * produces nothing.
	 */
	protected void basicBuild(
		List<BuildResult> results,
		GenerationStep step, 
		EObject element, 
		boolean generateOnScreen,
		IProgressMonitor progressMonitor
	) {
		// for each generation step call, depending if this is a file template or a scenario call, evaluates the step
		if (step instanceof Scenario) 
			basicBuild(results, (Scenario)step, element, generateOnScreen, progressMonitor); 
		else if (step instanceof FileTemplate) {
			basicBuild(results, (FileTemplate)step, element, generateOnScreen, progressMonitor); 
		}

	}

	/**
	 * Holds the result of the most recent basicBuild(MOFAction, EObject) call and is overwritten
	 * on each evaluation.
	 */
	private BuildResult output = null;
	
	/**
	 * Runs one action on one object, reporting progress on the console. It throws AbortedException
	 * when the console holds an abort request, so the request takes effect before the next
	 * evaluation.
	 */
	protected BuildResult basicBuild(MOFAction action, EObject object) {
			// ABORT REQUEST
			if (getConsole().read() == Console.ABORT_REQUEST) {
				throw new AbortedException();
			}
			
			// NORMAL GENERATION
			boolean logBuild = !(action instanceof Property) || !((Property)action).isPrecondition();
			if (logBuild)
				getConsole().submitRequest(
					"Message.Without.Focus",
					new StringBuilder("Evaluation of ").append(action.getName())
					.append(" on ").append(MiaEcoreUtil.toString(object)).append("...").toString());

			output = buildOutput(action, object);

			if (logBuild)
				if (output.hasError())
					getConsole().submitRequest(
						"Message.Without.Focus",
						new StringBuilder("\nerror(s) detected.\n").append(output.getError().toString()).append("\n").toString());
				else  {
					getConsole().submitRequest(
						"Message.Without.Focus",
						"done.\n");
				}

			return output;
	}

	/**
	 * Resolves the action only by the call's name, wrapped in a Signature, against the object, so
	 * overloads that differ only in parameters are not told apart here.
	 */
	protected BuildResult basicBuild(MOFActionCall scriptCall, EObject object) {
		MOFAction action = evaluationManager.getActionToEvaluate(
			object, 
			new ManageableAction.Signature(scriptCall.getName()));
		return basicBuild(action, object);
	}

	/**
	 * Writes one file. It computes its status, creates tag portions from the original content,
	 * skips unchanged files when configured, records directories the write will create, then
	 * writes with the result's encoding. Errors are logged, stored on the result and rethrown; the
	 * write-applied notification runs in the finally block, so it also runs on the early return.
	 */
	private void basicWriteFile(
		BuildFileScriptResult buildResult,
		String fileContent,
		String originalFileContent)
		throws IOException, TagException {
		File file = buildResult.getFile();
		evaluationManager.notifyBuildResultWriteCalled(buildResult);
		
		getConsole().submitRequest(
			"Message.Without.Focus",
			new StringBuilder("Writing file: ").append(file).append("...").toString());
		try {
			computeFileStatus(buildResult, fileContent, originalFileContent);			
			tagRequestor.createPortions(buildResult, originalFileContent);

			// Unmodified files are left untouched when only modified files may be overwritten
			if (buildResult.getFileStatus().equals(GenerationFileStatus.UNMODIFIED) && getManager().getScriptor().getEdition().canOverwriteOnlyModifiedFiles() && getManager().getScriptor().getProperties().getOverwriteFilesWhenModified() && buildResult.getFile() != null && buildResult.getFile().exists()) {
				getConsole().submitRequest(
					"Message.Without.Focus",
					"(unmodified).\n");
				return;
			}

			// Cleared first so that only directories missing at this write are listed.
			buildResult.getNewDirectories().clear();
			if (file.getParent() != null) {
				// Rebuilds each ancestor path in turn. For parent "/a/b/c" the name starts as "/",
				// then becomes "/a", "/a/b" and "/a/b/c"; for "out/src" it becomes "out" and then
				// "out/src". Each one that does not exist yet is recorded.
				StringTokenizer directories = new StringTokenizer(file.getParent(), File.separator);
				for (String directoryName = file.getParent().startsWith(File.separator) ? File.separator : ""; directories.hasMoreTokens(); directoryName +=
					File.separator) {
					directoryName += directories.nextToken();
					File directory = new File(directoryName);
					if (!directory.exists())
						buildResult.newDirectoriesAdd(directoryName);
				}
			}
			getManager().getScriptor().getGenerationFileWriter().write(
				file,
				fileContent, 
				buildResult.getFileEncoding());
			
			getConsole().submitRequest("Message.Without.Focus", "done.\n");
		} catch (IOException e) {
			getConsole().submitRequest(
				"Message.Without.Focus",
				new StringBuilder("error(s) detected.\n! ").append(e.getMessage()).append("\n").toString());
			// The error is stored on the result before rethrowing, which is what lets callers
			// report result.getError().
			buildResult.setError(e);
			throw e;
		} catch (EvaluationRuntimeException e) {
			getConsole().submitRequest(
				"Message.Without.Focus",
				new StringBuilder("error(s) detected.\n! ").append(e.getMessage()).append("\n").toString());
			buildResult.setError(e);
			throw e;
		} catch (RuntimeException e) {
			getConsole().submitRequest(
				"Message.Without.Focus",
				new StringBuilder("error(s) detected.\n! ").append(e.toString()).append("\n").toString());
			buildResult.setError(e);
			throw e;
		} finally {
			evaluationManager.notifyBuildResultWriteApplied(buildResult);
		}
	}

	/**
	 * A null original means the file is new. Otherwise the status is UNMODIFIED when the contents
	 * are equal and MODIFIED when they differ; fileContent must not be null when an original
	 * exists.
	 */
	private void computeFileStatus(BuildFileScriptResult buildResult, String fileContent, String originalFileContent) {
		if (originalFileContent != null) {
			if (fileContent.equals(originalFileContent))
				buildResult.setFileStatus(GenerationFileStatus.UNMODIFIED);
			else buildResult.setFileStatus(GenerationFileStatus.MODIFIED);
		}
		else
			buildResult.setFileStatus(GenerationFileStatus.NEW);
	}
	
	/**
	 * Build code from an ILaunchableUnitGeneration, given a List of GenerationStepCall
	 * @param results the list receiving the build results
	 * @param unit the launcher to read to extract the calls to apply
	 * @param errorHandler the errors handler
	 * @param generateOnScreen indicates that the generation is for test
	 * @param progressMonitor the progress monitor
	 */
	@SuppressWarnings("deprecation")
	public void build(
		List<BuildResult> results,
		ILaunchableUnitGeneration unit,
		GenerationErrorHandler errorHandler,
		boolean generateOnScreen,
		IProgressMonitor progressMonitor
	) {
		// The try/finally makes sure generation results are updated, the tag requestor's
		// generation is closed and listeners are notified even when evaluation throws or is
		// aborted.
		try {
			setErrorHandler(errorHandler);
			evaluationManager.setProgressMonitor(progressMonitor);
			
			evaluationManager.notifyGenerationUnitCalled(unit);
	
			tagRequestor.startGeneration();
			// Must run after startGeneration and before any evaluation, so that a configured
			// emptying of the output directory never removes files from this run.
			cleanGenerationDirectory(generateOnScreen);
			
			Collection<PackageElementCall> calls = unit.getCalls();
			Collection<EObject> objects = unit.getObjects();
	
			// An empty call list means the launcher pairs file templates with objects directly, so
			// each couple is built once instead of crossing calls with objects.
			if (Collections2.isEmpty(calls)) {
				/*
				 * in case of FT launchers (calls list empty), Generate method must be 
				 * invoked once for each couple(FT, MObject) selected in the launcher.
				 */
				List<Couple<FileTemplate, EObject>> couples = unit.getCouplesFTObjects();
				for(Couple<FileTemplate, EObject> couple : couples){
					basicBuild(results, couple.getFirst(), couple.getSecond(), generateOnScreen, null);
				}
			}
			else{
				basicBuild(results, calls, objects, generateOnScreen);
			}
			
			// On-screen generation never touches disk. Otherwise, with deferred writing, all
			// collected results are written together unless the run was aborted.
			if (!generateOnScreen) {
				getManager().getScriptor().gc();
				if (getManager().getScriptor().getProperties().getGenerateAllBeforeWriting() 
						&& !isGenerationAborted()
					) {	
					// A null monitor gives writeFiles a monitor that reports nowhere.
					writeFiles(results, null);
				}
			}
		} finally {
			// measurements
			manager.updateGenerationResults();

			tagRequestor.endGeneration();
			evaluationManager.notifyGenerationUnitApplied(unit);
		}
	}

	/**
	 * Build code from a scenario 
	 * @param results the list receiving the build results
	 * @param scenario the scenario to apply
	 * @param errorHandler the errors handler
	 * @param generateOnScreen indicates that the generation is for test
	 * @param progressMonitor the progress monitor
	 */
	@SuppressWarnings("deprecation")
	public void build(
		List<BuildResult> results,
		Scenario scenario, 
		GenerationErrorHandler errorHandler, 
		boolean generateOnScreen, 
		IProgressMonitor progressMonitor) {
		try {
			setErrorHandler(errorHandler);
			evaluationManager.setProgressMonitor(progressMonitor);
			// Launcher notifications are sent only when the launch configuration is a
			// GenerationScenarioConfiguration, and the same test guards the applied notification
			// in finally.
			if (manager.getLaunchConfiguration() != null && (manager.getLaunchConfiguration() instanceof GenerationScenarioConfiguration)){
				evaluationManager.notifyLauncherCalled((GenerationScenarioConfiguration)manager.getLaunchConfiguration());
			}
	
			tagRequestor.startGeneration();
			cleanGenerationDirectory(generateOnScreen);
			
			List<EObject> elements = initializeElements(scenario);
			if (elements.size() == 0) {
				// Thrown inside the try block, so the finally block still updates results and ends
				// the tag generation.
				throw new RuntimeException(
					"Unable to generate because no root objects were found.\n" +
					"Check if the box \"Apply to subtypes\" needs to be selected for the launcher.");
			}
			// Each root element gets 100 ticks, for example 3 roots give 300. The total is
			// doubled, to 600 here, when files are written after all evaluation, to leave room for
			// writeFiles.
			int totalWork = elements.size()*100;
			if (!generateOnScreen && getManager().getScriptor().getProperties().getGenerateAllBeforeWriting())
				totalWork *= 2;
			SubMonitor monitor = SubMonitor.convert(progressMonitor, totalWork);
			monitor.beginTask(null, totalWork);
			for (EObject element : elements) {
				basicBuild(results, scenario, element, generateOnScreen, monitor.newChild(100));
			}

			if (!generateOnScreen) {
				getManager().getScriptor().gc();
				if (getManager().getScriptor().getProperties().getGenerateAllBeforeWriting() 
						&& !isGenerationAborted()
					) {
					writeFiles(results, monitor.newChild(totalWork));
				}
			}
		} finally {
			// measurements
			manager.updateGenerationResults();

			if(manager.getLaunchConfiguration() != null && (manager.getLaunchConfiguration() instanceof GenerationScenarioConfiguration)){
				evaluationManager.notifyLauncherApplied((GenerationScenarioConfiguration)manager.getLaunchConfiguration());
			}
			tagRequestor.endGeneration();
		}
	}
	
	/**
	 * Empties the generation directory only for disk generation, when the directory exists and the
	 * launch configuration asks for it; deleting and recreating it leaves an empty directory at
	 * the same path.
	 */
	private void cleanGenerationDirectory(boolean generateOnScreen) {
		File generationDir = getGenerationDirectory();
		if( !generateOnScreen
		 && generationDir.exists() 
		 && getManager().getLaunchConfiguration().getEmptyGenerationDirectory()
		 ) {
			Files.deleteDirectory(generationDir);
			generationDir.mkdir();
		}
	}

	/**
	 * Evaluates one action and wraps its output in a result whose class matches the action kind.
	 * The user.dir system property points at the generation directory during evaluation and is
	 * restored in the finally block. That block also marks the result complete and notifies
	 * listeners, even on failure.
	 */
	private BuildResult buildOutput(MOFAction action, EObject object) {
		String userDir = System.getProperty("user.dir");
		BuildResult output = null;
		try {
			File newUserDir = getGenerationDirectory();
			System.setProperty("user.dir", newUserDir.getAbsolutePath());
			
			final MonitorableTrace trace = new MonitorableTrace(action, object, manager);
			Exception error = null;
			try {
				evaluationManager.notifyBuildResultCalled(action, object);
				// Checked in this order: file templates, other templates, MacroService, then
				// Macro; the order of the instanceof tests decides the result kind for an action
				// matching several.
				if (action instanceof Template) {
					Template template = (Template)action;
					if (template.isFileTemplate()) {
						output = new BuildFileScriptResult(getManager(), this, template, object);
						((BuildFileScriptResult)output).setTrace(trace);
						
						// PostActions
						if(template.hasPostAction()){
							MacroPostaction pa = template.getPostAction();
							// The template's post-action is handed the file result now so it can
							// reach it when ftPostAction later evaluates it.
							pa.setResult((BuildFileScriptResult)output);
						}
						
					} else {
					    output = new BuildTextScriptResult(getManager(), template, object);
					}
				} else if (action instanceof MacroService) {
					output = new BuildServiceResult(getManager(), (MacroService)action, object);
				} else if (action instanceof Macro) {
					output = new BuildMacroResult(getManager(), (Macro)action, object);
				}
				// The trace runs the evaluation and returns the text; an error recorded by the
				// trace is kept, and any exception thrown instead becomes the error.
				output.setOutput(trace.startTrace(getConsole()));
				error = trace.getTraceError();
			} catch (Exception e) {
				if (error == null)
					error = e;
			}
			if (output instanceof BuildScriptResult) {
				((BuildScriptResult)output).setFailedPrecondition(
					trace.isFailedPrecondition());
			}
			// A filename is resolved only for file results whose precondition held. A relative
			// name is taken under the generation directory, so "src/A.java" with directory "/gen"
			// gives "/gen/src/A.java".
			if (output instanceof BuildFileScriptResult && !trace.isFailedPrecondition()) {
				String filename = trace.getFilename();
				if (filename != null) {
					File resultFile = new File(filename);
					if (!resultFile.isAbsolute()) {
						resultFile = new File(newUserDir, filename);
					}
					((BuildFileScriptResult)output).setFile(resultFile);
				}
			}
			
			// Set even when null, so the result always reflects this evaluation's outcome.
			output.setError(error);
	
			// An abort is rethrown after being stored on the result; the finally block still runs.
			if (error instanceof AbortedException) {
				throw (AbortedException)error;
			} else
				return output;
		} finally {
			output.evaluationCompleted();
			evaluationManager.notifyBuildResultApplied(output);
			System.setProperty("user.dir", userDir);
		}
	}

	/**
	 * The launch configuration's directory takes precedence, and the scriptor property is used
	 * only when it returns null.
	 */
	private File getGenerationDirectory() {
		File genDir = getManager().getLaunchConfiguration().getGenerationDirectory();
		if (genDir == null) {
			genDir = new File(getManager().getScriptor().getProperties().getGenerationDirectory());
		}
		return genDir;
	}

	/**
	 * Method that computes and adds the differences of user code to the file template for each portions. 
	 *  
	 * @param result the BuildFileScript Result to build
	 * @param originalInput the original output file content
	 * @param originalOutput the original output file content with only the user code set to an intermediate container
	 * @param output the actual output file content to generate
	 * @param generatedOutput the generated ouput of the file template (containing user code but not taking care of existing user code)
	 * @param userCodeOutput the user code portions to generate
	 * @param formatedCode the output of the file template before the user code is inserted
	 * @throws EvaluationException
	 * @throws TagException
	 * @throws IOException
	 */
	private void computeOutputs(
		BuildFileScriptResult result,
		String originalInput,
		StringBuffer originalOutput,
		StringBuffer output,
		StringBuffer generatedOutput,
		StringBuffer userCodeOutput,
		StringBuffer formatedCode
	)
		throws EvaluationException, TagException, IOException 
	{
		// Get tags from traceable element
		Map<String, String> allTags = result.getTrace().getTracedTags();	 
		// Maps each traced begin tag to the user code found after it in the original file.
		Map<String, String> userCodes = new HashMap<String, String>();
		String endTag = null;

		// Get file template tags
		String fileTemplateBeginTag = result.getTrace().getFileTemplateBeginTag();
		String fileTemplateEndTag = result.getTrace().getFileTemplateEndTag();
		String beginFileUserCode = null;
		String endFileUserCode = null;

		// Replace the configured line separator by "\n" in the original content
		String LF = getManager().getLaunchConfiguration().getLineSeparator();
		// All searches and replacements below work on "\n"-separated text; the last step converts
		// the merged output back to the configured separator.
		originalInput = StringUtils.replace(originalInput, LF, "\n");

		// Get user code in the original file
		int startIndex, endIndex;
		// For each begin tag present in the original, the text up to its end tag is kept as user
		// code. For example, "<B1> x <E1>" keeps " x ". A missing end tag, or the begin tag
		// appearing again after the end tag, raises a TagException.
		for (String beginTag : allTags.keySet()) {
			endTag = allTags.get(beginTag);
			if ((startIndex = originalInput.indexOf(beginTag)) != -1) {
				if ((endIndex = originalInput.indexOf(endTag, startIndex + beginTag.length())) == -1)	{
					throw new TagException(new StringBuilder("Unable to find tag: \n").append(endTag).append("\nin file:\n").append(result.getFile()).toString());
				} else {
					String userCode = originalInput.substring(startIndex + beginTag.length(), endIndex);
					userCodes.put(beginTag, userCode);
				}
				// check there is no tag duplication
				if (originalInput.indexOf(beginTag, endIndex) != -1)
					throw new TagException(new StringBuilder("Tag: \n").append(beginTag).append("\nhas been found twice in file:\n").append(result.getFile()).toString());
			}
		}

		// Get user code located before the file template end tag
		if (fileTemplateEndTag != null) {
			// Everything before the first file-template end tag, the tag itself excluded, is kept
			// as user code for the start of the file.
			if ((endIndex = originalInput.indexOf(fileTemplateEndTag)) != -1) {
				beginFileUserCode = originalInput.substring(0, endIndex);
				// check there is no tag duplication
				if (originalInput.indexOf(fileTemplateEndTag, endIndex + fileTemplateEndTag.length()) != -1)
					throw new TagException(
						new StringBuilder("Tag: \n").append(fileTemplateEndTag).append("\nhas been found twice in file:\n").append(result.getFile()).toString());
			}
		}

		// Get user code located after the file template begin tag
		if (fileTemplateBeginTag != null) {
			if ((startIndex = originalInput.indexOf(fileTemplateBeginTag)) != -1) {
				// Everything after the file-template begin tag, to the end of the original, is
				// kept as user code for the end of the file.
				endFileUserCode = originalInput.substring(startIndex + fileTemplateBeginTag.length());
				// check there is no tag duplication
				if (originalInput.indexOf(fileTemplateBeginTag, startIndex + fileTemplateBeginTag.length()) != -1)
					throw new TagException(
						new StringBuilder("Tag: \n").append(fileTemplateBeginTag).append("\nhas been found twice in file:\n").append(result.getFile()).toString());
			}
		}

		// Initialize the various outputs
		formatedCode.append(result.getOutput());
		output.append(result.getOutput());
		generatedOutput.append(result.getOutput());

		// Print user code in the output
		for (String beginTag : allTags.keySet()) {
			endTag = allTags.get(beginTag);
			// Indexes are searched again on the current text because each replacement changes
			// lengths. Tags that are absent from the original keep their generated content.
			if ((startIndex = output.toString().indexOf(beginTag)) != -1) {
				if ((endIndex = output.toString().indexOf(endTag, startIndex + beginTag.length())) == -1) {
					throw new TagException(new StringBuilder("Unable to find tag: \n").append(endTag).append("\nin file:\n").append(result.getFile()).toString());
				}
				if (userCodes.containsKey(beginTag)) {
					output.replace(startIndex + beginTag.length(), endIndex, userCodes.get(beginTag));
					// Records each restored portion as its begin tag followed by the user code,
					// for the result's user-code output.
					userCodeOutput.append(new StringBuilder(beginTag).append(userCodes.get(beginTag)).toString());
				}
				// check there is no tag duplication
				if (output.toString().indexOf(beginTag, endIndex) != -1)
					throw new TagException(new StringBuilder("Tag: \n").append(beginTag).append("\nwill be generated twice in file:\n").append(result.getFile()).toString());
			}
		}

		// Print user code before the file template end tag
		if (beginFileUserCode != null) {
			if ((endIndex = output.toString().indexOf(fileTemplateEndTag)) != -1) {
				// Replaces the generated text before the end tag with the original file's text.
				// For example, original "HEAD<END>..." and generated "h<END>..." give
				// "HEAD<END>...".
				output.replace(0, endIndex, beginFileUserCode);
			}
		}

		// Print user code after the file template begin tag
		if (endFileUserCode != null) {
			if ((startIndex = output.toString().indexOf(fileTemplateBeginTag)) != -1) {
				// Replaces everything after the begin tag with the original file's tail, so user
				// text at the end of the file survives regeneration.
				output.replace(startIndex + fileTemplateBeginTag.length(), output.length(), endFileUserCode);
			}
		}
		String finalOutput = StringUtils.replace(output.toString(), "\n", LF);		
		// Clearing and refilling hands the converted text back through the caller's buffer.
		output.setLength(0);
		output.append(finalOutput);			
	}

	/**
	 * Reported with no file, because this path is used for service failures, which happen before
	 * any file exists.
	 */
	private void fireGenerationFailed(MOFAction action, EObject object, Throwable e) {
		if (getErrorHandler() != null)
			getErrorHandler().generationFailed(action, object, null, e);
	}

	/**
	 * Reports the result's action, target and file; does nothing when no error handler is set.
	 */
	void fireGenerationFailed(BuildResult result, Exception e) {
		if (getErrorHandler() != null)
			getErrorHandler().generationFailed(result.getAction(), result.getTarget(), result.getFile(), e);

	}

	void fireGenerationInterrupted(BuildResult result) {
		fireGenerationFailed(result, result.getError());
	}

	/**
	 * The handler is told the action and object only; the throwable is not passed on.
	 */
	void fireGenerationCanceled(MOFAction action, EObject object, Throwable e) {
		if (getErrorHandler() != null)
			getErrorHandler().generationCanceled(action, object, null);
	}

	public Console getConsole() {
		return getManager().getConsole();
	}
	
	protected GenerationErrorHandler getErrorHandler() {
		return errorHandler;
	}

	protected GenerationManager getManager() {
		return manager;
	}

	/**
	 * Merges user code from the existing source file into the generated output, marks whether the
	 * result differs from the plain generated code, runs the file-template post-action and writes
	 * the file.
	 */
	private void insertInFile(BuildFileScriptResult result)
		throws EvaluationException, TagException, IOException {
		File sourceFile = result.getSourceFile(); 
		FileInputStream originalFileStream = new FileInputStream(sourceFile);
		// The whole file is read in one buffer sized from its length, so its size must fit in an
		// int.
		int length = (int)sourceFile.length();
		byte[] chars = new byte[length];
		try {
			originalFileStream.read(chars);
		} finally {
			originalFileStream.close();
		}

		String fileEncoding = result.getFileEncoding();
		// With the analysis module, an encoding-changed alert gives the encoding the existing file
		// was written in, and the last such alert wins. This must happen before ftPostAction,
		// which clears the alerts.
		if(getManager().getScriptor().useModule(Module.analysis)){
			for(Alert alert : result.getAlerts()){
				if (alert.isAlertOfType(Alert.AlertType.fileEncodingChanged)) {
					fileEncoding = ((AlertWithValues)alert).getOldValue();
				}
			}
			fileEncoding = fileEncoding == null ? result.getFileEncoding() : fileEncoding;
		}
		
		String originalFileContent = new String(chars, fileEncoding);
		StringBuffer originalOutput = new StringBuffer(length);
		StringBuffer output = new StringBuffer(length);
		StringBuffer generatedOutput = new StringBuffer();
		StringBuffer userCodeOutput = new StringBuffer();
		StringBuffer formatedCode = new StringBuffer(length);
		
		computeOutputs(result, originalFileContent, originalOutput, output, generatedOutput, userCodeOutput, formatedCode);
		result.setOutput(output.toString());
		result.setGeneratedOutput(generatedOutput.toString());
		result.setUserCodeOutput(userCodeOutput.toString());
		
		String formated = formatedCode.toString();
		String outputed = output.toString();
		String LF = getManager().getLaunchConfiguration().getLineSeparator();
		outputed = StringUtils.replace(outputed, LF, "\n");
		// The result counts as manually modified when the merged output, normalized to "\n",
		// differs from the template's own output, meaning user code or file-level text changed it.
		result.setManuallyModified(!outputed.equals(formated));

		// postactions on file templates	
		ftPostAction(result, originalFileContent);

		result.setGenerationKind(GenerationKind.FILE);
		// Passing the original content lets basicWriteFile tell MODIFIED from UNMODIFIED.
		basicWriteFile(result, result.getOutput(), originalFileContent);
	}
	
	/**
	 * Without an error handler, generation can never be reported as aborted.
	 */
	boolean isGenerationAborted() {
		if (getErrorHandler() != null) {
			return getErrorHandler().isGenerationAborted();
		}
		return false;
	}

	protected void setErrorHandler(GenerationErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}

	/**
	 * Writes one file result. Results whose precondition failed are skipped, and checkOutput may
	 * reject the output with an EvaluationException. Otherwise the file is merged with an existing
	 * source file or written fresh, then the post-write action runs. The evaluationCompleted call
	 * in the finally block runs on every outcome once past the output check.
	 */
	protected void writeFile(final BuildFileScriptResult result)
		throws EvaluationException, TagException, IOException 
	{
		if (result.isFailedPrecondition()) {
			return;
		} else {
			result.checkOutput();
		}

		try {
			tagRequestor.startFile(result);
			tagRequestor.startFileWriting(result);
	
			// With no source file, or one that does not exist, there is no user code to keep and
			// the output is written as a new file; a missing source file is also logged.
			if (result.getSourceFile() == null) {
				File handCodeDirectory = new File(getManager().getScriptor().getProperties().getHandCodedFragmentsDirectory());
				getConsole().submitRequest(
					"Message.Without.Focus",
					new StringBuilder("File ").append(result.getFile())
						.append(" not found in Source Directory: ")
						.append(handCodeDirectory)
						.append("...\n")
				.toString());
				writeInFile(result);
			} else {
				if (result.getSourceFile().exists()) {
					insertInFile(result);
				} else {
					writeInFile(result);
				}
			}
			
			tagRequestor.endFileWriting(result);
			tagRequestor.endFile(result);

			if(result.getAction() instanceof Template){
				Template script = (Template) result.getAction();
				if (script.isFileTemplate() && ((FileTemplate)script).hasPostWriteAction()){
					MacroPostWriteAction pwa = ((FileTemplate)script).getPostWriteAction();
					List<ManageableAction.Parameter> params = new ArrayList<ManageableAction.Parameter>(Arrays.asList(script.getParameters()));
					try {
						pwa.setGeneratedFile(result.getFile());
						pwa.setResult(result);
						pwa.setGeneratedFileMetricsData(result.getMetricsData());
						// The post-write action gets the written file, the result and its metrics,
						// with the template's parameters; its evaluation errors are reported but
						// do not stop the write.
						evaluationManager.evaluateAction(pwa, result.getTarget(), params);
					} catch (EvaluationRuntimeException e) { 
						fireGenerationFailed(result, e);
					}				
				}
			}

			result.clearReportOutput();
		} catch (TagException e) {
			result.setError(e);
			getConsole().submitRequest(
				"Message.Without.Focus",
				new StringBuilder("Writing file: ").append(result.getFile()).append("...").toString());
			getConsole().submitRequest(
				"Message.Without.Focus",
				new StringBuilder("error(s) detected.\n! ").append(result.getError().toString()).append("\n").toString());
			// The requestor is cleaned after a tag error so portions from the failed file do not
			// carry into the next file.
			tagRequestor.clean();
			throw e;
		} catch (NullPointerException e) {
			e.printStackTrace();
			result.setError(e);
			throw e; // the file is skipped, the other files are still written
		} finally {
			result.evaluationCompleted();
		}
	}
	
	/**
	 * Goes through the same tag-requestor bracket as writeFile, but marks the file NEW and creates
	 * portions with no original content, so user-code portions are registered without touching
	 * disk.
	 */
	protected void simulateFileWriting(BuildFileScriptResult result) throws EvaluationException {
		if (result.isFailedPrecondition()) {
			return;
		} else {
			result.checkOutput();
		}

		try {
			tagRequestor.startFile(result);
			tagRequestor.startFileWriting(result);
			result.setFileStatus(GenerationFileStatus.NEW);
			tagRequestor.createPortions(result, null);
			
			tagRequestor.endFileWriting(result);
			tagRequestor.endFile(result);
		} finally {
			result.evaluationCompleted();
		}
	}

	/**
	 * Writes every error-free file result after all evaluation, at 1000 ticks per result. The
	 * ticks are counted in finally, even for skipped results. Aborts are rethrown; other failures
	 * are reported with the caught exception and the loop goes on.
	 */
	protected void writeFiles(
		List<BuildResult> results,
		IProgressMonitor progressMonitor
	) {
		int totalWork = results.size()*1000;
		SubMonitor monitor = SubMonitor.convert(progressMonitor, totalWork);
		monitor.beginTask(null, totalWork);
		for (Iterator<BuildResult> i = results.iterator();
		i.hasNext() && !isGenerationAborted();) {	
			BuildResult result = i.next();
			try {
					if (!result.hasError() && result instanceof BuildFileScriptResult) {
						writeFile((BuildFileScriptResult)result);
					}
			}  catch (AbortedException e) {
				throw e;			
			} catch (Exception e) {
				fireGenerationFailed(result, e);
			} finally {
				monitor.worked(1000);
			}
		}
	}

	/**
	 * Writes output that has no existing file to merge with. The "\n" text is kept as the
	 * generated output before converting to the configured separator; tag checks and the
	 * post-action run before the write.
	 */
	private void writeInFile(BuildFileScriptResult result)
		throws EvaluationException, TagException, IOException
	{
		String LF = getManager().getLaunchConfiguration().getLineSeparator();
		result.setGeneratedOutput(result.getOutput());
		String output = StringUtils.replace(result.getOutput(), "\n", LF);
		result.setOutput(output);
		result.setGenerationKind(GenerationKind.FILE);

		// Check if a tag is generated twice
		checkTagsOccurence(result, result.getOutput());

		// postactions on file templates	 
		ftPostAction(result, null);

		// A null original makes basicWriteFile mark the file NEW.
		basicWriteFile(result, result.getOutput(), null);
	}

	/**
	 * Runs the same duplicate and missing-end-tag checks as computeOutputs, but on generated
	 * output only, and only when the analysis module is off.
	 */
	private void checkTagsOccurence(BuildFileScriptResult result, String output)
		throws TagException {
		
		if (!manager.getScriptor().useModule(Module.analysis)) {
			
			String LF = getManager().getLaunchConfiguration().getLineSeparator();
			// The output was already converted to the configured separator, so it is converted
			// back to "\n" before the tag searches.
			output = StringUtils.replace(output, LF, "\n");
			Map<String, String> allTags = result.getTrace().getTracedTags();	 

			String beginTag = null;
			String endTag = null;
			String fileTemplateBeginTag = result.getTrace().getFileTemplateBeginTag();
			String fileTemplateEndTag = result.getTrace().getFileTemplateEndTag();
			int startIndex, endIndex;

			for (Iterator<String> i = allTags.keySet().iterator(); i.hasNext();) {
				beginTag = i.next();
				endTag = allTags.get(beginTag);
				if ((startIndex = output.indexOf(beginTag)) != -1) {
					if ((endIndex = output.indexOf(endTag, startIndex + beginTag.length())) == -1)	{
						throw new TagException(new StringBuilder("Unable to find tag:\n\"").append(endTag).append("\"\nin file: ").append(result.getFile()).toString());
					}
					// check there is no tag duplication
					if (output.indexOf(beginTag, endIndex) != -1)
						throw new TagException(new StringBuilder("Tag: \n\"").append(beginTag).append("\"\nwill be generated twice in file: ").append(result.getFile()).toString());
				}
			}
			
			// Check file template end tag
			if (fileTemplateEndTag != null) {
				if ((endIndex = output.indexOf(fileTemplateEndTag)) != -1) {
					// check there is no tag duplication
					if (output.indexOf(fileTemplateEndTag, endIndex + fileTemplateEndTag.length()) != -1)
						throw new TagException(new StringBuilder("Tag: \n\"").append(fileTemplateEndTag).append("\"\nwill be generated twice in file: ").append(result.getFile()).toString());
				}
			}

			// Check file template begin tag
			if (fileTemplateBeginTag != null) {
				if ((startIndex = output.indexOf(fileTemplateBeginTag)) != -1) {
					// check there is no tag duplication
					if (output.indexOf(fileTemplateBeginTag, startIndex + fileTemplateBeginTag.length()) != -1)
						throw new TagException(new StringBuilder("Tag: \n\"").append(fileTemplateBeginTag).append("\"\nwill be generated twice in file: ").append(result.getFile()).toString());
				}
			}
		}
	}

	public BasicEvaluationManager getEvaluationManager(){
		return evaluationManager;
	}

	public TagRequestor getTagRequestor() {
		return this.tagRequestor;
	}
	
	private ScriptorProperties getScriptorProperties() {
		return getManager().getScriptor().getProperties();
	}
	
	/**
	 * Execute the file template post action if any
	 * @param buildResult
	 * @param originalFileContent
	 * @throws TagException
	 */
	private void ftPostAction(BuildFileScriptResult buildResult, String originalFileContent) throws TagException{
		// Runs only for file templates that have a post-action. The post-action sees the current
		// output as the template body, and whatever body it leaves becomes the new output.
		if(buildResult.getAction() instanceof Template){
			Template script = (Template) buildResult.getAction();
			if (script.isFileTemplate() && ((FileTemplate)script).hasPostAction()){
				// With the analysis module, portions are built against the original, and each
				// missing tag is copied into the result's missing code portions before the
				// post-action runs.
				if (getManager().getScriptor().useModule(Module.analysis)) {
					PortionManager portionManager = tagManager.getPortionManager();
					portionManager.createPortions(buildResult, originalFileContent);
					List<UserCode> missingTags = tagRequestor.computeMissingTags();
					for (UserCode portion : missingTags) {
						buildResult.addMissingCodePortion(portion.copy());
					}
				}
				// The status is recomputed here so the post-action sees whether the output differs
				// from the original, or is NEW when there is none.
				computeFileStatus(buildResult, buildResult.getOutput(), originalFileContent);
				
				MacroPostaction pa = ((FileTemplate)script).getPostAction();
				List<ManageableAction.Parameter> params = new ArrayList<ManageableAction.Parameter>(Arrays.asList(script.getParameters()));

				try {
					pa.setResult(buildResult);
					script.setEvaluatedTemplateBody(buildResult.getOutput());
					evaluationManager.evaluateAction(pa, buildResult.getTarget(), params);
					if (script.getEvaluatedTemplateBody().equals(buildResult.getOutput()) == false){ 
						// the post-action changed the output of the file template: keep the new output
						buildResult.setOutput(script.getEvaluatedTemplateBody());
					}
				} catch (EvaluationRuntimeException e) {
					// Evaluation failures are reported and the write continues with the unchanged
					// output; an abort is stored on the result and rethrown.
					fireGenerationFailed(buildResult, e);
				} catch(AbortedException e){
					buildResult.setError(e);
					throw e;
				}
				// Alerts are cleared after the post-action; insertInFile reads the encoding alert
				// before calling this method.
				buildResult.getAlerts().clear();

			}
		}
	}

}
