package com.mia.metamodel;

import java.util.ArrayList;

import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EcorePackage;

import scriptor.generic.ScriptorEdition;

/**
 * The metamodels a Scriptor can use: the packages registered with EMF, Ecore at least, within what
 * the edition allows.
 */
public class MetamodelRepository {

    private final ScriptorEdition edition;

    public MetamodelRepository(ScriptorEdition edition) {
        this.edition = edition;
    }

    /**
     * @param name the name of a metamodel, i.e. of its EMF package (e.g. "ecore")
     * @return the metamodel of that name among the packages registered with EMF, or null when there
     *         is none or when the edition allows only UML metamodels (names starting with "uml") and
     *         this is not one
     */
    public MetamodelDefinition getMetamodel(String name) {
        if (name == null) {
            return null;
        }
        if (!edition.canUseMetamodelsOtherThanUML() && !name.toLowerCase().startsWith("uml")) {
            return null;
        }
        EPackage ePackage = findPackage(name);
        return ePackage == null ? null : new MetamodelDefinition(ePackage);
    }

    /**
     * Looks among the packages already loaded first, then loads the registered ones until found.
     */
    private static EPackage findPackage(String name) {
        if (name.equals(EcorePackage.eINSTANCE.getName())) {
            return EcorePackage.eINSTANCE;
        }
        EPackage.Registry registry = EPackage.Registry.INSTANCE;
        for (Object value : new ArrayList<Object>(registry.values())) {
            if (value instanceof EPackage && name.equals(((EPackage) value).getName())) {
                return (EPackage) value;
            }
        }
        for (String nsURI : new ArrayList<String>(registry.keySet())) {
            if (!(registry.get(nsURI) instanceof EPackage)) {
                EPackage ePackage = registry.getEPackage(nsURI);
                if (ePackage != null && name.equals(ePackage.getName())) {
                    return ePackage;
                }
            }
        }
        return null;
    }
}
