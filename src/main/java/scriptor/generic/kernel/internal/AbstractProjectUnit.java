/*
 * Base for the named units of a project. It holds the owning ProjectImpl, the unit's name, its
 * generation artefact, a modified flag and the modification stamp recorded on save. Renaming
 * rejects empty and duplicate names, fires a "name" change and marks the unit modified, and
 * setModified passes the flag down to contained project units. Both export and save(IFile) write
 * through save(OutputStream): export writes to a plain file under a per-kind folder, while
 * save(IFile) feeds a pipe from a background job and the workspace reads the other end. The bundle
 * symbolic name, action container and Java project are looked up lazily and cached, each one built
 * from the one before.
 */
package scriptor.generic.kernel.internal;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.core.internal.utils.IProjectUtils;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;

import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectUnit;

abstract class AbstractProjectUnit extends ResolvableContainer implements ProjectUnit {
	private ProjectImpl project;
	private String name;
	private MSGenerationArtefact artefact;
	/**
	 * Workspace modification stamp taken after save(IFile); it stays zero until something sets it.
	 */
	private long lastLoadedTimestamp;
	private boolean modified;

	private IContainer actionContainer;
	private IJavaProject javaProject;
	/**
	 * Set once the bundle symbolic name turns out not to be a workspace project, so
	 * getActionContainer stops looking it up and returns whatever container was set by hand.
	 */
	private boolean isTargetArtefact = false;
	private String bundleSymbolicName;

	AbstractProjectUnit(ProjectImpl project, String name) {
		this.project = project;
		this.name = name;
		// The unit uses its project's resolve manager, so events fired here go through the same
		// manager as the project's.
		setResolveManager(project.getResolveManager());
	}

	public Project getProject() {
		return this.project;
	}

	protected void setProject(ProjectImpl aProject) {
		this.project = aProject;
	}

	public MetamodelDefinition getMetamodelDefinition() {
		return getProject().getMetamodelDefinition();
	}

	public MetamodelScriptsManager getMetamodelScriptsManager() {
		return getProject().getMMScriptsContainer();
	}

	public MSGenerationArtefact getArtefact() {
		return artefact;
	}

	@Override
	public String getName() {
		// A null name reads as the empty string, so comparisons below never see null.
		if (name != null) {
			return name;
		}
		return "";
	}

	public void setName(String name) {
		String oldValue = getName();
		// Comparing against getName() makes re-setting the current name a no-op that fires
		// nothing; with a null name, setting "" also returns here without error.
		if (oldValue.equals(name))
			return;
		if (name != null) {
			int length = name.length();
			if (length != 0) {
				// The duplicate check runs before assignment, so a clash leaves the old name in
				// place.
				if (isNameAlreadyExist(name)) {
					throw new DuplicateNameException(name);
				}
				this.name = name;
				// Listeners get the event before the unit is flagged modified.
				firePropertyChanged("name", false, oldValue, name);
				setModified(true);
				return;
			}
		}
		// Reached for a null or empty name; getKind() supplies the word in the message.
		throw new IllegalArgumentException("Empty " + getKind() + " name");
	}

	public void rename(String newName) {
		setName(newName);
	}

	/**
	 * Determines whether another element already uses the given name
	 * 
	 * @return <code>true</code> if the name is already used, else <code>false</code>
	 */
	protected abstract boolean isNameAlreadyExist(String name);

	/**
	 * Assign to the resolvable element a name equals to the filename in the provided file
	 * 
	 * @param file
	 */
	protected void ensureUnicityBetweenNameAndFilename(File file) {
		String filename = file.getName();
		if (filename.contains(".")) {
			// Strips the default extension from its last occurrence: "report.tpl" with extension
			// "tpl" gives "report", and "a.b.tpl" gives "a.b".
			filename = filename.substring(0,
					file.getName().lastIndexOf("." + getDefaultFilenameExtension()));
		}
		// setName can throw DuplicateNameException here if another unit already uses the
		// filename's stem.
		if (!getName().equals(filename)) setName(filename);
	}

	public String getDefaultFilename() {
		// With name "report" and extension "tpl" this yields "report.tpl", the reverse of the
		// stripping in ensureUnicityBetweenNameAndFilename.
		return getName() + "." + getDefaultFilenameExtension();
	}

	public abstract String getDefaultFilenameExtension();

	/*
	 * (non-Javadoc)
	 * 
	 * @see scriptor.generic.kernel.internal.ResolvableContainer#getContainer()
	 */
	@Override
	protected ResolvableContainer getContainer() {
		// The project is the container, so the inherited isRemoved() reports true once the project
		// is null.
		return this.project;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see scriptor.generic.kernel.ProjectUnit#isModified()
	 */
	@Override
	public boolean isModified() {
		return this.modified;
	}

	protected void setArtefact(MSGenerationArtefact artefact) {
		this.artefact = artefact;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see scriptor.generic.kernel.ProjectUnit#setModified(boolean)
	 */
	@Override
	public void setModified(boolean modified) {
		// Returning on no change also ends the recursion into children that already hold the
		// value.
		if (this.modified == modified)
			return;

		this.modified = modified;

		// Only contained elements that are ProjectUnits receive the flag; other elements are
		// skipped.
		Iterator iter = basicGetContainedElements().iterator();
		while (iter.hasNext()) {
			Object obj = iter.next();
			if (obj instanceof ProjectUnit) {
				((ProjectUnit) obj).setModified(modified);
			}
		}

		// Fired with null old and new values, so listeners must call isModified() to learn the
		// state.
		firePropertyChanged("modified", false, null, null);
	}

	public String getQualifiedName() {
		return getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see scriptor.generic.kernel.ProjectUnit#canBeSaved()
	 */
	public boolean canBeSaved() {
		// A removed unit cannot be saved; save(IFile) makes the same check and throws.
		return !isRemoved();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see scriptor.generic.kernel.ProjectUnit#export(java.io.File)
	 */
	public File export(File directory) throws IOException {
		// The target is directory/<getKinds() in lower case>/<default filename>; for example,
		// kinds "Templates" and name "report" give directory/templates/report.tpl.
		File file = new File(new File(directory, getKinds().toLowerCase()), getDefaultFilename());
		if (file.getParentFile() != null) file.getParentFile().mkdirs();

		// An existing read-only file stops the export before the name is touched or anything is
		// written.
		if (file.exists() && !file.canWrite())
			throw new IOException("File " + file.getPath() + " is read only"); //$NON-NLS-1$ //$NON-NLS-2$

		// création des répertoires pour accueillir le composant
		if (file.getParentFile()!= null) file.getParentFile().mkdirs();

		// ensure unicity between name and filename
		ensureUnicityBetweenNameAndFilename(file);

		// The stream is closed in finally so a failing save does not leave it open; whatever was
		// written stays on disk.
		OutputStream os = new FileOutputStream(file);
		try {
			save(os);
		} finally {
			os.close();
		}

		return file;
	}

	public String getBundleSymbolicName() {
		// The value is fetched from the project on first use and cached. getBundle goes through
		// this getter as well.
		if ((bundleSymbolicName == null) && (getProject() != null)) {
			// A null from the project is not cached, so the project is asked again on the next
			// call.
			bundleSymbolicName = getProject().getBundleSymbolicName();
		}
		return bundleSymbolicName;
	}

	public void setBundleSymbolicName(String bundleSymbolicName) {
		this.bundleSymbolicName = bundleSymbolicName;
	}

	public Bundle getBundle() {
		Bundle result = null;

		if (getBundleSymbolicName() != null) {
			// Platform.getBundle returns null when no bundle has that name, so the result can be
			// null even when a name is known.
			result = Platform.getBundle(bundleSymbolicName);
		}

		return result;
	}

	public IContainer getActionContainer() {
		// The lookup runs only while the container is unknown and the unit is not marked as a
		// target artefact; once found, the container is cached.
		if (!isTargetArtefact && (actionContainer == null)) {
			String symbolicName = getBundleSymbolicName();
			if (symbolicName != null) {
				// For a workspace project the container is the project with that symbolic name;
				// any other name marks the unit as a target artefact so later calls skip the
				// lookup.
				if (IProjectUtils.isWorskpaceProject(symbolicName)) {
					try {
						// A CoreException leaves the container null, so the next call tries again.
						actionContainer = IProjectUtils.findProjectBySymbolicName(symbolicName);
					} catch (CoreException e) {
						// Ignore
					}
				}
				else {
					isTargetArtefact = true;
				}
			}
		}

		return actionContainer;
	}

	public void setActionContainer(IContainer actionContainer) {
		this.actionContainer = actionContainer;
		// Clearing the cached Java project makes getJavaProject derive it again from the new
		// container.
		this.javaProject = null;
	}
	
	public IJavaProject getJavaProject() {
		// Reads the field rather than getActionContainer(), so no lazy lookup is triggered, and
		// the result stays null until a container is known.
		if ((javaProject == null) && (this.actionContainer != null)) {
			IProject iProject = null;
			if (actionContainer instanceof IProject) {
				iProject = (IProject) actionContainer;
			}
			else {
				// A folder or file container maps to its enclosing project.
				iProject = actionContainer.getProject();
			}
			if (iProject != null) {
				// The handle is cached until setActionContainer replaces the container.
				javaProject = JavaCore.create(iProject);
			}
		}
		
		return javaProject;
	}

	public void save(IFile file) throws IOException, CoreException {

		if (file == null) {
			throw new IllegalArgumentException("Parameter \"file\" is null"); //$NON-NLS-1$
		}

		if (file.exists() && file.isReadOnly()) {
			throw new IOException("File " + file + " is read only"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// A removed unit has no project as container, so there is nothing coherent to write.
		if (isRemoved()) {
			throw new IOException(
					"Cannot save because project unit state is incoherent (marked as removed)"); //$NON-NLS-1$
		}

		// use pipe to avoid to generate file in memory (could be very large)
		final PipedOutputStream pipedOut = new PipedOutputStream();
		// The input end is connected to pipedOut here, before the job starts writing into it.
		PipedInputStream pipedIn = new PipedInputStream(pipedOut);

		// The job writes into pipedOut on a worker thread while this thread reads pipedIn through
		// setContents; doing both on one thread would block once the pipe buffer fills.
		Job job = new Job(MessageFormat.format("Saving {0}", file.getName())) {

			protected IStatus run(IProgressMonitor monitor) {
				IStatus status = Status.OK_STATUS;
				try {
					try {
						save(pipedOut);
					} finally {
						// Closing the output end signals end of input, which lets setContents
						// return.
						pipedOut.close();
					}
				} catch (IOException e) {
					// A write failure is reported in the job status, which this method checks
					// once the contents are written.
					status = new Status(IStatus.ERROR, "com.mia.studio.generation", e.getMessage(), e); //$NON-NLS-1$
				}
				return status;
			}

		};

		// A system job is not shown to the user in progress views.
		job.setSystem(true);
		job.schedule();

		// Blocks until the job closes pipedOut; the two true flags ask for a forced write and for
		// local history to be kept.
		file.setContents(pipedIn, true, true, null);
				
		pipedIn.close();
		try {
			// Joining makes the job's status available below; on interrupt the flag is restored
			// and the save fails before the stamp is recorded.
			job.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Interrupted while saving " + file.getName()); //$NON-NLS-1$
		}
		// Refreshing first makes the stamp read next match the resource as written.
		file.refreshLocal(IResource.DEPTH_INFINITE, null);
		// The stamp is recorded even when the write failed, so this unit's own write is not taken
		// for an outside change that discards the project image.
		setLastLoadedTimestamp(file.getModificationStamp());
		IStatus result = job.getResult();
		if (result != null && !result.isOK()) {
			// An error status from the job becomes an IOException carrying the original cause, and
			// the modified flag stays set.
			throw new IOException(result.getMessage(), result.getException());
		}

		// The flag is cleared only after the contents are written and refreshed.
		setModified(false);
	}

	/* (non-Javadoc)
	 * @see scriptor.generic.kernel.ProjectUnit#getLastLoadedTimestamp()
	 */
	public long getLastLoadedTimestamp() {
		return lastLoadedTimestamp;
	}

	/* (non-Javadoc)
	 * @see scriptor.generic.kernel.ProjectUnit#setLastLoadedTimestamp(long)
	 */
	public void setLastLoadedTimestamp(long lastLoadedTimestamp) {
		this.lastLoadedTimestamp = lastLoadedTimestamp;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see scriptor.generic.kernel.internal.ResolvableContainer#remove()
	 */
	@Override
	public void remove() {
		// Listeners get the "removed" event before super.remove() runs.
		firePropertyChanged("removed", false, null, null); //$NON-NLS-1$
		super.remove();
	}

}
