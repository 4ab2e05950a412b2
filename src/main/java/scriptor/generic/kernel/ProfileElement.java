/*
 * Entry of a Profile naming a meta-object and its parent by profile name, standard qualified name
 * and unambiguous name, and resolving them to meta-object facades. It can be renamed and
 * reparented, and lists its direct and all nested sub-elements.
 */
package scriptor.generic.kernel;

import com.mia.common.Manageable;

import java.util.List;

/**
 * Raw Comparable, so compareTo takes any Object.
 */
public interface ProfileElement extends Manageable, Comparable
{
    String KIND = "Profile element";
    String KINDS = "Profile elements";

    Profile getProfile();

    String getMetaName();

    String getParentMetaName();

    String getProfileParentName();

    String getStandardParentQName();

    String getStandardParentUnambiguousName();

    MetaObjectFacade getParentMetaObject();

    MetaObjectFacade getMetaObject();

    MetaObjectFacade getMetaObject(String metaName);

    void setName(String newName);

    void setParent(MetaObjectFacade newParent);

    List<ProfileElement> getSubElements();

    List<ProfileElement> getAllSubElements();
}
