/*
 * Per-method rule set looked up by name in MOFActionUtils.NAME_TO_HANDLER_MAP, telling which
 * argument positions of a call can be handled and which can be resolved.
 */
package scriptor.generic.kernel;

public interface ParametersHandler
{
    String getName();

    boolean canHandleCallAt(int indice);

    boolean canResolveCallAt(int indice, boolean filterIsCollection);
}
