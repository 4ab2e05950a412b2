package com.mia.studio.generation.discovery.metamodel.gendisco;

import java.util.List;

import org.eclipse.emf.ecore.EClass;

/**
 * A script of a package in the cartography; its kind is given by its sub-interface.
 */
public interface IScript extends IPackageElement {

    /**
     * @return the metaclass the script applies to
     */
    EClass getMetaObject();

    void setMetaObject(EClass metaObject);

    String getCategory();

    void setCategory(String category);

    String getReturnType();

    void setReturnType(String returnType);

    List<IParameter> getParameters();

    String getDocumentation();

    void setDocumentation(String documentation);

    /**
     * @return the source of the script's body, or null
     */
    String getCode();

    void setCode(String code);

    /**
     * @return the script this one redefines, or null
     */
    IScript getRedefines();

    void setRedefines(IScript redefined);
}
