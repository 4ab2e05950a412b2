package com.mia.resource;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Static helpers on Ecore elements: qualified names, labels and primitive data types.
 */
public final class MiaEcoreUtil {

    private MiaEcoreUtil() {
    }

    /**
     * @return the names of the package and its super-packages joined with ".", e.g. "a.b"
     */
    public static String getQualifiedName(EPackage ePackage) {
        String name = ePackage.getName();
        EPackage superPackage = ePackage.getESuperPackage();
        if (superPackage != null) {
            return getQualifiedName(superPackage) + "." + name;
        }
        return name;
    }

    /**
     * @return the qualified name of the package + "." + the classifier name, e.g. "uml.Class", or the
     *         name alone when the classifier has no package
     */
    public static String getQualifiedName(EClassifier eClassifier) {
        EPackage ePackage = eClassifier.getEPackage();
        if (ePackage == null) {
            return eClassifier.getName();
        }
        return getQualifiedName(ePackage) + "." + eClassifier.getName();
    }

    /**
     * @return a one-line label of the object for messages: its metaclass name and its name (or its
     *         address in its resource)
     */
    public static String toString(EObject eObject) {
        if (eObject == null) {
            return "null";
        }
        Object label = null;
        EStructuralFeature nameFeature = eObject.eClass().getEStructuralFeature("name");
        if (nameFeature != null && !nameFeature.isMany()) {
            label = eObject.eGet(nameFeature);
        }
        if (label == null && eObject.eResource() != null) {
            label = eObject.eResource().getURIFragment(eObject);
        }
        return eObject.eClass().getName() + " " + label;
    }

    public static boolean isBooleanType(EDataType type) {
        Class<?> c = type.getInstanceClass();
        if (c == null) {
            return "Boolean".equals(type.getName());
        }
        return c == boolean.class || c == Boolean.class;
    }

    public static boolean isIntegerType(EDataType type) {
        Class<?> c = type.getInstanceClass();
        if (c == null) {
            return "Integer".equals(type.getName());
        }
        return c == int.class || c == Integer.class || c == long.class || c == Long.class
                || c == short.class || c == Short.class || c == byte.class || c == Byte.class
                || c == BigInteger.class;
    }

    public static boolean isFloatType(EDataType type) {
        Class<?> c = type.getInstanceClass();
        if (c == null) {
            return "Real".equals(type.getName());
        }
        return c == float.class || c == Float.class || c == double.class || c == Double.class
                || c == BigDecimal.class;
    }
}
