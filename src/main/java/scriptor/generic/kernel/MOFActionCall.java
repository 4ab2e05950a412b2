/*
 * Describes a reference to a called script action that can be retargeted through setCalledAction,
 * renamed, and tied to a meta-object facade; its labels are "Script Call" and "Script Calls".
 */
package scriptor.generic.kernel;

import com.mia.common.Manageable;

import scriptor.generic.common.Documentable;
import scriptor.generic.common.PackageElementCall;

public interface MOFActionCall extends PackageElementCall,
                                       Documentable,
                                       Manageable,
                                       Comparable<Object>
{
    String KIND = "Script Call";
    String KINDS = "Script Calls";

    public MOFAction getCalledAction();

    /**
     * Reports its outcome as a boolean, unlike the other setters here.
     */
    boolean setCalledAction(MOFAction action);

    void setName(String calledName);

    public MetaObjectFacade getMetaObject();

    void setMetaObject(MetaObjectFacade metaObject);
}
