/*
 * Macro that is also a Property, identified by the type string "MacroCondition";
 * MacroPropertyAware uses it as its precondition kind.
 */
package scriptor.generic.kernel;

public interface MacroCondition extends Macro, Property
{
    String TYPE = "MacroCondition";
}
