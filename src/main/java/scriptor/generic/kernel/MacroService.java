/*
 * Macro labelled "Service" that also records a meta-object facade as its return meta, and holds
 * the key "returnType".
 */
package scriptor.generic.kernel;

public interface MacroService extends Macro
{
    String PROPERTY_RETURN_TYPE = "returnType";
    String KIND = "Service";
    String KINDS = "Services";
    String TYPE = "MacroService";

    public MetaObjectFacade getReturnMeta();

    public void setReturnMeta(MetaObjectFacade returnTypeArg);
}
