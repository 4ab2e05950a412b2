/*
 * Macro property identified by "MacroPostaction" that holds a BuildFileScriptResult through a
 * getter and a setter.
 */
package scriptor.generic.kernel;

import scriptor.generic.generation.BuildFileScriptResult;

public interface MacroPostaction extends Macro, Property
{
    String TYPE = "MacroPostaction";

    BuildFileScriptResult getResult();

    void setResult(BuildFileScriptResult result);
}
