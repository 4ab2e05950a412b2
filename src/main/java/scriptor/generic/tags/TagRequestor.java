/*
 * Declares the callbacks a generation run makes around each generated file: start and end of a
 * file, creating portions from file content, start and end of writing, and collecting user code
 * that the new output no longer holds.
 */
package scriptor.generic.tags;

import java.util.List;

import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.TagException;
import scriptor.generic.generation.UserCode;

public interface TagRequestor {

    public void startGeneration();

    public void endGeneration();

    public void startFile(BuildFileScriptResult result) throws TagException;

    public void endFile(BuildFileScriptResult result);

    public void startFileWriting(BuildFileScriptResult result);

    public void endFileWriting(BuildFileScriptResult result);

    public void createPortions(BuildFileScriptResult result, String fileContent) throws TagException;

    public List<UserCode> computeMissingTags();

    public void clean();

    public void clearResult(BuildFileScriptResult result);

}
