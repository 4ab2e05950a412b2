package scriptor.generic.common;

import com.mia.common.Resolvable;

import java.io.File;

import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.RichContext;

/**
 * Interface an object must implement if it can launch code generation.
 * 
 * @stereotype interface
 * @h3 generation directory
 * @pre|src/images/generation_directory.gif
 */
public interface ILaunchable extends EvaluableElement, Resolvable {

  /**
   * @return $format:txt$ the absolute filename of the directory containing
   *               source scripts
   */
  public String getSourceGenerationDirectoryFilename();

  /**
   * File form of the source generation directory whose absolute filename is returned above.
   */
  public File getSourceGenerationDirectory();
  /**
   * @return <b>*</b> the absolute filename of the directory on which generation
   *               result are stored
   * @pre|src/images/generation_directory_location.gif
   */
  public String getTargetGenerationDirectoryFilename();

  /**
   * File form of the target generation directory whose absolute filename is returned above.
   */
  public File getTargetGenerationDirectory();

  /**
   * Kept separate from the source and target directory accessors, so implementers decide which
   * location it denotes.
   */
  public File getGenerationDirectory();

  /**
   * @return $default:true$ is sources are to be generated into same files
   */
  public boolean getSourceIsTarget();

  /**
   * @return $default:none$ generate all selected scripts
   */
  public boolean useOnScreenGenerationMode();

  /**
   * @return <b>*</b> $default:false$ when set to true, delay file
   *                  creation/modification until all scripts are generated
   *                  without any errors
   */
  public boolean generateAllFilesBeforeWriting();

  /**
   * @return $default:the system line separator$ line separators encountered in
   *               sources are replaced by the one given
   */
  public String getLineSeparator();

  /**
   * @return <b>*</b> $default:false$ continue generation without creating file
   *                  when the source file was not modified
   */
  public boolean overwriteFilesOnlyWhenModified();

  /**
   * @return <b>*</b> $default:true$ calculate number of line for each generated
   *                  file
   */
  public boolean generateMetrics();

  /**
   * @return <b>*</b> $default:false$ before launching generation, check if the
   *                  source does not contains undefined tags
   */
  public boolean watchDeletedTags();

  /**
   * @return <b>*</b> $default:true$ generate trace between scripts and files
   */
  public boolean generateTraces();

  /**
   * @element-type GenericModel
   * @opt useElementType
   */
  public Project getProject();

  /**
   * Evaluation context that the two clear-context switches below act on, before and after
   * generation.
   */
  public RichContext getContext();

  /**
   * Clear evaluation context when generation is over
   */
  public boolean clearContextWhenGenerationIsCompleted();

  /**
   * Clear evaluation context before generating
   */
  public boolean clearContextBeforeGenerating();
	
	
  /**
   * Each export switch pairs with the file getter of the same kind, used scripts with
   * getUsedScriptsFile and unused scripts with getUnusedScriptsFile.
   */
  public boolean exportUsedScripts();
	
	public boolean exportUnusedScripts();
	
	public File getUsedScriptsFile();
	
	public File getUnusedScriptsFile();
	
  /**
   * Follows the bean getter naming for a boolean setting about emptying the generation directory.
   */
  public boolean getEmptyGenerationDirectory();
}
