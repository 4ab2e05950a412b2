package com.mia.metamodel;

import com.mia.modelProfiling.AdvancedProfileResolver;
import com.mia.modelProfiling.ProfileResolver;
import com.mia.resource.MiaEcoreUtil;
import com.mia.resource.NoSuchMetaObjectException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EModelElement;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.resource.impl.ResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.EcoreResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * A metamodel: an EMF package (with its sub-packages) whose classes are the meta-objects, and the
 * factory reading its models. Two definitions of the same package are equal.
 */
public class MetamodelDefinition {

    private final EPackage ePackage;

    /** The one model factory: .ecore files for Ecore, XMI files for any other metamodel */
    private final MiaResourceFactory factory;

    private List<EClass> metaObjects;

    private List<EEnum> enumerations;

    public MetamodelDefinition(EPackage ePackage) {
        this.ePackage = ePackage;
        ResourceFactoryImpl resourceFactory;
        String format;
        if (ePackage == EcorePackage.eINSTANCE) {
            resourceFactory = new EcoreResourceFactoryImpl();
            format = "ecore";
        } else {
            resourceFactory = new XMIResourceFactoryImpl();
            format = "xmi";
        }
        this.factory = new MiaResourceFactory(format, format, this, resourceFactory);
    }

    public String getName() {
        return ePackage.getName();
    }

    /**
     * @return the bundle of the package's class when running in OSGi, otherwise null
     */
    public Bundle getDeclaringBundle() {
        return FrameworkUtil.getBundle(ePackage.getClass());
    }

    /**
     * @return the classes of the package and its sub-packages
     */
    public List<EClass> getAllMetaObjects() {
        if (metaObjects == null) {
            List<EClass> classes = new ArrayList<EClass>();
            List<EEnum> enums = new ArrayList<EEnum>();
            collect(ePackage, classes, enums);
            metaObjects = Collections.unmodifiableList(classes);
            enumerations = Collections.unmodifiableList(enums);
        }
        return metaObjects;
    }

    private static void collect(EPackage aPackage, List<EClass> classes, List<EEnum> enums) {
        for (EClassifier classifier : aPackage.getEClassifiers()) {
            if (classifier instanceof EClass) {
                classes.add((EClass) classifier);
            } else if (classifier instanceof EEnum) {
                enums.add((EEnum) classifier);
            }
        }
        for (EPackage subPackage : aPackage.getESubpackages()) {
            collect(subPackage, classes, enums);
        }
    }

    /**
     * @return the enumerations of the package and its sub-packages
     */
    public List<EEnum> getEnumerations() {
        getAllMetaObjects();
        return enumerations;
    }

    /**
     * @param name a simple name ("Class") or a qualified name ("uml.Class")
     * @return the first meta-object of that name
     * @throws NoSuchMetaObjectException when there is none
     */
    public EClass getMetaObject(String name) throws NoSuchMetaObjectException {
        return getMetaObjects(name).get(0);
    }

    /**
     * @param name a simple name ("Class") or a qualified name ("uml.Class")
     * @return the meta-objects of that name
     * @throws NoSuchMetaObjectException when there is none
     */
    public List<EClass> getMetaObjects(String name) throws NoSuchMetaObjectException {
        boolean qualified = name.indexOf('.') > 0;
        List<EClass> result = new ArrayList<EClass>();
        for (EClass eClass : getAllMetaObjects()) {
            if (name.equals(qualified ? MiaEcoreUtil.getQualifiedName(eClass) : eClass.getName())) {
                result.add(eClass);
            }
        }
        if (result.isEmpty()) {
            throw new NoSuchMetaObjectException(name);
        }
        return result;
    }

    /**
     * @return the simple name of the meta-object when no other meta-object has it, otherwise its
     *         qualified name
     */
    public String getUnambiguousName(EClass eClass) {
        int count = 0;
        for (EClass other : getAllMetaObjects()) {
            if (other.getName().equals(eClass.getName())) {
                count++;
            }
        }
        return (count <= 1) ? eClass.getName() : MiaEcoreUtil.getQualifiedName(eClass);
    }

    /**
     * @return the metamodels (root packages) of the supertypes and feature types that are not in
     *         this metamodel
     */
    public List<MetamodelDefinition> getAllUsedMetamodels() {
        List<MetamodelDefinition> result = new ArrayList<MetamodelDefinition>();
        for (EClass eClass : getAllMetaObjects()) {
            for (EClass superType : eClass.getESuperTypes()) {
                addUsedMetamodel(result, superType);
            }
            for (EStructuralFeature feature : eClass.getEStructuralFeatures()) {
                addUsedMetamodel(result, feature.getEType());
            }
        }
        return result;
    }

    private void addUsedMetamodel(List<MetamodelDefinition> result, EClassifier classifier) {
        EPackage root = (classifier != null) ? getRoot(classifier.getEPackage()) : null;
        if (root != null && root != getRoot(ePackage)) {
            MetamodelDefinition used = new MetamodelDefinition(root);
            if (!result.contains(used)) {
                result.add(used);
            }
        }
    }

    private static EPackage getRoot(EPackage aPackage) {
        while (aPackage != null && aPackage.getESuperPackage() != null) {
            aPackage = aPackage.getESuperPackage();
        }
        return aPackage;
    }

    /**
     * Profile elements are applied to the models' elements as annotations: an element annotated
     * with the source "Entity" gets the profiled meta-object "&lt;meta&gt;:Entity".
     *
     * @return the resolver of the profiles applied to the models
     */
    public ProfileResolver getProfileResolver() {
        return ANNOTATION_PROFILE_RESOLVER;
    }

    private static final AdvancedProfileResolver ANNOTATION_PROFILE_RESOLVER = new AdvancedProfileResolver() {

        public String getProfileMetaObjectName(EObject object) {
            if (object instanceof EModelElement && !((EModelElement) object).getEAnnotations().isEmpty()) {
                return ((EModelElement) object).getEAnnotations().get(0).getSource();
            }
            return null;
        }

        public String getProfileMetaObjectName(EObject object, List<String> candidateNames) {
            if (object instanceof EModelElement) {
                for (EAnnotation annotation : ((EModelElement) object).getEAnnotations()) {
                    if (candidateNames.contains(annotation.getSource())) {
                        return annotation.getSource();
                    }
                }
            }
            return null;
        }
    };

    public MiaResourceFactory getFactoryDefault() throws NoSuchFactoryException {
        return factory;
    }

    public MiaResourceFactory getFactory(String id) throws NoSuchFactoryException {
        if (factory.getId().equals(id)) {
            return factory;
        }
        throw new NoSuchFactoryException("No model factory of id " + id + " for the metamodel " + getName());
    }

    public MiaResourceFactory getFactoryByName(String name) throws NoSuchFactoryException {
        if (factory.getName().equals(name)) {
            return factory;
        }
        throw new NoSuchFactoryException("No model factory named " + name + " for the metamodel " + getName());
    }

    /**
     * @return whether this is the definition of a metamodel migrated from the former MIA engine; false
     */
    public boolean isMigratedMetamodelDefinition() {
        return false;
    }

    /**
     * @return the former MIA engine's definition of a migrated metamodel; null
     */
    public Object getOldDefinition() {
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MetamodelDefinition && ((MetamodelDefinition) obj).ePackage == ePackage;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(ePackage);
    }
}
