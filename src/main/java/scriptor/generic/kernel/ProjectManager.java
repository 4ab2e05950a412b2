package scriptor.generic.kernel;

import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;

import java.util.Collection;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import scriptor.generic.Scriptor;

/** Basic project manager. */
public interface ProjectManager {

	/**
	 * Returns _Project
	 * 
	 * @param name
	 *            the name of the project guaranteed to be unique : equivalent to
	 *            _Project ID
	 */
	public Project getProject(String name);

   /**
    * Every project this manager holds; getProject picks one of them by its unique name.
    */
   public Collection<Project> getProjects();

   /** Returns the Scriptor engine associated to that project manager. */
   public Scriptor getScriptor();

	/**
	 * Create and returns the _Project linked with the generation artefact
	 * ruling a given _Project
	 * 
	 * @param projectNode
	 *            the generation artefact ruling the creation of the _Project
	 */
	public Project loadProject(MSGenerationArtefact projectNode, ProjectLoadingHandler handler);

	/**
	 * Create and returns the _Project with the given id
	 * 
	 * @param projectId
	 *            the id of the _Project to load
	 */
	public Project loadProject(String projectId, ProjectLoadingHandler handler);

	public void close();

	/** Removes the passed project from the Manager cache */
	public void discardProjectImage(Project project);

	/**
	 * These three notifications react to workspace changes (a changed artefact, a deleted
	 * resource, changed plugin extensions), and each may fail with CoreException.
	 */
	public void notifyWorkspaceArtefactChanged(MSGenerationArtefact artefact, long timeStamp, IProgressMonitor monitor) throws CoreException;

	public void notifyWorkspaceArtefactDeleted(IResource resource, IProgressMonitor monitor) throws CoreException;

	public void notifyWorkspacePluginExtensionsChanged(String id, IProgressMonitor monitor) throws CoreException;


}
