/*
 * Keeps an in-memory cache of generation projects keyed by bundle symbolic name, building each one
 * on first request and dropping it when the workspace reports that its sources changed. Both
 * public loadProject variants find a metamodel, either from the given artefact or by scanning the
 * bundle's artefacts, and then call the private loader. That loader creates the project, loads its
 * accessible artefacts with profiles first, registers it for resolution and reports progress to
 * the handler. The constructor registers the manager as a compilation participant and as a
 * workspace listener, and close undoes both. Artefact change, extension, project close or delete
 * and clean notifications discard the cached project, and artefact deletion removes the matching
 * unit, so the next load rebuilds from disk.
 */
package scriptor.generic.kernel.internal;

import com.mia.common.util.Strings;
import com.mia.core.util.AbortedException;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.common.core.artefact.utils.IArtefactUtilsExtension;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.core.util.ICompilationParticipant;
import com.mia.studio.common.core.util.ICompilationParticipantManager;
import com.mia.studio.common.core.util.IRegistration;
import com.mia.studio.generation.MiaGenerationPlugin;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;
import com.mia.studio.generation.artefact.metamodel.generation.MSProfile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.pde.core.plugin.IPluginModelBase;
import org.eclipse.pde.core.plugin.PluginRegistry;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.Profile;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingException;
import scriptor.generic.kernel.ProjectLoadingHandler;
import scriptor.generic.kernel.ProjectManager;
import scriptor.generic.kernel.ProjectUnit;
import scriptor.generic.packages.ScriptConflictException;

public class ProjectManagerImpl 
	implements ProjectManager, IResourceChangeListener,ICompilationParticipant{
	
	/**
	 * Wrapped with Collections.synchronizedMap so that single get, put and remove calls are
	 * atomic, because getProject, discardProjectImage and the workspace callbacks use the map
	 * outside the synchronized loadProject methods.
	 */
	private Map<String,Project> bundleIdToProjectMap;
	/**
	 * A new latch is created at the start of each private load and is counted down and cleared in
	 * that load's outer finally block.
	 */
	private CountDownLatch projectLoadingMonitor;
	/**
	 * Handle returned when the manager installs itself as a compilation participant; close
	 * unregisters through it.
	 */
	private IRegistration compilParticipationReg;
	
	/**
	 * Indique le générateur associé au gestionnaire.
	 */
	protected Scriptor scriptor;

	public ProjectManagerImpl(Scriptor newScriptor) {
		bundleIdToProjectMap = Collections.synchronizedMap(new HashMap<String, Project>());
		this.scriptor = newScriptor;
		compilParticipationReg = ICompilationParticipantManager.INSTANCE.install(this);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	public Scriptor getScriptor() {
		return scriptor;
	}
	

	public void close() {
		bundleIdToProjectMap.clear();
		compilParticipationReg.unregister();
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		// From here on getScriptor returns null, so the manager must not load projects after
		// close.
		scriptor = null;
	}

	/**
	 * The project leaves the cache before it is removed, so a later loadProject for the same
	 * bundle builds a new project instead of returning this one.
	 */
	public void discardProjectImage(Project project) {
		bundleIdToProjectMap.remove(project.getBundleSymbolicName());
		project.remove();
	}

	/**
	 * If the scriptor refuses the artefact, the status is logged and null is returned without
	 * calling the handler; an IOException is likewise only logged.
	 */
	public synchronized Project loadProject(MSGenerationArtefact msArtefacet, ProjectLoadingHandler handler) {

		Project theProject = null;
		try {
			IStatus status = getScriptor().canUseArtefact(msArtefacet);
			if (!status.isOK()) {
				MiaStudioLogger.logError(new CoreException(status), MiaGenerationPlugin.getDefault());
			} else {
				MetamodelDefinition metamodel = getScriptor().getMetaModelRepository().getMetamodel(msArtefacet.getMetamodelName());
				theProject = loadProject(metamodel, msArtefacet.getBundleSymbolicName(), handler);
			}
		} catch (IOException e) {
			MiaStudioLogger.logError(e, "Error when loading generation project for "+msArtefacet.getName(), MiaGenerationPlugin.getDefault());
		}
		return theProject;
	}

	/**
	 * Unlike the artefact variant, this one reports IOException and CoreException to
	 * handler.loadingInterrupted with a null project and then returns null.
	 */
	public synchronized Project loadProject(String bundleSymbolicName, ProjectLoadingHandler handler) {

		Project project = null;
		try {
			IProjectUtils.projectOrBundleExists(bundleSymbolicName);
			MetamodelDefinition metamodel = deduceRelatedMetamodel(bundleSymbolicName);
			if (metamodel != null) {
				project = loadProject(metamodel, bundleSymbolicName, handler);
			}
		} catch (IOException e) {
			MiaStudioLogger.logError(e, "Error when loading generation project for bundle "+bundleSymbolicName, MiaGenerationPlugin.getDefault());
			handler.loadingInterrupted(null, new ProjectLoadingException(e.getMessage(),ProjectLoadingException.ERROR));
		} catch (CoreException e) {
			MiaStudioLogger.logError(e, "Error when loading generation project for "+bundleSymbolicName, MiaGenerationPlugin.getDefault());
			handler.loadingInterrupted(null, new ProjectLoadingException(e.getMessage(),ProjectLoadingException.ERROR));
		}
		
		return project;
	}
	
	/**
	 * A cached project is returned at once and the handler is not called. Otherwise the project is
	 * created, cached, built and added to the resolve manager, with access checks and resolution
	 * status switched off during the build and switched back on in the finally block whatever
	 * happens.
	 */
	private synchronized Project loadProject(MetamodelDefinition loadedMetamodel, String bundleSymbolicName, ProjectLoadingHandler handler) 
		throws IOException {
		projectLoadingMonitor = new CountDownLatch(1);
		Project theProject = bundleIdToProjectMap.get(bundleSymbolicName);
		if (theProject == null) {
			try {
				
				theProject = new ProjectImpl(this, scriptor, loadedMetamodel, bundleSymbolicName);
				// The project is cached before building, so getProject already returns it during
				// the build; the catch below takes it out again if the build fails.
				bundleIdToProjectMap.put(bundleSymbolicName, theProject);
				
				// this variable is used in order to be decorrelated from errors generated by build project. 
				// Its value should be used only after resolution ended
				ScriptConflictException sce = null;
				try {
					theProject.getResolveManager().setCanCheckAccess(false);
					theProject.getMMScriptsContainer().getActionManager().setResolutionStatus(false);
					try {
						buildProject(theProject, handler);
					} catch (ScriptConflictException e) {
						// A script conflict is held back instead of propagating, so the project is
						// still added to the resolve manager and stays cached; it is rethrown only
						// after the flags are restored.
						sce = e;
					}
					theProject.getResolveManager().add(theProject);
				} catch (IOException | RuntimeException e) {
					// On an IOException or RuntimeException the half-built project is removed and
					// taken out of the cache before the exception is rethrown, so no partial image
					// remains.
					theProject.remove();
					bundleIdToProjectMap.remove(bundleSymbolicName);
					throw e;
				} finally {
					// Runs on success and on failure, so the handler always gets resolutionStarted
					// for a newly created project, and both flags are set back to true.
					handler.resolutionStarted(theProject.getName());
					theProject.getMMScriptsContainer().getActionManager().setResolutionStatus(true);
					theProject.getResolveManager().setCanCheckAccess(true);
				}
				if(sce!=null){
					throw sce;
				}
			} finally {
				// Releases the latch and calls loadingFinished on success, failure and conflict
				// alike, but only on the path where a project was newly created.
				if (projectLoadingMonitor != null) {
					projectLoadingMonitor.countDown();
					projectLoadingMonitor=null;
				}
				handler.loadingFinished();
			}
		}
		return theProject;
	}
	

	/**
	 * Takes the metamodel name of the first generation artefact in the bundle that has a non-null
	 * name, for example X for the list [other, gen(X), gen(Y)]. It then looks that name up in the
	 * repository and throws CoreException when no name is found or the repository returns null.
	 */
	protected MetamodelDefinition deduceRelatedMetamodel(String bundleSymbolicName) throws CoreException {
		MetamodelDefinition metamodel = null;
		String metamodelName = null;
		
		List<MSArtefact> lstArtefacts = IArtefactUtils.INSTANCE.getArtefacts(bundleSymbolicName);

		for (Iterator<MSArtefact> it = lstArtefacts.iterator(); it.hasNext() && metamodelName == null;) {
			MSArtefact next = it.next();
			if (next instanceof MSGenerationArtefact) {
				metamodelName = ((MSGenerationArtefact) next).getMetamodelName();
			}
		}
		if (metamodelName == null) {
			IStatus status = new Status(
			IStatus.ERROR,
			"com.mia.studio.generation",
			"Error when loading generation project for "+bundleSymbolicName +". Could not find generation artefact");
			throw new CoreException(status);
		}
		// check availability with mmrepository
		metamodel = getScriptor().getMetaModelRepository().getMetamodel(metamodelName);
		if (metamodel == null) {
			IStatus status = new Status(
			IStatus.ERROR,
			"com.mia.studio.generation",
			"Error when loading generation project for "+bundleSymbolicName +": The current Mia-Studio license does not allow the use "+ metamodelName +" metaModel or it's not available");
			throw new CoreException(status);
		}
		return metamodel;
	}

	/**
	 * Names the project after its bundle and tells the handler the total artefact count.
	 * Cancellation is checked before each artefact, so cancelling stops the loop with an
	 * AbortedException before the next artefact starts.
	 */
	private void buildProject(Project project, ProjectLoadingHandler handler) throws IOException {
		project.setName(project.getBundleSymbolicName());
		List<MSGenerationArtefact> artefacts = computeArtefacts(project);
		sortArtefacts(artefacts);
		handler.loadingStarted(project.getBundleSymbolicName(),artefacts.size());
		Iterator<MSGenerationArtefact> it = artefacts.iterator();
		while (it.hasNext()) {
			if (handler.isCanceled()) {
				throw new AbortedException();
			}
			MSGenerationArtefact artefact = it.next();
			handler.loadingStarted(artefact);
			// Artefacts already held by one of the project's packages or profiles are not
			// reloaded, but the handler still receives the start and finish events for them.
			if (!isAlreadyLoaded(project,artefact)) {
				project.reloadArtefact(artefact, new NullProgressMonitor());
			}
			handler.loadingFinished(artefact);
		}
	}

	/**
	 * Checks the packages first and then the profiles, stopping at the first unit whose artefact
	 * equals the given one; units without an artefact never match.
	 */
	private static boolean isAlreadyLoaded(Project project,MSArtefact artefact) {
		boolean isLoaded = false;
		Iterator<scriptor.generic.kernel.Package> itPackages = project.getPackages();
		while (itPackages.hasNext() && !isLoaded) {
			scriptor.generic.kernel.Package packaje = itPackages.next();
			if (packaje.getArtefact() != null) {
				isLoaded = packaje.getArtefact().equals(artefact);
			}
		}
		Iterator<Profile> itProfiles = project.getProfiles();
		while (itProfiles.hasNext() && !isLoaded) {
			Profile profile = itProfiles.next();
			if (profile.getArtefact() != null) {
				isLoaded = profile.getArtefact().equals(artefact);
			}
		}
		return isLoaded;
	}
	
	/**
	 * Asks for the bundle's accessible artefacts, through the extension variant that also receives
	 * the scriptor when the utility supports it. It then keeps only generation artefacts whose
	 * metamodel is the project's own or one of the metamodels it uses. For example, a project on M
	 * that uses N keeps artefacts on M and N, drops those on P, and drops any whose metamodel name
	 * is null or unknown to the repository.
	 */
	private List<MSGenerationArtefact> computeArtefacts(Project project) {
		List<MSArtefact> accessibleArtefacts;
		if(IArtefactUtils.INSTANCE instanceof IArtefactUtilsExtension){
			accessibleArtefacts = ((IArtefactUtilsExtension)IArtefactUtils.INSTANCE).computeAccessibleArtefacts(scriptor, project.getBundleSymbolicName(), new NullProgressMonitor());
		}
		else{
			accessibleArtefacts = IArtefactUtils.INSTANCE.computeAccessibleArtefacts(project.getBundleSymbolicName(), new NullProgressMonitor());
		}
		List<MetamodelDefinition> usedMetamodels = project.getMetamodelDefinition().getAllUsedMetamodels();
		List<MSGenerationArtefact> artefacts = new ArrayList<MSGenerationArtefact>();
		for (MSArtefact artefact:accessibleArtefacts) {
			if (artefact instanceof MSGenerationArtefact) {
				MSGenerationArtefact geneArtefact = (MSGenerationArtefact)artefact;
				if (geneArtefact.getMetamodelName() != null) {
					MetamodelDefinition mmArtefact = getScriptor().getMetaModelRepository().getMetamodel(geneArtefact.getMetamodelName());
					if (mmArtefact != null && (mmArtefact.equals(project.getMetamodelDefinition()) || usedMetamodels.contains(mmArtefact))) {
						artefacts.add(geneArtefact);
					}
				}
			}
		}
		return artefacts;
	}
		
	/**
	 * Looks only in the cache and never loads; returns null for a bundle that is not loaded.
	 */
	public Project getProject(String bundleSymbolicName) {
		return bundleIdToProjectMap.get(bundleSymbolicName);
	}
	
	public Collection<Project> getProjects() {
		// Read-only live view of the cached projects, so it changes as projects are loaded or
		// discarded.
		return Collections.unmodifiableCollection(bundleIdToProjectMap.values());
	}

	/* Cette méthode ne porte que sur les projets chargés en mémoire
	 */
	public void notifyWorkspaceArtefactChanged(MSGenerationArtefact artefact, long newTimestamp, IProgressMonitor monitor) throws CoreException {

		DebugUtils.debug(MiaGenerationPlugin.getDefault());
		// Matching projects are collected first and discarded after the loop, because discarding
		// removes entries from the map behind the view being iterated.
		List<Project> toReload = new ArrayList<Project>();
		for (Project aProject : getProjects()) {
			for (Iterator<ProjectUnit> it = aProject.getProjectUnits(); it.hasNext();) {
				ProjectUnit pu = it.next();
				if (pu.getArtefact() != null && pu.getArtefact().equals(artefact)) {
					
					// Only a strictly newer timestamp triggers a reload: a unit loaded at 100 is
					// discarded for 150 but kept for 100 or 90.
					if(newTimestamp > pu.getLastLoadedTimestamp()){
						toReload.add(aProject);
					}
				}
			}
		}
		for (Project projectToReload : toReload) {
			DebugUtils.debug(MiaGenerationPlugin.getDefault(), "Discard project image because .pkg/.prf have changed outside" + projectToReload);
			discardProjectImage(projectToReload);
			IProject iProject = IProjectUtils.getProjectBySymbolicName(projectToReload.getBundleSymbolicName());
			if (iProject != null) {
				// Once the image is discarded, problem markers of this type are deleted across the
				// whole workspace project.
				iProject.deleteMarkers("com.mia.studio.kernel.problem", true, IResource.DEPTH_INFINITE);
			}			
		}
	}
	
	/* 
	 * Called when the underlying file of an artefact is deleted
	 */
	public void notifyWorkspaceArtefactDeleted(IResource resource, IProgressMonitor monitor) throws CoreException {

		DebugUtils.debug(MiaGenerationPlugin.getDefault());
		// A unit matches when its artefact has both this bundle name and this project-relative
		// path. In each loaded project only the last matching unit is removed, and the project
		// itself stays cached.
		String bundleName =IProjectUtils.getBundleSymbolicName(resource.getProject()) ;
		String path =resource.getProjectRelativePath().toString();
		if( !Strings.isEmpty(bundleName) && !Strings.isEmpty(path) ){
			for(Project aProject : getProjects()){
				ProjectUnit matchingPu = null;
				for(Iterator<ProjectUnit> it = aProject.getProjectUnits(); it.hasNext();){
					ProjectUnit pu = it.next();
					if(pu.getArtefact()!=null 
							&& bundleName.equals(pu.getArtefact().getBundleSymbolicName())
							&& path.equals(pu.getArtefact().getPath())){
						matchingPu = pu;
					}
				}
				if(matchingPu != null){
					DebugUtils.debug(MiaGenerationPlugin.getDefault(), "Remove .pkg/.prf "+matchingPu);
					matchingPu.remove();
				}
			}
		}
	}
	
	/* Discards the loaded projects whose set of accessible artefacts no longer matches their units
	 */
	public void notifyWorkspacePluginExtensionsChanged(String bundleSymbolicName, IProgressMonitor monitor) throws CoreException {
		DebugUtils.debug(MiaGenerationPlugin.getDefault());
		// Acts only when the plugin registry knows the bundle and its workspace project has the
		// studio nature. Every loaded project is checked, not only the named one: its accessible
		// artefacts are recomputed and compared with its units. For example, units {A, B} against
		// accessible {A, C} give removed [B] and added [C], so the project is discarded.
		IPluginModelBase pluginModel = PluginRegistry.findModel(bundleSymbolicName);
		if (pluginModel != null) {
			IProject iproject = IProjectUtils.findProjectBySymbolicName(bundleSymbolicName);
			List<Project> projectsToDiscard = new ArrayList<Project>();
			if (iproject != null && IProjectUtils.hasMiaStudioNature(iproject)) {
				for (Project aProject : getProjects()) {
					List<MSGenerationArtefact> artefacts = computeArtefacts(aProject);
					List<MSGenerationArtefact> added = new ArrayList<MSGenerationArtefact>(artefacts);
					List<ProjectUnit> removed = new ArrayList<ProjectUnit>();
					for (Iterator<ProjectUnit> it = aProject.getProjectUnits(); it.hasNext();) {
						ProjectUnit pu = it.next();
						if (!artefacts.contains(pu.getArtefact())) {
							// Units that are SystemPackage instances never count as removed, so on
							// their own they cannot cause a discard.
							if (!(pu instanceof SystemPackage)) {
								removed.add(pu);
							}
						} else {
							added.remove(pu.getArtefact());
						}
					}
					if (!removed.isEmpty() || !added.isEmpty()) {
						projectsToDiscard.add(aProject);
					}
				}
			}
			for (Project toRemove : projectsToDiscard) {
				discardProjectImage(toRemove);
				IProject iProject = IProjectUtils.getProjectBySymbolicName(toRemove.getBundleSymbolicName());
				if (iProject != null) {
					iProject.deleteMarkers("com.mia.studio.kernel.problem", true, IResource.DEPTH_INFINITE);
				}		
			}
			
		}
		
	}

		
	/**
	 * Sorts the artefacts so that profiles come first.
	 */
	private static void sortArtefacts(List<MSGenerationArtefact> artefacts) {
		// Profiles come before other artefacts, and items of the same class compare equal. Because
		// Collections.sort is stable, [pkgA, profP, pkgB] becomes [profP, pkgA, pkgB].
		Collections.sort(artefacts, new Comparator<MSGenerationArtefact>() {
			public int compare(MSGenerationArtefact o1, MSGenerationArtefact o2) {
				if (o1.getClass().equals(o2.getClass())) {
					return 0;
				} else if (o1 instanceof MSProfile) {
					return -1;
				} else if (o2 instanceof MSProfile) {
					return 1;
				} else {
					return 0;
				}
			}
		} );
	}
	
	/**
	 * Sorts the project units so that profiles come last.
	 */
	private static void sortProjectUnits(List<ProjectUnit> artefacts) {
		Collections.sort(artefacts, new Comparator<ProjectUnit>() {
			public int compare(ProjectUnit o1, ProjectUnit o2) {
				if (o1.getClass().equals(o2.getClass())) {
					return 0;
				} else if (o1 instanceof ProfileImpl) {
					return 1;
				} else if (o2 instanceof ProfileImpl) {
					return -1;
				} else {
					return 0;
				}
			}
		} );
	}

	/**
	 * Only reacts to PRE_DELETE or PRE_CLOSE on a project with the studio nature. It discards that
	 * bundle's project and then runs the extension check over every loaded project; a
	 * CoreException is logged, not thrown.
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		if (event.getResource() instanceof IProject 
				&& (event.getType() == IResourceChangeEvent.PRE_DELETE || event.getType() == IResourceChangeEvent.PRE_CLOSE)) {
			IProject iProject = (IProject) event.getResource();
			if (IProjectUtils.hasMiaStudioNature(iProject)) {
				try {
					String bundleSymbolicName = IProjectUtils.getBundleSymbolicName(iProject);
					Project project = bundleIdToProjectMap.get(bundleSymbolicName);
					if (project != null) {
						discardProjectImage(project);
					}
					notifyWorkspacePluginExtensionsChanged(bundleSymbolicName, new NullProgressMonitor());
				} catch (CoreException e) {
					MiaStudioLogger.logError(e, MiaGenerationPlugin.getDefault());
				}
			}
		}			
	}
	/**
	 * These build hooks do nothing; of the participant callbacks, only cleanStarting changes the
	 * cache.
	 */
	public void aboutToBuild(IProject project) {
		
	}
	public void buildFinished(IProject project) {
		
	}
	public void buildStarting(IProject miaProject) {
		
	}
	/**
	 * A clean discards the bundle's cached project and its problem markers. Any exception is
	 * logged as a warning and not rethrown to the caller.
	 */
	public void cleanStarting(IProject miaProject) {
		try {
			String bundleSymbolicName = IProjectUtils.getBundleSymbolicName(miaProject);
			Project project = getProject(bundleSymbolicName);
			if (project != null) {
				discardProjectImage(project);
			}
			miaProject.deleteMarkers("com.mia.studio.kernel.problem", true, IResource.DEPTH_INFINITE);
		} catch (Exception ex) {
			MiaStudioLogger.logWarning(ex, MiaGenerationPlugin.getDefault());
		}
		
	}
	
}
