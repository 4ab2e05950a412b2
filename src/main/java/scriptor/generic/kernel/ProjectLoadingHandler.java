package scriptor.generic.kernel;

import com.mia.core.console.Console;
import com.mia.core.util.AbortedException;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;

import javax.swing.JFrame;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The loading progress handler of a Mia Project from its artefacts.
 */
public interface ProjectLoadingHandler {

   /** A default loading handler which does nothing. */
   public static final ProjectLoadingHandler NULL_HANDLER = new ProjectLoadingHandler() {

      public void loadingStarted(String projectName, int nbUnits)  {
      }

      public void resolutionStarted(String projectName) {
      }

      public void loadingFinished() {
      }

      @Override
      public void loadingCompleted(MSGenerationArtefact generationArtefact) {}

      public void loadingFinished(MSGenerationArtefact artefact) {
	  }

      @Override
      public void loadingInterrupted(MSGenerationArtefact pluginPathNode,	ProjectLoadingException ex) {
	  }

      public void loadingStarted(MSGenerationArtefact artefact) {
      }

	public JFrame getFrame() {
		return null;
	}

	public Console getConsole() {
		return Console.NULL_CONSOLE;
	}

	public void setConsole(Console console) {
	}

	// This handler always reports that loading is not canceled.
	public boolean isCanceled() {
		return false;
	}

	  };

	/**
	 * Notifies the handler that the loading of the project @a name is started
	 */
	public void loadingStarted(String name, int nbUnits);

	/** Notifies the handler that the resolution of the project @a name is started. */
   public void resolutionStarted(String name);

   /** Notifies the handler that the loading of the project is over. */
   public void loadingFinished();

   /**
    * Both handlers shown leave this empty; unlike loadingFinished(artefact), it does not advance
    * progress.
    */
   public void loadingCompleted(MSGenerationArtefact generationArtefact);

   /**
	* Notifies the handler that the loading of a plugin element, artefact or
	* resource is over
	*/
   public void loadingFinished(MSGenerationArtefact artefact);

   /** Notifies the handler that a plugin path node loading was interrupted on error. */
   public void loadingInterrupted(MSGenerationArtefact pluginPathNode, ProjectLoadingException ex) throws AbortedException;

   /** Notifies the handler that the loading of a plugin path node artefact has started. */
   public void loadingStarted(MSGenerationArtefact artefact);

	/**
	 * BasicHandler2 forwards this to its monitor, and NULL_HANDLER always answers false.
	 */
	public boolean isCanceled();

	/**
	 * Loading events are mapped onto an IProgressMonitor, with one tick per finished artefact plus
	 * one for the whole project.
	 */
	public static class BasicHandler2 implements ProjectLoadingHandler {

	      private IProgressMonitor monitor;

	      public BasicHandler2(IProgressMonitor monitor) {
	         // A null monitor is replaced by a NullProgressMonitor so that no later call needs a
	         // null check.
	         if (monitor == null) {
	            this.monitor = new NullProgressMonitor();
	         } else {
	            this.monitor = monitor;
	         }
	      }

	      public void loadingStarted(String projectName, int nbUnits) {
	         // The task gets nbUnits + 1 ticks: one per loadingFinished(artefact) and one for
	         // loadingFinished(). For example, 4 units give 5 ticks.
	         monitor.beginTask("Loading MiaStudio project " + projectName, nbUnits  + 1);
	      }

	      public void resolutionStarted(String projectName) {
	         monitor.subTask("Resolving status for MiaStudio project " + projectName);
	      }

	      public void loadingFinished() {
	         // This is the extra tick reserved in loadingStarted for the project as a whole.
	         monitor.worked(1);
	      }

	      @Override
	      public void loadingCompleted(MSGenerationArtefact generationArtefact) {}

		public void loadingFinished(MSGenerationArtefact artefact) {
	         monitor.worked(1);
	      }

	      /**
	       * Errors are swallowed and AbortedException is never thrown, so loading goes on.
	       */
	      @Override
	      public void loadingInterrupted(MSGenerationArtefact pluginPathNode, ProjectLoadingException ex)
	                                                                                            throws AbortedException {}

	      public void loadingStarted(MSGenerationArtefact artefact) {
	         // Only the label changes here; work is counted when the artefact finishes.
	         monitor.subTask("Loading MiaStudio artefact : "
	                         +  artefact.getPath() + " from bundle "
	                         + artefact.getBundleSymbolicName());
	      }

		public boolean isCanceled() {
			return monitor.isCanceled();
		}

	   }

}
