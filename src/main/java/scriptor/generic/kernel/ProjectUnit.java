package scriptor.generic.kernel;

import com.mia.common.Manageable;
import com.mia.common.Resolvable;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

import scriptor.generic.common.Documentable;

/**
 * Units are Comparable with any Object, so implementations receive arguments of any type in
 * compareTo.
 */
public interface ProjectUnit extends Documentable, Resolvable, Manageable, Comparable<Object> {

   public Project getProject();

   public MetamodelDefinition getMetamodelDefinition();

   public MetamodelScriptsManager getMetamodelScriptsManager();

   public MSGenerationArtefact getArtefact();

   public long getLastLoadedTimestamp();

   public boolean isModified();

   public void setModified(boolean modified);

   public void setName(String name);

   public void rename(String newName);

   public String getDefaultFilename();

   public String getDefaultFilenameExtension();

   /**
    * This is a count of the elements the unit holds, as an int.
    */
   public int getContainedElementsCount();

   /** Removes this unit from the project. */
   public void remove();

   /** Saves this unit in a file.  */
   public void save(IFile out) throws IOException, CoreException;

   /** Saves this unit in an output stream. */
   public void save(OutputStream out) throws IOException;

   /** Saves this unit as a standalone file on a stream. */
   public void exportStandalone(OutputStream out) throws IOException;
   
   /** Save this unit as a standalone file in a directory. */
   public File export(File directory) throws IOException;

}
