/*
 * Macro property identified only by the type string "MacroPreAction", with no members of its own.
 */
package scriptor.generic.kernel;

public interface MacroPreAction extends Macro, Property
{
    String TYPE = "MacroPreAction";
}
