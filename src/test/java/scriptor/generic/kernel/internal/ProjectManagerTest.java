/*
 * Exercises the project manager against a generator project imported once into a headless
 * workspace. Each test builds a fresh Scriptor whose edition allows non-UML metamodels, loads the
 * generator by its bundle symbolic name, and checks what the manager holds. The tests cover the
 * loaded units, scripts and profile, and the dropping of the cached image when a file changes or
 * the project closes. They also cover a licence refusal when adding a script, copying a generation
 * unit, and saving a scenario call on an unknown metaobject. The static project handle is shared
 * by all tests, so each test reopens it before loading and closes its Scriptor afterwards.
 */
package scriptor.generic.kernel.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mia.internal.core.resource.ProjectUnitLock;
import com.mia.studio.common.artefact.metamodel.artefact.MSArtefact;
import com.mia.studio.common.core.artefact.utils.IArtefactUtils;
import com.mia.studio.generation.HeadlessRun;
import com.mia.studio.generation.MiaGenerationPlugin;
import com.mia.studio.generation.artefact.metamodel.generation.MSGenerationArtefact;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import scriptor.generic.Scriptor;
import scriptor.generic.ScriptorEdition;
import scriptor.generic.generation.IGenerationUnit;
import scriptor.generic.kernel.FileTemplateCall;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingHandler;
import scriptor.generic.kernel.ProjectManager;
import scriptor.generic.kernel.ProjectUnit;
import scriptor.generic.kernel.TypeKind;
import scriptor.generic.packages.BasicGenerationStep;

/**
 * The example generator (example/com.mia.example.docgen: a locked package and a profile on Ecore),
 * a plug-in project of the workspace, loaded by its bundle symbolic name and kept in step with the
 * workspace by its builder. Loading it needs an edition allowing the Ecore metamodel; the plug-in's own Scriptor
 * hides it.
 */
class ProjectManagerTest {

    private static final String GENERATOR = "com.mia.example.docgen";

    /**
     * Shared across tests and set once in importExample; closedProjectDiscardsTheImage closes it,
     * so createManager reopens it before every test.
     */
    private static IProject generator;

    private Scriptor scriptor;

    private ProjectManager manager;

    @BeforeAll
    static void importExample() throws Exception {
        // The workspace must be booted before importing, since the import creates a project inside
        // it.
        HeadlessRun.boot(new File("target/workspace"));
        generator = HeadlessRun.importProject(new File("example/com.mia.example.docgen"));
    }

    @BeforeEach
    void createManager() throws Exception {
        // Needed because an earlier test may have left the project closed.
        generator.open(null);
        // ARCHITECT_ENT is used because the plug-in's own Scriptor edition hides metamodels other
        // than UML (see the last test), so the Ecore-based generator could not load with it.
        scriptor = new Scriptor(ScriptorEdition.ARCHITECT_ENT);
        manager = scriptor.getProjectManager();
    }

    @AfterEach
    void closeScriptor() {
        // Paired with createManager, so each test's Scriptor is closed before the next one is
        // created.
        scriptor.close();
    }

    /**
     * Loads with the no-op handler and fails the test at once if the manager returns null, so
     * callers can use the project directly.
     */
    private Project load() {
        Project project = manager.loadProject(GENERATOR, ProjectLoadingHandler.NULL_HANDLER);
        assertNotNull(project);
        return project;
    }

    @Test
    void generatorLoadsByBundleSymbolicNameOnce() {
        Project project = load();

        List<String> units = new ArrayList<String>();
        for (Iterator<ProjectUnit> it = project.getProjectUnits(); it.hasNext();) {
            ProjectUnit unit = it.next();
            // System packages are skipped so the expected list holds only the generator's own
            // units, in load order: the profile before the package.
            if (!(unit instanceof SystemPackage)) {
                units.add(unit.getName() + " " + unit.getArtefact().getPath());
            }
        }
        assertEquals(Arrays.asList("docgen docgen.prf", "docgen docgen.pkg"), units);
        Package docgen = project.getPackage("docgen");
        assertEquals(ProjectUnitLock.LOCKED, docgen.getLock());
        List<String> scripts = new ArrayList<String>();
        for (MOFAction script : docgen.getActions()) {
            scripts.add(script.getName() + " " + script.getMetaObjectFacade().getMetaObjectQualifiedName());
        }
        // The expected order is the package's action order: the names with $ follow classFile, and
        // kind appears twice, once on EClass and once on the Entity stereotype.
        assertEquals(Arrays.asList("classFile ecore.EClass", "classFile$BeginTag ecore.EClass", "classFile$EndTag ecore.EClass",
                "classFile$Filename ecore.EClass", "featureList ecore.EClass", "heading ecore.EClass", "kind ecore.EClass", "kind ecore.EClass:Entity",
                "classes ecore.EPackage"), scripts);
        assertSame(docgen, project.getScenario("generate").getPackage());
        assertEquals("ecore.EClass:Entity", project.getProfile("docgen").getElements().get(0).getMetaName());

        // A second load and getProject both return the same instance, showing the image is cached
        // by symbolic name rather than rebuilt.
        assertSame(project, load());
        assertSame(project, manager.getProject(GENERATOR));
    }

    @Test
    void changedArtefactDiscardsTheImage() throws Exception {
        Project project = load();
        // the generator's builder tells the manager of the changed file
        ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
        assertSame(project, manager.getProject(GENERATOR));

        // touch marks docgen.pkg changed without editing it, which is enough for the next
        // incremental build to tell the manager; the manager then drops the image, and the
        // following load builds a new one.
        generator.getFile("docgen.pkg").touch(null);
        ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
        assertNull(manager.getProject(GENERATOR));
        assertNotSame(project, load());
    }

    @Test
    void closedProjectDiscardsTheImage() throws Exception {
        Project project = load();
        // Closing the project alone, with no build, is enough to discard the image.
        generator.close(null);
        assertNull(manager.getProject(GENERATOR));

        generator.open(null);
        assertNotSame(project, load());
    }

    @Test
    void addingAScriptToAnUnlockedPackageIsRefusedByTheLicence() throws Exception {
        Project project = load();
        Package edited = project.addPackage("edited");
        assertEquals(ProjectUnitLock.NOT_LOCKED, edited.getLock());
        MetaObjectFacade eClass = project.getMMScriptsContainer().getMetaObjectFacade("EClass");
        ManageableAction.Declaration declaration = new ManageableAction.Declaration(eClass.getCategory("util"), "label",
                new ManageableAction.Parameter[0], TypeKind.PrimitiveType.STRING);

        // The check runs before the macro is stored: the message names the feature "actions", and
        // the package's action list is still empty afterwards.
        SecurityException refused = assertThrows(SecurityException.class, () -> edited.addMacro(declaration, "return \"\";"));
        assertEquals("No licence grants the feature actions", refused.getMessage());
        assertTrue(edited.getActions().isEmpty());
    }

    @Test
    void copiedGenerationUnitKeepsItsFileTemplateCall() {
        Project project = load();
        // Takes the first action of docgen, which the order asserted in the first test makes
        // classFile; the name assertion guards that assumption.
        MOFAction classFile = project.getPackage("docgen").getActions().iterator().next();
        assertEquals("classFile", classFile.getName());
        GenerationUnitImpl unit = (GenerationUnitImpl) GenerationUnitImpl.createFromPackageElements(project,
                Arrays.<PackageElement>asList(classFile));

        // copy is given null, and the copy must still start with a FileTemplateCall and be able to
        // evaluate on a file.
        IGenerationUnit copy = unit.copy(null);
        assertTrue(copy.getCalls().iterator().next() instanceof FileTemplateCall);
        assertTrue(copy.canEvaluateOnFile());
    }

    @Test
    void packageWithAScenarioCallOnAnUnknownMetaobjectIsSaved() throws Exception {
        Project project = load();
        // NoSuchMetaobject names no metaobject of the metamodel, yet the save must still write the
        // call.
        project.getScenario("generate").addScenarioCall("other", "NoSuchMetaobject");

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        project.getPackage("docgen").save(saved);
        List<String> steps = new ArrayList<String>();
        // The saved bytes are read back with a fresh package reader, so the assertion checks what
        // was written rather than the in-memory scenario: the original step and the added one
        // appear in that order.
        for (BasicGenerationStep step : scriptor.getResourceReaderFactory().createPackageReader()
                .fileIn(new ByteArrayInputStream(saved.toByteArray())).getBasicScenario("generate").getGenerationSteps()) {
            steps.add(step.getName());
        }
        assertEquals(Arrays.asList("classFile", "other"), steps);
    }

    @Test
    void pluginEditionHidesTheNonUmlGeneratorFromAuthoring() {
        assertFalse(MiaGenerationPlugin.getDefault().getScriptor().getEdition().canUseMetamodelsOtherThanUML());

        // The plain lookup applies the authoring filter and finds nothing, while the unfiltered
        // lookup finds the artefact and shows its metamodel is ecore.
        assertNull(IArtefactUtils.INSTANCE.findArtefact(GENERATOR, "docgen"));
        MSArtefact found = IArtefactUtils.INSTANCE.findArtefactWithoutAuthoringFilter(GENERATOR, "docgen");
        assertEquals("ecore", ((MSGenerationArtefact) found).getMetamodelName());
    }
}
