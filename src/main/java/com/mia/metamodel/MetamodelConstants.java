package com.mia.metamodel;

/**
 * Constants of the metamodel layer.
 */
public final class MetamodelConstants {

    /** Qualified name of the EObject meta-object, the supertype of every meta-object */
    public static final String EOBJECT_META_QNAME = "ecore.EObject";

    private MetamodelConstants() {
    }
}
