/*
 * Runs the launch delegate's generate on scenario and unit configurations built from copies of the
 * example's docgen.launch, each pointed at example/library.ecore and at its own emptied folder
 * under target/generation. It then reads back files, build results, the tags history, traces,
 * script exports and metrics. Tests needing Ecore make a fresh ARCHITECT_ENT Scriptor in the
 * scriptor field, which closeScriptor closes after each test; tests launching through the launch
 * manager use the plug-in's own Scriptor. The usercode tests run a locked copy of the resource
 * usercode.pkg in a new generator project. Expected texts use the platform line separator.
 */
package com.mia.studio.generation.core.launch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mia.gen.modules.Module;
import com.mia.openapi.oem.GenerationCodePortionStatus;
import com.mia.openapi.oem.GenerationFileStatus;
import com.mia.studio.generation.GeneratorProjects;
import com.mia.studio.generation.HeadlessRun;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.ENamedElement;
import org.eclipse.emf.ecore.EObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import scriptor.generic.Scriptor;
import scriptor.generic.ScriptorEdition;
import scriptor.generic.generation.Alert;
import scriptor.generic.generation.AlertWithStringValue;
import scriptor.generic.generation.BuildFileScriptResult;
import scriptor.generic.generation.BuildResult;
import scriptor.generic.generation.CodePortion;
import scriptor.generic.kernel.internal.AbstractGenerationConfiguration;
import scriptor.generic.kernel.internal.GenerationScenarioConfiguration;
import scriptor.generic.kernel.internal.GenerationUnitConfiguration;
import scriptor.generic.kernel.internal.IGenerationLaunchConstants;

/**
 * Generations of the example generator (example/com.mia.example.docgen) on the example model, run
 * as the launch delegate runs them. Behind the edition gate each test uses a Scriptor of an edition
 * allowing the Ecore metamodel; the plug-in's own Scriptor refuses it, and runs the UML example
 * (example/com.mia.example.umldoc).
 */
class GenerationLaunchTest {

    /**
     * Absolute so that URI.createFileURI in unitLaunch gets a full path; a relative path would
     * give a relative URI.
     */
    private static final File MODEL = new File("example/library.ecore").getAbsoluteFile();

    /**
     * Expected texts are built with the platform separator, so they match the generated files'
     * line ends on each platform.
     */
    private static final String NL = System.lineSeparator();

    /**
     * Set once before all tests; every launch copy is taken from its docgen.launch.
     */
    private static IProject generator;

    /** The Scriptor of the running test, of an edition allowing the Ecore metamodel. */
    private Scriptor scriptor;

    @BeforeAll
    static void importExample() throws Exception {
        HeadlessRun.boot(new File("target/workspace"));
        generator = HeadlessRun.importProject(new File("example/com.mia.example.docgen"));
    }

    /**
     * JUnit makes a new instance per test, so the field is null in tests that never assign it,
     * such as those using the plug-in's Scriptor.
     */
    @AfterEach
    void closeScriptor() {
        if (scriptor != null) {
            scriptor.close();
        }
    }

    /**
     * @return the example's launch under another name (its own history), on the example model,
     *         generating into an emptied folder of target/generation
     */
    private static ILaunchConfigurationWorkingCopy exampleLaunch(String name) throws Exception {
        // A working copy under a new name, never saved; the name keys the launcher history and the
        // output folder.
        ILaunchConfigurationWorkingCopy launch = DebugPlugin.getDefault().getLaunchManager()
                .getLaunchConfiguration(generator.getFile("docgen.launch")).copy(name);
        launch.setAttribute(IGenerationLaunchConstants.MODEL, MODEL.getPath());
        File output = output(name);
        // Emptied so that the files listed afterwards come only from this test's run.
        delete(output);
        launch.setAttribute(IGenerationLaunchConstants.OUTPUT_DIRECTORY, output.getPath());
        return launch;
    }

    private static void delete(File folder) throws IOException {
        if (folder.exists()) {
            try (Stream<Path> paths = Files.walk(folder.toPath())) {
                // Files.walk lists a folder before its contents; reverse order deletes the
                // contents first, since File.delete cannot remove a non-empty folder.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /**
     * @return a unit launch of the example's file template on the named classes of the model
     */
    private static ILaunchConfigurationWorkingCopy unitLaunch(String name, String... classNames) throws Exception {
        // A new, unsaved unit launch; its generation settings are copied from the example launch
        // below.
        ILaunchConfigurationWorkingCopy launch = DebugPlugin.getDefault().getLaunchManager()
                .getLaunchConfigurationType(IGenerationLaunchConstants.UNIT_LAUNCH_TYPE).newInstance(null, name);
        // This call also empties the output folder of that name, as exampleLaunch always does.
        ILaunchConfigurationWorkingCopy example = exampleLaunch(name);
        for (String key : Arrays.asList(IGenerationLaunchConstants.SYMBOLIC_NAME, IGenerationLaunchConstants.PACKAGE,
                IGenerationLaunchConstants.METAMODEL, IGenerationLaunchConstants.FORMAT, IGenerationLaunchConstants.MODEL,
                IGenerationLaunchConstants.OUTPUT_DIRECTORY)) {
            // A key missing from the example launch is copied as the empty string.
            launch.setAttribute(key, example.getAttribute(key, ""));
        }
        launch.setAttribute(IGenerationLaunchConstants.MODEL_SELECTION_WITH_ITMF_MANAGER, false);
        launch.setAttribute(IGenerationLaunchConstants.GENERATE_ON_SCREEN, false);
        launch.setAttribute(IGenerationLaunchConstants.GENERATION_UNIT_DATA_ID, name);
        launch.setAttribute(IGenerationLaunchConstants.APPLICABLE_TYPE, "EClass");
        // Only the file template classFile runs, applied to EClass elements, writing files rather
        // than showing them.
        launch.setAttribute(IGenerationLaunchConstants.SELECTED_SCRIPTS, Arrays.asList("classFile"));
        List<String> elements = new ArrayList<String>();
        for (String className : classNames) {
            // For "Book" this gives the model's file URI with fragment //Book, the path of the
            // classifier Book in the root package.
            elements.add(URI.createFileURI(MODEL.getPath()).appendFragment("//" + className).toString());
        }
        launch.setAttribute(IGenerationLaunchConstants.SELECTED_MODEL_ELEMENTS, elements);
        return launch;
    }

    /**
     * @return the plain text of the test package usercode.pkg
     */
    private static String usercodePackage() throws IOException {
        // Loaded next to this class; if the resource is absent, in is null and readAllBytes throws
        // NullPointerException.
        try (InputStream in = GenerationLaunchTest.class.getResourceAsStream("usercode.pkg")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * @return the example's launch under another name, running the package "usercode" of a new
     *         generator project that holds the given package text, locked by the test's Scriptor
     */
    private ILaunchConfigurationWorkingCopy usercodeLaunch(String name, String usercodePackage) throws Exception {
        // For name "lostUserCode" the project is lostUserCode.test.generator; create replaces a
        // project of that name.
        IProject userCodeGenerator = GeneratorProjects.create(name + ".test.generator");
        ILaunchConfigurationWorkingCopy launch = exampleLaunch(name);
        launch.setAttribute(IGenerationLaunchConstants.SYMBOLIC_NAME, userCodeGenerator.getName());
        launch.setAttribute(IGenerationLaunchConstants.PACKAGE, "usercode");
        // Locks with the field scriptor, so a test must set scriptor before calling this.
        GeneratorProjects.writeLocked(userCodeGenerator.getFile("usercode.pkg"), usercodePackage, "ecore", scriptor);
        return launch;
    }

    /**
     * @return the output folder of a launch
     */
    private static File output(String name) {
        // target/generation/<name>; the model copy and metrics file of some tests go beside it in
        // its parent.
        return new File("target/generation/" + name).getAbsoluteFile();
    }

    private List<BuildResult> generate(AbstractGenerationConfiguration configuration) throws Exception {
        // Every generation here goes through the delegate with the test's current Scriptor.
        return GenerationLaunchDelegate.generate(configuration, scriptor, new NullProgressMonitor());
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static String classFile(String kind, String name, String features, String userCode) {
        // For ("Class", "Author", "name", "") this gives four lines, Class Author, features: name
        // and the start and end user code tags, with no final separator; non-empty userCode must
        // end with NL.
        return kind + " " + name + NL + "features: " + features + NL + "// Start of user code " + name + NL + userCode
                + "// End of user code " + name;
    }

    private static BuildFileScriptResult resultOf(List<BuildResult> results, String fileName) {
        for (BuildResult result : results) {
            // Results that are not file results are skipped; the first with a matching file name
            // wins.
            if (result instanceof BuildFileScriptResult && result.getFile().getName().equals(fileName)) {
                return (BuildFileScriptResult) result;
            }
        }
        throw new AssertionError("No result for " + fileName + " in " + results);
    }

    @Test
    void scenarioGeneratesAFilePerClassOfTheModel() throws Exception {
        ILaunchConfigurationWorkingCopy launch = exampleLaunch("scenario");
        scriptor = new Scriptor(ScriptorEdition.ARCHITECT_ENT);
        // With analysis off, the generation is not asked for file and portion statuses.
        scriptor.getProperties().setUseModule(Module.analysis, false);
        generate(new GenerationScenarioConfiguration(launch, scriptor));

        File output = output("scenario");
        // Sorted because a directory listing has no set order; one file per class of the model.
        assertEquals(Arrays.asList("Author.txt", "Book.txt", "Library.txt"), sorted(output.list()));
        assertEquals(classFile("Class", "Library", "name, books", ""), read(new File(output, "Library.txt")));
        // Book is annotated "Entity": the profiled metaclass's macro answers
        assertEquals(classFile("Entity", "Book", "title, author", ""), read(new File(output, "Book.txt")));
        assertEquals(classFile("Class", "Author", "name", ""), read(new File(output, "Author.txt")));
    }

    @Test
    void modelReloadedBeforeTheGenerationIsTheOneScriptsSee() throws Exception {
        ILaunchConfigurationWorkingCopy launch = exampleLaunch("reload");
        scriptor = new Scriptor(ScriptorEdition.ARCHITECT_ENT);
        scriptor.getProperties().setUseModule(Module.analysis, false);
        // The model is reloaded before each generation, and the global context keeps the model
        // that was loaded.
        scriptor.getProperties().setReloadModelBeforeEachGeneration(true);
        generate(new GenerationScenarioConfiguration(launch, scriptor));

        // what a script asks its context for is in the model loaded for the generation
        List<String> classes = new ArrayList<String>();
        for (EObject eClass : scriptor.getGlobalContext().allInstances("EClass")) {
            classes.add(((ENamedElement) eClass).getName());
        }
        // The test expects exactly Library then Author from allInstances("EClass"); Book,
        // annotated Entity, is not among them.
        assertEquals(Arrays.asList("Library", "Author"), classes);
    }

    @Test
    void secondGenerationKeepsTheUserCodeBetweenTheTags() throws Exception {
        ILaunchConfigurationWorkingCopy launch = exampleLaunch("userCode");
        scriptor = new Scriptor(ScriptorEdition.ARCHITECT_ENT);
        scriptor.getProperties().setUseModule(Module.analysis, false);
        generate(new GenerationScenarioConfiguration(launch, scriptor));
        File book = new File(output("userCode"), "Book.txt");
        // Both the generated features line and the user code area are changed by hand.
        String edited = classFile("Entity", "Book", "edited by hand", "written by hand" + NL);
        Files.write(book.toPath(), edited.getBytes(StandardCharsets.UTF_8));

        generate(new GenerationScenarioConfiguration(launch, scriptor));

        // The second run rewrites the features line to title, author but keeps the hand-written
        // text between the tags.
        assertEquals(classFile("Entity", "Book", "title, author", "written by hand" + NL), read(book));
    }

    @Test
    void unitLaunchGeneratesOnlyTheSelectedScriptsOnTheSelectedElements() throws Exception {
        ILaunchConfigurationWorkingCopy launch = unitLaunch("unit", "Book", "Author");
        scriptor = new Scriptor(ScriptorEdition.ARCHITECT_ENT);
        scriptor.getProperties().setUseModule(Module.analysis, false);
        generate(new GenerationUnitConfiguration(launch, scriptor));

        File output = output("unit");
        assertEquals(Arrays.asList("Author.txt", "Book.txt"), sorted(output.list()));
        assertEquals(classFile("Entity", "Book", "title, author", ""), read(new File(output, "Book.txt")));
    }

    @Test
    void analysisGivesFileAndPortionStatusesAndWritesTheLauncherHistory() throws Exception {
        ILaunchConfigurationWorkingCopy launch = exampleLaunch("analysis");
        scriptor = new Scriptor(ScriptorEdition.ARCHITECT_ENT);
        scriptor.getProperties().setUseModule(Module.analysis, true);
        GenerationScenarioConfiguration configuration = new GenerationScenarioConfiguration(launch, scriptor);
        File history = scriptor.getDirectories().getTagsHistory(configuration);
        // Deleting the history makes the first run treat every file and portion as NEW.
        history.delete();
        List<BuildResult> first = generate(configuration);
        // Three classes give three file results; each file has three portions.
        assertEquals(3, first.size());
        for (BuildResult result : first) {
            assertEquals(GenerationFileStatus.NEW, ((BuildFileScriptResult) result).getFileStatus());
            assertEquals(Arrays.asList(GenerationCodePortionStatus.NEW, GenerationCodePortionStatus.NEW,
                    GenerationCodePortionStatus.NEW), statuses((BuildFileScriptResult) result));
        }

        // user code written in Book.txt, the generated part of Author.txt edited by hand
        File output = output("analysis");
        Files.write(new File(output, "Book.txt").toPath(),
                classFile("Entity", "Book", "title, author", "written by hand" + NL).getBytes(StandardCharsets.UTF_8));
        Files.write(new File(output, "Author.txt").toPath(),
                classFile("Class", "Author", "edited", "").getBytes(StandardCharsets.UTF_8));
        // A new configuration over the same launch, so the history written by the first run is
        // read.
        List<BuildResult> second = generate(new GenerationScenarioConfiguration(launch, scriptor));

        BuildFileScriptResult library = resultOf(second, "Library.txt");
        assertEquals(GenerationFileStatus.UNMODIFIED, library.getFileStatus());
        assertEquals(Arrays.asList(GenerationCodePortionStatus.UNMODIFIED, GenerationCodePortionStatus.UNMODIFIED,
                GenerationCodePortionStatus.UNMODIFIED), statuses(library));
        BuildFileScriptResult book = resultOf(second, "Book.txt");
        // Book stays UNMODIFIED as a file although its user code, portion 1, is MODIFIED.
        assertEquals(GenerationFileStatus.UNMODIFIED, book.getFileStatus());
        assertEquals(Arrays.asList(GenerationCodePortionStatus.UNMODIFIED, GenerationCodePortionStatus.MODIFIED,
                GenerationCodePortionStatus.UNMODIFIED), statuses(book));
        assertTrue(book.getCodePortions().get(1).isManualCode());
        BuildFileScriptResult author = resultOf(second, "Author.txt");
        // Editing Author's generated features line marks portion 0 and the whole file MODIFIED.
        assertEquals(GenerationFileStatus.MODIFIED, author.getFileStatus());
        assertEquals(Arrays.asList(GenerationCodePortionStatus.MODIFIED, GenerationCodePortionStatus.UNMODIFIED,
                GenerationCodePortionStatus.UNMODIFIED), statuses(author));

        // the launcher's history tells the same, with the user code
        Element launcher = (Element) parse(history).getDocumentElement().getElementsByTagName("launcher").item(0);
        assertEquals("analysis", launcher.getAttribute("name"));
        List<String> entries = new ArrayList<String>();
        for (Element entry : elements(launcher, "entry")) {
            entries.add(new File(entry.getAttribute("file")).getName() + " " + entry.getAttribute("status"));
        }
        assertEquals(Arrays.asList("Library.txt Unmodified", "Book.txt Unmodified", "Author.txt Modified"), entries);
        Element userCode = elements(elements(launcher, "entry").get(1), "userCode").get(0);
        assertEquals("Modified", userCode.getAttribute("status"));
        assertEquals("// Start of user code Book", userCode.getAttribute("startTag"));
        // The stored content is the text between the start tag line and the end tag, with the
        // separators on both sides.
        assertEquals(NL + "written by hand" + NL, elements(userCode, "content").get(0).getTextContent());
    }

    @Test
    void tracesWriteTheTraceFileAndExportTheUsedAndUnusedScripts() throws Exception {
        ILaunchConfigurationWorkingCopy launch = exampleLaunch("traces");
        // The exports go inside the output folder, which exampleLaunch has already emptied, so
        // they come from this run.
        File used = new File(output("traces"), "used.csv");
        File unused = new File(output("traces"), "unused.csv");
        launch.setAttribute(IGenerationLaunchConstants.GENERATE_TRACES, true);
        launch.setAttribute(IGenerationLaunchConstants.EXPORT_USED_SCRITPS, true);
        launch.setAttribute(IGenerationLaunchConstants.USED_SCRIPTS_EXPORT_LOCATION, used.getPath());
        launch.setAttribute(IGenerationLaunchConstants.EXPORT_UNUSED_SCRITPS, true);
        launch.setAttribute(IGenerationLaunchConstants.UNUSED_SCRIPTS_EXPORT_LOCATION, unused.getPath());
        scriptor = new Scriptor(ScriptorEdition.ARCHITECT_ENT);
        scriptor.getProperties().setUseModule(Module.analysis, false);
        scriptor.getProperties().setSaveTrace(true);
        // The trace directory is the output folder, so trace.xml is written there.
        scriptor.getProperties().setTraceDirectory(output("traces").getPath());
        generate(new GenerationScenarioConfiguration(launch, scriptor));

        // the default trace file is in the trace directory; its root is the launch
        Element launcher = elements(parse(new File(output("traces"), "trace.xml")).getDocumentElement(), "LauncherStep").get(0);
        assertEquals("traces", launcher.getAttribute("name"));
        Element scenario = elements(launcher, "ScenarioStep").get(0);
        assertEquals("generate", scenario.getAttribute("name"));
        assertEquals("classes", elements(elements(scenario, "ServiceStep").get(0), "Action").get(0).getAttribute("name"));
        List<Element> fileTemplates = elements(scenario, "FileTemplateStep");
        assertEquals(3, fileTemplates.size());
        List<Element> bodies = elements(fileTemplates.get(0), "TextStep.body");
        // The last body of the first file template step holds the whole Library text.
        assertEquals(classFile("Class", "Library", "name, books", ""), bodies.get(bodies.size() - 1).getTextContent());

        // no step runs the macro heading
        assertEquals(Arrays.asList("Package;Metaclass;Type;Script signature;Property;",
                "docgen;EClass:Entity;Macro;kind();",
                "docgen;EClass;File Template;classFile();",
                "docgen;EClass;Macro;featureList(String separator);",
                "docgen;EClass;Macro;kind();",
                "docgen;EClass;Text Template;classFile();classFile.BeginTag();",
                "docgen;EClass;Text Template;classFile();classFile.EndTag();",
                "docgen;EClass;Text Template;classFile();classFile.Filename();",
                "docgen;EPackage;Service;classes();"), sorted(lines(used).toArray(new String[0])));
        // Unused scripts are compared in file order with the header first; lines drops blank
        // lines.
        assertEquals(Arrays.asList("Package;Metaclass;Type;Script signature;Property;",
                "docgen;EClass;Macro;heading();"), lines(unused));
    }

    @Test
    void analysisReportsTheUserCodeOfTagsNoLongerGenerated() throws Exception {
        // scriptor is set before usercodeLaunch, which locks the package with it.
        scriptor = new Scriptor(ScriptorEdition.ARCHITECT_ENT);
        scriptor.getProperties().setUseModule(Module.analysis, true);
        ILaunchConfigurationWorkingCopy launch = usercodeLaunch("lostUserCode", usercodePackage());
        GenerationScenarioConfiguration configuration = new GenerationScenarioConfiguration(launch, scriptor);
        File history = scriptor.getDirectories().getTagsHistory(configuration);
        history.delete();
        generate(configuration);
        File book = new File(output("lostUserCode"), "Book.txt");
        // The usercode package writes the class name and a pair of user code tags per feature,
        // here title and author.
        assertEquals("Book" + NL + "// Start of user code title" + NL + "// End of user code title" + NL
                + "// Start of user code author" + NL + "// End of user code author" + NL, read(book));
        Files.write(book.toPath(), ("Book" + NL + "// Start of user code title" + NL + "written by hand" + NL
                + "// End of user code title" + NL + "// Start of user code author" + NL + "// End of user code author"
                + NL).getBytes(StandardCharsets.UTF_8));

        // Book loses its title, so the next generation has no tags for the user's code
        File model = new File(output("lostUserCode").getParentFile(), "lostUserCode.ecore");
        // Every line containing name="title" is removed with its line break (\R), so the model
        // copy's Book has no title feature; the copy is written beside the output folder.
        Files.write(model.toPath(), read(MODEL).replaceAll(".*name=\"title\".*\\R", "").getBytes(StandardCharsets.UTF_8));
        launch.setAttribute(IGenerationLaunchConstants.MODEL, model.getPath());
        List<BuildResult> second = generate(new GenerationScenarioConfiguration(launch, scriptor));

        BuildFileScriptResult result = resultOf(second, "Book.txt");
        // The title tags are gone from the file; the hand-written code is reported as a lostTags
        // alert, a missing code portion and a lostDelimiters entry in the history.
        assertEquals("Book" + NL + "// Start of user code author" + NL + "// End of user code author" + NL, read(book));
        List<String> lostTags = new ArrayList<String>();
        for (Alert alert : result.getAlerts()) {
            if (alert.isAlertOfType(Alert.AlertType.lostTags)) {
                lostTags.add(((AlertWithStringValue) alert).getValue());
            }
        }
        assertEquals(Arrays.asList("// Start of user code title"), lostTags);
        assertEquals(1, result.getMissingCodePortions().size());
        assertEquals("// Start of user code title", result.getMissingCodePortions().get(0).getStartTag());
        assertEquals(NL + "written by hand" + NL, result.getMissingCodePortions().get(0).getContent());
        Element lost = elements(parse(history).getDocumentElement(), "lostDelimiters").get(0);
        assertEquals("// Start of user code title", lost.getAttribute("startTag"));
        assertEquals(NL + "written by hand" + NL, lost.getTextContent());
    }

    @Test
    void onScreenAnalysisReadsTheGeneratedFileInItsTemplatesEncoding() throws Exception {
        scriptor = new Scriptor(ScriptorEdition.ARCHITECT_ENT);
        scriptor.getProperties().setUseModule(Module.analysis, true);
        ILaunchConfigurationWorkingCopy launch = usercodeLaunch("encoding", usercodePackage()
                .replace("VISIBILITY=\"public\">", "VISIBILITY=\"public\" FILE_ENCODING=\"ISO-8859-1\">")
                .replace("[[name]]\n[[eStructuralFeatures", "[[name]] \u00e9\n[[eStructuralFeatures"));
        GenerationScenarioConfiguration configuration = new GenerationScenarioConfiguration(launch, scriptor);
        // The history is deleted so the first run starts with no earlier statuses.
        scriptor.getDirectories().getTagsHistory(configuration).delete();
        generate(configuration);
        File book = new File(output("encoding"), "Book.txt");
        assertEquals("Book \u00e9", Files.readAllLines(book.toPath(), StandardCharsets.ISO_8859_1).get(0));

        // the file, unchanged since, is what the on-screen generation gives
        launch.setAttribute(IGenerationLaunchConstants.GENERATE_ON_SCREEN, true);
        List<BuildResult> onScreen = generate(new GenerationScenarioConfiguration(launch, scriptor));
        // UNMODIFIED is expected when the on-screen analysis decodes the file as ISO-8859-1, since
        // é decoded otherwise would not match the regenerated text.
        assertEquals(GenerationFileStatus.UNMODIFIED, resultOf(onScreen, "Book.txt").getFileStatus());
    }

    @Test
    void metricsReportIsWrittenAsXml() throws Exception {
        ILaunchConfigurationWorkingCopy launch = exampleLaunch("metrics");
        File metrics = new File(output("metrics").getParentFile(), "metrics.xml");
        // Deleted first so the parse below reads only this run's report.
        metrics.delete();
        scriptor = new Scriptor(ScriptorEdition.ARCHITECT_ENT);
        scriptor.getProperties().setUseModule(Module.analysis, true);
        scriptor.getProperties().setMetricsFile(metrics.getPath());
        generate(new GenerationScenarioConfiguration(launch, scriptor));

        Element report = parse(metrics).getDocumentElement();
        assertEquals("metrics", report.getTagName());
        List<String> files = new ArrayList<String>();
        for (Element file : elements(report, "file")) {
            files.add(file.getAttribute("name"));
        }
        assertEquals(Arrays.asList("Library.txt", "Book.txt", "Author.txt"), files);
        // A file entry's path is the output folder, not the file itself.
        assertEquals(output("metrics").getPath(), elements(report, "file").get(0).getAttribute("path"));
        // The total is an attribute string, "3" for the three classes.
        assertEquals("3", elements(elements(report, "total").get(0), "files").get(0).getAttribute("totalNumber"));
    }

    @Test
    void onScreenGenerationWritesNoFile() throws Exception {
        ILaunchConfigurationWorkingCopy launch = exampleLaunch("onScreen");
        launch.setAttribute(IGenerationLaunchConstants.GENERATE_ON_SCREEN, true);
        scriptor = new Scriptor(ScriptorEdition.ARCHITECT_ENT);
        scriptor.getProperties().setUseModule(Module.analysis, false);
        List<BuildResult> results = generate(new GenerationScenarioConfiguration(launch, scriptor));

        // The text is available only in the result's output.
        assertEquals(classFile("Entity", "Book", "title, author", ""), resultOf(results, "Book.txt").getOutput());
        // exampleLaunch deleted the folder, so its absence shows nothing was written.
        assertFalse(output("onScreen").exists());
    }

    @Test
    void pluginScriptorRefusesTheExampleLaunchForItsEdition() throws Exception {
        ILaunchConfigurationWorkingCopy launch = exampleLaunch("refused");
        PrintStream err = System.err;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // The refusal is only printed to the error stream, so the stream is captured and restored
        // in finally even if the launch throws.
        System.setErr(new PrintStream(console, true, StandardCharsets.UTF_8));
        try {
            // Launched through the launch manager, so the plug-in's own Scriptor is used; it
            // refuses the Ecore metamodel.
            launch.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
        } finally {
            System.setErr(err);
        }

        assertTrue(console.toString(StandardCharsets.UTF_8).contains(
                "The metamodel attached to this generator is not allowed with the current Mia-Studio edition."), console.toString(StandardCharsets.UTF_8));
        assertFalse(output("refused").exists());
    }

    @Test
    void pluginScriptorGeneratesTheUmlExample() throws Exception {
        // The UML example is imported here, and its launch is expected to write into
        // target/example-uml-output.
        IProject umlGenerator = HeadlessRun.importProject(new File("example/com.mia.example.umldoc"));
        File output = new File("target/example-uml-output").getAbsoluteFile();
        // Emptied first so the listing below shows this run's files only.
        delete(output);
        DebugPlugin.getDefault().getLaunchManager().getLaunchConfiguration(umlGenerator.getFile("umldoc.launch"))
                .launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());

        assertEquals(Arrays.asList("Author.txt", "Book.txt", "Library.txt"), sorted(output.list()));
        assertEquals("Class Book" + NL + "attributes: title, isbn" + NL + "// Start of user code Book" + NL
                + "// End of user code Book", read(new File(output, "Book.txt")));
        assertEquals("Class Author" + NL + "attributes: name" + NL + "// Start of user code Author" + NL
                + "// End of user code Author", read(new File(output, "Author.txt")));
    }

    /**
     * Statuses in the order of the file's portions, so index 1 of Book is its user code.
     */
    private static List<GenerationCodePortionStatus> statuses(BuildFileScriptResult result) {
        List<GenerationCodePortionStatus> statuses = new ArrayList<GenerationCodePortionStatus>();
        for (CodePortion portion : result.getCodePortions()) {
            statuses.add(portion.getStatus());
        }
        return statuses;
    }

    private static Document parse(File file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    private static List<Element> elements(Element parent, String tagName) {
        List<Element> elements = new ArrayList<Element>();
        // getElementsByTagName matches descendants at every depth in document order, not only
        // direct children.
        for (int i = 0; i < parent.getElementsByTagName(tagName).getLength(); i++) {
            elements.add((Element) parent.getElementsByTagName(tagName).item(i));
        }
        return elements;
    }

    private static List<String> lines(File file) throws IOException {
        List<String> lines = new ArrayList<String>();
        // Blank lines are dropped, so trailing empty lines in an export do not count.
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static List<String> sorted(String[] names) {
        // Copied into a new list so the array handed in is left unsorted.
        List<String> list = new ArrayList<String>(Arrays.asList(names));
        list.sort(null);
        return list;
    }
}
