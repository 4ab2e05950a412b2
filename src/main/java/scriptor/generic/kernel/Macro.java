/*
 * Marks a script action as a macro, with labels "Macro"/"Macros" and type string "Macro", which
 * hide the inherited KIND and KINDS.
 */
package scriptor.generic.kernel;

public interface Macro extends MOFAction
{
    String KIND = "Macro";
    String KINDS = "Macros";
    String TYPE = "Macro";
}
