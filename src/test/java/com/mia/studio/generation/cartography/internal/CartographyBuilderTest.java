/*
 * Imports the example generator once, then builds gendisco domains from lists of project names
 * with CartographyBuilder. The domains are checked for projects, profiles, packages, owned
 * elements, references found by the static resolver, package groups and the edition refusal. Each
 * building test opens its own ARCHITECT_ENT Scriptor and closes it in finally, reading the domain
 * only after the build. The last test calls the resolver directly on macros made by the factory,
 * with no workspace. The element helper tells apart the two macros named kind by whether they
 * redefine another script.
 */
package com.mia.studio.generation.cartography.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mia.studio.generation.GeneratorProjects;
import com.mia.studio.generation.HeadlessRun;
import com.mia.studio.generation.MiaGenerationPlugin;
import com.mia.studio.generation.discovery.metamodel.gendisco.IDomain;
import com.mia.studio.generation.discovery.metamodel.gendisco.IGendiscoFactory;
import com.mia.studio.generation.discovery.metamodel.gendisco.IMacro;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackage;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageDependency;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageElement;
import com.mia.studio.generation.discovery.metamodel.gendisco.IPackageGroup;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProfile;
import com.mia.studio.generation.discovery.metamodel.gendisco.IProject;
import com.mia.studio.generation.discovery.metamodel.gendisco.IScenario;
import com.mia.studio.generation.discovery.metamodel.gendisco.IScript;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import scriptor.generic.Scriptor;
import scriptor.generic.ScriptorEdition;

/**
 * The cartography of the example generator (example/com.mia.example.docgen), built as the program
 * builds it, with a resolver contributed to the extension point. Behind the edition gate the test
 * builds it with a Scriptor of an edition allowing the dependency export; the plug-in's own Scriptor
 * refuses it.
 */
class CartographyBuilderTest {

    /**
     * Used both as the folder under example/ to import and as the project name handed to the
     * builder.
     */
    private static final String GENERATOR = "com.mia.example.docgen";

    @BeforeAll
    static void importExample() throws Exception {
        HeadlessRun.boot(new File("target/workspace"));
        // Imported once for all tests; the package-group test creates a project whose manifest
        // requires this bundle.
        HeadlessRun.importProject(new File("example/" + GENERATOR));
    }

    @Test
    void cartographyOfTheExampleHasItsElementsAndTheStaticReferences() {
        // The resolver's name is what the built domain records, checked right after the build.
        ResolverInfo resolver = ReferenceResolverRegistry.getResolverByStrategy(StaticReferencesToRootScriptsResolver.class);
        Scriptor scriptor = new Scriptor(ScriptorEdition.ARCHITECT_ENT);
        IDomain domain;
        try {
            // Built from the single example project with that resolver's name and strategy;
            // finally closes the Scriptor whether build throws or not.
            domain = new CartographyBuilder(scriptor, resolver.getName(), resolver.getStrategy())
                    .build(Collections.singletonList(GENERATOR), new NullProgressMonitor());
        } finally {
            scriptor.close();
        }
        assertEquals(resolver.getName(), domain.getReferenceResolver());

        // One project name given, so exactly one project; its content is just the docgen profile.
        assertEquals(1, domain.getProjects().size());
        IProject project = domain.getProjects().get(0);
        assertEquals(GENERATOR, project.getName());
        assertEquals("ecore", project.getMetamodel());
        IProfile profile = domain.getProfiles().get(0);
        assertEquals(Arrays.asList(profile), project.getContent());
        assertEquals("docgen", profile.getName());
        assertEquals("Entity", profile.getOwnedElements().get(0).getName());
        assertEquals("EClass", profile.getOwnedElements().get(0).getMetaObject().getName());

        IPackage docgen = domain.getPackages().get(0);
        assertEquals("docgen", docgen.getName());
        assertEquals(Arrays.asList(project), docgen.getProjects());
        // Each entry is the simple name of the element class's first interface plus the element
        // name, sorted so the owned-elements order does not matter; the first interface must be
        // the model interface.
        List<String> elements = new ArrayList<String>();
        for (IPackageElement element : docgen.getOwnedElements()) {
            elements.add(element.getClass().getInterfaces()[0].getSimpleName() + " " + element.getName());
        }
        elements.sort(null);
        // kind appears twice, once on EClass and once on the profiled EClass:Entity, and each
        // template part (BeginTag, EndTag, Filename) is its own element named with $.
        assertEquals(Arrays.asList("IMacro featureList", "IMacro heading", "IMacro kind", "IMacro kind",
                "IScenario generate", "IService classes", "ITemplate classFile", "ITemplate classFile$BeginTag",
                "ITemplate classFile$EndTag", "ITemplate classFile$Filename"), elements);
        IScenario generate = (IScenario) element(docgen, "generate", false);
        // The scenario's service is the very service element classes, not a copy.
        assertSame(element(docgen, "classes", false), generate.getService());

        // the macro heading calls kind through the manager: the kind on EClass, not the one on
        // the profiled EClass:Entity that redefines it
        IScript heading = (IScript) element(docgen, "heading", false);
        IScript kind = (IScript) element(docgen, "kind", false);
        IScript entityKind = (IScript) element(docgen, "kind", true);
        // The Entity macro kind redefines the EClass macro kind.
        assertSame(kind, entityKind.getRedefines());
        // Both heading and the file template classFile reference the EClass kind, compared as sets
        // so order is ignored.
        assertEquals(new HashSet<IPackageElement>(Arrays.asList(heading, element(docgen, "classFile", false))),
                new HashSet<IPackageElement>(kind.getIsReferencedBy()));
        assertFalse(entityKind.getIsReferencedBy().contains(heading));
        IPackageDependency toItself = null;
        // Keeps the last dependency targeting docgen itself; if there is none, toItself stays null
        // and the next line throws NullPointerException instead of failing an assertion.
        for (IPackageDependency dependency : docgen.getDependencies()) {
            if (dependency.getTarget() == docgen) {
                toItself = dependency;
            }
        }
        assertSame(docgen, toItself.getSource());
        assertTrue(toItself.getUsedElements().contains(kind));
    }

    @Test
    void packageLoadedByTwoProjectsIsOnceInItsGroup() throws Exception {
        Scriptor scriptor = new Scriptor(ScriptorEdition.ARCHITECT_ENT);
        IDomain domain;
        try {
            // a generator of its own package that requires the example's bundle, so loads its package
            GeneratorProjects.writeLocked(GeneratorProjects.create("cartography.test.user", GENERATOR).getFile("user.pkg"),
                    "<PACKAGE NAME=\"user\" METAMODEL=\"ecore\"><fileHeader version=\"6\" toolName=\"X\" toolVersion=\"1\"/></PACKAGE>",
                    "ecore", scriptor);
            // Null resolver and two projects; the user project requires the example bundle, so the
            // docgen package is reached through both.
            domain = new CartographyBuilder(scriptor, null).build(Arrays.asList(GENERATOR, "cartography.test.user"),
                    new NullProgressMonitor());
        } finally {
            scriptor.close();
        }

        // The one docgen package lists both projects rather than appearing twice.
        assertEquals(2, domain.getPackages().get(0).getProjects().size());
        IPackageGroup group = domain.getPackagesGroups().get(0);
        assertEquals("docgen", group.getName());
        // The group named docgen contains that package exactly once.
        assertEquals(Arrays.asList(domain.getPackages().get(0)), group.getContent());
    }

    @Test
    void pluginScriptorRefusesTheCartographyForItsEdition() {
        // The plug-in's own Scriptor is not closed here, as the test did not create it.
        Scriptor community = MiaGenerationPlugin.getDefault().getScriptor();
        assertFalse(community.getEdition().canExportDependenciesModel());
        // Its edition cannot export the dependencies model, so build throws SecurityException.
        assertThrows(SecurityException.class, () -> new CartographyBuilder(community, null)
                .build(Collections.singletonList(GENERATOR), new NullProgressMonitor()));
    }

    @Test
    void callOfAScriptWithTooFewArgumentsIsNoReference() {
        // label takes one parameter.
        IMacro label = IGendiscoFactory.eINSTANCE.createMacro();
        label.setName("label");
        label.getParameters().add(IGendiscoFactory.eINSTANCE.createParameter());
        IMacro caller = IGendiscoFactory.eINSTANCE.createMacro();
        caller.setCode("return manager.action(current, new Call(\"label\"));");
        // new Call("label") passes zero arguments against one parameter, so the call is no
        // reference.
        assertFalse(new StaticReferencesToRootScriptsResolver().validateReference(caller, label));

        caller.setCode("return manager.action(current, new Call(\"label\", \"x\"));");
        // With "x" the call passes one argument for the one parameter and counts as a reference.
        assertTrue(new StaticReferencesToRootScriptsResolver().validateReference(caller, label));
    }

    /**
     * @return the element of that name, redefining another script or not
     */
    private static IPackageElement element(IPackage aPackage, String name, boolean redefining) {
        for (IPackageElement element : aPackage.getOwnedElements()) {
            // Elements that are not scripts count as not redefining, so they match only when
            // redefining is false.
            if (element.getName().equals(name)
                    && (element instanceof IScript && ((IScript) element).getRedefines() != null) == redefining) {
                return element;
            }
        }
        // No match fails the calling test with the package name in the message.
        throw new AssertionError("No element " + name + " in " + aPackage.getName());
    }
}
