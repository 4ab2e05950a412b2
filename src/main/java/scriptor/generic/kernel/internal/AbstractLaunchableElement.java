/*
 * Holds the generation settings of a launchable element: where output goes, which line separator
 * to use, whether the shared context is cleared, and several write and metrics flags. Every setter
 * compares the new value with the current one and returns early when they match; only a real
 * change stores it and then calls hasBeenModified() followed by resolve(). Directory getters turn
 * the stored filenames into files through Files.resolveFilePath, and an unset target falls back to
 * the source. copyOn pushes every setting into another element through that element's setters, so
 * its own change handling runs too.
 */
package scriptor.generic.kernel.internal;

import com.mia.common.ResolveException;
import com.mia.common.io.Files;

import java.io.File;

import scriptor.generic.SystemLineSeparator;
import scriptor.generic.kernel.RichContext;

public abstract class AbstractLaunchableElement extends AbstractLaunchable
{
  /**
   * Package-private and true by default, while the private flags below start false.
   */
  boolean useOnScreenGenerationMode = true;
  boolean sourceIsTarget = true;
  /**
   * Null means no source directory; the filename getter reports it as "" and the File getter as
   * null.
   */
  String sourceGenerationDirectoryFilename;
  /**
   * Null means the target follows the source directory, in both the filename and the File getter.
   */
  String targetGenerationDirectoryFilename;
  private boolean emptyGenerationDirectory;
  private RichContext richContext;
  private boolean clearContextAfter;
  private boolean clearContextBefore;
  private String lineSeparator;
  private boolean overwriteFilesOnlyWhenModified;
  private boolean generateAllFilesBeforeWriting;
  private boolean watchDeletedTags;
  private boolean useStatistics;

  /**
   * Returns the source directory when sourceIsTarget is set. Otherwise it returns the target
   * directory, which is itself the source directory when no target filename was given.
   */
  public File getGenerationDirectory()
  {
    if (getSourceIsTarget())
    {
      return getSourceGenerationDirectory();
    }
    return getTargetGenerationDirectory();
  }

  public boolean getSourceIsTarget()
  {
    return this.sourceIsTarget;
  }

  public void setSourceIsTarget(boolean sourceIsTarget)
  {
    if (getSourceIsTarget() == sourceIsTarget)
    {
      // Nothing has changed.
      return;
    }
    this.sourceIsTarget = sourceIsTarget;
    hasBeenModified();
    resolve();
  }

  public File getTargetGenerationDirectory()
  {
    File result = null;
    if (this.targetGenerationDirectoryFilename != null)
    {
      result = resolveFilePath(this.targetGenerationDirectoryFilename);
    }
    else
    {
      result = getSourceGenerationDirectory();
    }
    return result;
  }

  public String getTargetGenerationDirectoryFilename()
  {
    if (this.targetGenerationDirectoryFilename == null)
    {
      return getSourceGenerationDirectoryFilename();
    }
    return this.targetGenerationDirectoryFilename;
  }

  public void setTargetGenerationDirectoryFilename(String generationDirectoryFilename)
  {
    // The comparison goes through the getter, so it sees the source fallback. If the target is
    // unset and the source is "out", setting "out" is a no-op and the target stays null. Passing
    // null always fails equals and is stored.
    if (getTargetGenerationDirectoryFilename().equals(generationDirectoryFilename) == true)
    {
      return;
    }
    this.targetGenerationDirectoryFilename = generationDirectoryFilename;
    hasBeenModified();
    resolve();
  }

  public File getSourceGenerationDirectory()
  {
    File result = null;
    if (this.sourceGenerationDirectoryFilename != null)
    {
      result = resolveFilePath(this.sourceGenerationDirectoryFilename);
    }
    return result;
  }

  public String getSourceGenerationDirectoryFilename()
  {
    if (this.sourceGenerationDirectoryFilename == null)
    {
      return "";
    }
    return this.sourceGenerationDirectoryFilename;
  }

  public void setSourceGenerationDirectoryFilename(String generationDirectoryFilename)
  {
    // Because the getter maps null to "", setting "" on an unset source changes nothing and leaves
    // the field null. Setting null is never equal to the getter's result, so it is stored and
    // counts as a change.
    if (getSourceGenerationDirectoryFilename().equals(generationDirectoryFilename) == true)
    {
      return;
    }
    this.sourceGenerationDirectoryFilename = generationDirectoryFilename;
    hasBeenModified();
    resolve();
  }

  public boolean getEmptyGenerationDirectory()
  {
    return this.emptyGenerationDirectory;
  }

  public void setEmptyGenerationDirectory(boolean emptyGenerationDirectory)
  {
    if (emptyGenerationDirectory == this.emptyGenerationDirectory)
    {
      return;
    }
    this.emptyGenerationDirectory = emptyGenerationDirectory;
    hasBeenModified();
    resolve();
  }

  public boolean useOnScreenGenerationMode()
  {
    return this.useOnScreenGenerationMode;
  }

  public void setUseOnScreenGenerationMode(boolean useOnScreenGenerationMode)
  {
    if (this.useOnScreenGenerationMode == useOnScreenGenerationMode)
    {
      return;
    }
    this.useOnScreenGenerationMode = useOnScreenGenerationMode;
    hasBeenModified();
    resolve();
  }

  /**
   * Created once, on first request, with this element as its owner; later calls return the same
   * instance.
   */
  public RichContext getContext()
  {
    if (this.richContext == null)
    {
      this.richContext = new RichContextImpl(this);
    }
    return this.richContext;
  }

  public boolean clearContextWhenGenerationIsCompleted()
  {
    return this.clearContextAfter;
  }

  public void setClearContextAfter(boolean clearContextAfter)
  {
    if (this.clearContextAfter == clearContextAfter)
    {
      return;
    }
    this.clearContextAfter = clearContextAfter;
    hasBeenModified();
    resolve();
  }

  public boolean clearContextBeforeGenerating()
  {
    return this.clearContextBefore;
  }

  public void setClearContextBefore(boolean clearContextBefore)
  {
    if (this.clearContextBefore == clearContextBefore)
    {
      return;
    }
    this.clearContextBefore = clearContextBefore;
    hasBeenModified();
    resolve();
  }

  public boolean generateAllFilesBeforeWriting()
  {
    return this.generateAllFilesBeforeWriting;
  }

  public void setGenerateAllFilesBeforeWriting(boolean generateAllFilesBeforeWriting)
  {
    if (generateAllFilesBeforeWriting == this.generateAllFilesBeforeWriting)
    {
      return;
    }
    this.generateAllFilesBeforeWriting = generateAllFilesBeforeWriting;
    hasBeenModified();
    resolve();
  }

  public String getLineSeparator()
  {
    if (this.lineSeparator == null)
    {
      // We call the setter, that sets the resolve().
      setLineSeparator(SystemLineSeparator.DEFAULT.getLineSeparator());
    }
    return this.lineSeparator;
  }

  public void setLineSeparator(String lineSeparator)
  {
    // While the field is still null this test never short-circuits, so any value is stored, null
    // included.
    if (this.lineSeparator != null && this.lineSeparator.equals(lineSeparator))
    {
      return;
    }
    this.lineSeparator = lineSeparator;
    hasBeenModified();
    resolve();
  }

  public boolean overwriteFilesOnlyWhenModified()
  {
    return this.overwriteFilesOnlyWhenModified;
  }

  public void setOverwriteFilesOnlyWhenModified(boolean overwriteFilesOnlyWhenModified)
  {
    if (overwriteFilesOnlyWhenModified == this.overwriteFilesOnlyWhenModified)
    {
      return;
    }
    this.overwriteFilesOnlyWhenModified = overwriteFilesOnlyWhenModified;
    hasBeenModified();
    resolve();
  }

  public boolean generateMetrics()
  {
    return this.useStatistics;
  }

  public void setGenerateMetrics(boolean useStatistics)
  {
    if (useStatistics == this.useStatistics)
    {
      return;
    }
    this.useStatistics = useStatistics;
    hasBeenModified();
    resolve();
  }

  public boolean watchDeletedTags()
  {
    return this.watchDeletedTags;
  }

  public void setWatchDeletedTags(boolean watchDeletedTags)
  {
    if (watchDeletedTags == this.watchDeletedTags)
    {
      return;
    }
    this.watchDeletedTags = watchDeletedTags;
    hasBeenModified();
    resolve();
  }

  /**
   * Values go through the other element's setters, so only settings that differ there mark it
   * modified and trigger its resolve.
   */
  protected void copyOn(AbstractLaunchableElement other)
  {
    other.setGenerateAllFilesBeforeWriting(this.generateAllFilesBeforeWriting);
    other.setGenerateMetrics(this.useStatistics);
    // Copies the raw field, which is still null if this element's separator was never read or set.
    other.setLineSeparator(this.lineSeparator);
    other.setOverwriteFilesOnlyWhenModified(this.overwriteFilesOnlyWhenModified);
    other.setSourceIsTarget(this.sourceIsTarget);
    // Sends the resolved absolute path rather than the stored filename, or null when no source
    // directory is set.
    other.setSourceGenerationDirectoryFilename(getSourceGenerationDirectory() == null ? null : getSourceGenerationDirectory().getAbsolutePath());
    // Because the target getter falls back to the source, the other element receives an explicit
    // target path even when this one had none.
    other.setTargetGenerationDirectoryFilename(getTargetGenerationDirectory() == null ? null : getTargetGenerationDirectory().getAbsolutePath());
    other.setUseOnScreenGenerationMode(this.useOnScreenGenerationMode);
    other.setWatchDeletedTags(this.watchDeletedTags);
    other.setClearContextBefore(this.clearContextBefore);
    other.setClearContextAfter(this.clearContextAfter);
    other.setEmptyGenerationDirectory(this.emptyGenerationDirectory);
  }

  /**
   * Delegates to the library resolver, always passing null as its second argument.
   */
  public static File resolveFilePath(String sourcePath)
  {
    return Files.resolveFilePath(sourcePath, null);
  }

  /**
   * A null message clears the last error; any other text is wrapped in a ResolveException whose
   * source is this element.
   */
  protected void setErrorMessage(String message)
  {
    if (message == null)
    {
      setLastError(null);
    }
    else
    {
      setLastError(new ResolveException(this, message));
    }
  }

}
