/*
 * Boots a headless workspace under target/workspace, creates a generator project, writes the
 * test's script package into it for the Ecore metamodel and loads it once for all tests, so its
 * scripts are compiled as Java into that project. The static scriptor, generator and project
 * fields are set by loadGenerator before any test runs, and scriptor is closed after all of them.
 * getAction picks the first loaded action of a name. The tests evaluate compiled template, macro
 * and service scripts on an Ecore model, check how a Java error and an unresolved call show up as
 * markers and last errors, and check template delimiters.
 */
package com.mia.studio.kernel.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mia.common.ISourceProblem;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.openapi.Call;
import com.mia.openapi.CallN;
import com.mia.resource.MiaResource;
import com.mia.resource.VisibilityKind;
import com.mia.studio.generation.compilation.internal.exported.CompilationHelper;
import com.mia.studio.generation.GeneratorProjects;
import com.mia.studio.generation.HeadlessRun;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import scriptor.generic.Scriptor;
import scriptor.generic.ScriptorEdition;
import scriptor.generic.generation.GenerationManager;
import scriptor.generic.generation.GenerationManagerFactory;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.ProjectLoadingHandler;
import scriptor.generic.kernel.internal.BasicEvaluationManager;
import scriptor.generic.kernel.internal.GenerationByScenarioImpl;
import scriptor.generic.kernel.template.TemplateCompilationInfo;

/**
 * The scripts of a generator of the workspace (src/test/resources/.../scripts.pkg, on Ecore) are
 * compiled into its project when it is loaded, and run on a model object.
 */
class ScriptCompilerTest {

    /**
     * Name of the generator project, used both to create it in the workspace and to load it
     * through the project manager.
     */
    private static final String GENERATOR = "compiler.test.generator";

    /**
     * Engine shared by every test; created in loadGenerator and closed in close.
     */
    private static Scriptor scriptor;

    private static IProject generator;

    /**
     * Loaded generator project; callToAnUnknownScriptIsAResolutionProblem assigns it again after
     * reloading the rewritten package.
     */
    private static Project project;

    @BeforeAll
    static void loadGenerator() throws Exception {
        // The workspace must be booted before a project can be created in it.
        HeadlessRun.boot(new File("target/workspace"));
        generator = GeneratorProjects.create(GENERATOR);
        // Ecore as metamodel needs an edition allowing other metamodels than UML
        scriptor = new Scriptor(ScriptorEdition.ARCHITECT_ENT);
        // The package is written before loadProject because loading reads it from the project and
        // compiles its scripts there.
        GeneratorProjects.writeLocked(generator.getFile("scripts.pkg"), scripts(), "ecore", scriptor);

        // If the project cannot be loaded, the assertion below fails the setup and so the whole
        // class.
        project = scriptor.getProjectManager().loadProject(GENERATOR, ProjectLoadingHandler.NULL_HANDLER);
        assertNotNull(project);
    }

    /**
     * @return the plain text of the test's package
     */
    private static String scripts() throws IOException {
        // Reads scripts.pkg from the classpath beside this class; try-with-resources closes the
        // stream even when reading throws.
        try (InputStream in = ScriptCompilerTest.class.getResourceAsStream("scripts.pkg")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @AfterAll
    static void close() {
        scriptor.close();
    }

    private static MOFAction getAction(String name) {
        // Takes the first action of that name; an empty result makes next() throw
        // NoSuchElementException, which fails the calling test.
        return project.getActions(name).iterator().next();
    }

    @Test
    void templateMacroAndServiceRunOnAModelObject() throws Exception {
        // The library.ecore test model is loaded with the default factory of the ecore metamodel,
        // and its first root content is the EPackage the scripts run on.
        MetamodelDefinition ecore = scriptor.getMetaModelRepository().getMetamodel("ecore");
        URI uri = URI.createURI(ScriptCompilerTest.class.getResource("/com/mia/resource/library.ecore").toString());
        MiaResource model = scriptor.getMiaResourceSet().loadModel(ecore.getFactoryDefault(), uri, VisibilityKind.PUBLIC, null);
        EPackage library = (EPackage) model.getContents().get(0);

        // The evaluation manager comes from a generation built on the generate scenario and the
        // model, so actions are evaluated as they would be in a run of that scenario.
        GenerationManager generation = GenerationManagerFactory.INSTANCE.createInstance(scriptor,
                new GenerationByScenarioImpl(project.getScenario("generate"), model), model);
        BasicEvaluationManager evaluation = generation.getEvaluationManager();

        // classes takes no arguments and gives the three classifiers in their order in the model.
        assertEquals(Arrays.asList(library.getEClassifier("Library"), library.getEClassifier("Book"),
                library.getEClassifier("Author")), evaluation.action(library, new Call("classes")));
        // label takes one argument, passed as an array through CallN: with "has " it gives "has
        // 3".
        assertEquals("has 3", evaluation.action(library.getEClassifier("Book"), new CallN("label", new Object[] { "has " })));
        // For Book the template yields "class Book has 3", which is the label result above
        // preceded by the class name.
        assertEquals("class Book has 3", evaluation.action(library.getEClassifier("Book"), new Call("declaration")));

        // the class of the template was written and compiled in the generator project
        IFile source = getAction("declaration").getSourceFile(false);
        assertTrue(source.exists());
        // The generated source must lie under the project's ActionCompiler source folder, checked
        // by path prefix.
        assertTrue(generator.getFolder(ActionCompiler.SOURCE_FOLDER).getFullPath().isPrefixOf(source.getFullPath()));
        assertFalse(IActionCompiler.INSTANCE.hasCompilationError(source));
        // A non-empty class folder shows that at least one compiled class was written.
        assertTrue(generator.getFolder(ActionCompiler.CLASS_FOLDER).members().length > 0);
    }

    @Test
    void javaErrorIsMarkedOnTheScriptAndReported() throws Exception {
        // broken loads with a last error rather than making the load fail, so the error is read
        // from the action itself.
        MOFAction broken = getAction("broken");
        assertEquals("Java compilation error", broken.getLastError().getMessage());
        IFile source = broken.getSourceFile(false);
        // The problem marker is looked up on the generated source alone (DEPTH_ZERO), without
        // marker subtypes.
        assertTrue(source.findMarkers("com.mia.studio.kernel.problem", false, IResource.DEPTH_ZERO).length > 0);
        assertTrue(IActionCompiler.INSTANCE.hasCompilationError(source));

        // beside that marker, the file keeps the Java error at the line of the body
        List<ISourceProblem> problems = IActionCompiler.INSTANCE.getSourceProblems(source);
        // Exactly one Java problem is expected; its message also serves as the failure text of the
        // next assertion.
        assertEquals(1, problems.size());
        assertTrue(problems.get(0).getMessage().contains("getNam()"), problems.get(0).getMessage());
        // The problem's line number is 1-based, so 1 is subtracted to index the lines split on any
        // line break (\R).
        String line = new String(source.getContents().readAllBytes(), StandardCharsets.UTF_8).split("\\R")[problems.get(0)
                .getLineNumber() - 1];
        assertEquals("return current.getNam();", line.trim());
    }

    @Test
    void callToAnUnknownScriptIsAResolutionProblem() throws Exception {
        // lost contains a call to nowhere that cannot be resolved, and its last error message
        // names it.
        MOFAction lost = getAction("lost");
        assertTrue(lost.getLastError().getMessage().contains("nowhere"), lost.getLastError().getMessage());
        // The resolution marker on the package file must carry the same message as the last error,
        // plus a creation time attribute.
        IMarker[] markers = generator.getFile("scripts.pkg").findMarkers("com.mia.studio.kernel.resolution_problem",
                false, IResource.DEPTH_ZERO);
        assertEquals(1, markers.length);
        assertEquals(lost.getLastError().getMessage(), markers[0].getAttribute(IMarker.MESSAGE));
        assertNotNull(markers[0].getAttribute("com.mia.studio.kernel.resolution_problem.creationTime"));
        // A second marker of the same type is placed on the action's generated source.
        assertEquals(1, lost.getSourceFile(false).findMarkers("com.mia.studio.kernel.resolution_problem", false,
                IResource.DEPTH_ZERO).length);

        // fixed and saved in the built project, the package is reloaded without the problem, on
        // the package and on the source
        ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
        // Replacing [[nowhere]] with [[name]] turns the unresolved call into one that resolves.
        GeneratorProjects.writeLocked(generator.getFile("scripts.pkg"), scripts().replace("[[nowhere]]", "[[name]]"),
                "ecore", scriptor);
        ResourcesPlugin.getWorkspace().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
        project = scriptor.getProjectManager().loadProject(GENERATOR, ProjectLoadingHandler.NULL_HANDLER);
        assertNull(getAction("lost").getLastError());
        // DEPTH_INFINITE searches the whole project, so no resolution marker may remain on the
        // package or on any generated source.
        assertEquals(0, generator.findMarkers("com.mia.studio.kernel.resolution_problem", false, IResource.DEPTH_INFINITE).length);
    }

    @Test
    void directiveBetweenEqualDelimitersIsCompiledAsACall() throws Exception {
        // Compilation info that reports no properties and no parameters, so the directive can only
        // be compiled as a call to an action.
        TemplateCompilationInfo noProperties = new TemplateCompilationInfo() {
            public boolean hasPropertyNamed(String name) {
                return false;
            }

            public String getPropertyActionName(String name) {
                return null;
            }

            public boolean hasParameterNamed(String name) {
                return false;
            }
        };
        // The delimiters are global settings of CompilationHelper, so the current ones are saved
        // and restored in finally for later tests.
        String start = CompilationHelper.getStartDelimiter();
        String end = CompilationHelper.getEndDelimiter();
        // With equal delimiters, in "a%%label%%b" the first %% opens and the second closes,
        // leaving label as the directive.
        CompilationHelper.setTemplateDelimiters("%%", "%%");
        try {
            String java = CompilationHelper.getTemplateCompilableBody(noProperties, "a%%label%%b");
            // label compiles to manager.action(current, "label"), a call on the current object
            // with no arguments.
            assertTrue(java.contains("manager.action(current, \"label\")"), java);
        } finally {
            CompilationHelper.setTemplateDelimiters(start, end);
        }
    }
}
