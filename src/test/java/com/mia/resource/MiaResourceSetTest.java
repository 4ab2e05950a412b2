/*
 * Loads a small Ecore model through MiaResourceSet and checks lookups by metaclass name: simple or
 * qualified names, exact class versus type with subtypes, and rejection of names the metamodel
 * lacks. loadLibrary is the shared setup: it takes the ecore definition from an edition's
 * repository and loads library.ecore, found next to this class on the classpath, as a public
 * model. A last test checks which editions serve the Ecore metamodel at all.
 */
package com.mia.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.metamodel.MetamodelRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.EObject;
import org.junit.jupiter.api.Test;

import scriptor.generic.ScriptorEdition;

/**
 * A small .ecore model (Library, Book, Author, Genre) loaded with Ecore as its metamodel.
 */
class MiaResourceSetTest {

    private static MiaResource loadLibrary(MiaResourceSet set) throws Exception {
        MetamodelDefinition ecore = new MetamodelRepository(ScriptorEdition.ARCHITECT_ENT).getMetamodel("ecore");
        URI uri = URI.createURI(MiaResourceSetTest.class.getResource("library.ecore").toString());
        // PUBLIC visibility is what puts the model in getPublicModels, as the first test checks.
        return set.loadModel(ecore.getFactoryDefault(), uri, VisibilityKind.PUBLIC, null);
    }

    /**
     * Every object passed here is cast to ENamedElement, so a lookup returning an unnamed element
     * would fail with a ClassCastException.
     */
    private static List<String> names(List<EObject> objects) {
        List<String> names = new ArrayList<String>();
        for (EObject object : objects) {
            names.add(((ENamedElement) object).getName());
        }
        return names;
    }

    @Test
    void findsInstancesBySimpleAndQualifiedMetaclassName() throws Exception {
        MiaResourceSet set = new MiaResourceSet();
        MiaResource model = loadLibrary(set);

        assertEquals(Arrays.asList(model), set.getPublicModels());
        assertEquals("library.ecore", model.getName());
        assertEquals("ecore", model.getMetamodelDefinition().getName());
        // getModel maps an object back to the resource that contains it; here the model's first
        // root object.
        assertSame(model, set.getModel(model.getContents().get(0)));

        // Genre is missing here but present among EClassifier instances below, so it is a
        // classifier that is not an EClass.
        assertEquals(Arrays.asList("Library", "Book", "Author"), names(model.getAllInstancesOfClass("EClass")));
        assertEquals(Arrays.asList("Library", "Book", "Author"), names(model.getAllInstancesOfClass("ecore.EClass")));

        // EStructuralFeature is abstract: no instance of the class itself, all of its subtypes
        assertEquals(0, model.getAllInstancesOfClass("EStructuralFeature").size());
        // The features are sorted because only their names matter, not their order; the duplicates
        // show two features named authors and two named name, seven in all.
        List<String> features = names(model.getAllInstancesOfType("ecore.EStructuralFeature"));
        features.sort(null);
        assertEquals(Arrays.asList("authors", "authors", "books", "genre", "name", "name", "title"), features);
        assertEquals(Arrays.asList("Library", "Book", "Author", "Genre"), names(model.getAllInstancesOfType("EClassifier")));
    }

    @Test
    void refusesUnknownMetaclassName() throws Exception {
        MiaResource model = loadLibrary(new MiaResourceSet());

        // Book names a class inside the model, not a metaclass of Ecore; uml.EClass qualifies the
        // name with a metamodel the model does not use.
        assertThrows(NoSuchMetaObjectException.class, () -> model.getAllInstancesOfClass("Book"));
        assertThrows(NoSuchMetaObjectException.class, () -> model.getAllInstancesOfType("uml.EClass"));
    }

    @Test
    void onlyEditionsAllowingOtherMetamodelsThanUmlServeEcore() {
        // The ARCHITECT_COM repository returns null for ecore while ARCHITECT_ENT serves it, which
        // is why loadLibrary uses ARCHITECT_ENT.
        assertNull(new MetamodelRepository(ScriptorEdition.ARCHITECT_COM).getMetamodel("ecore"));
        assertNotNull(new MetamodelRepository(ScriptorEdition.ARCHITECT_ENT).getMetamodel("ecore"));
    }
}
