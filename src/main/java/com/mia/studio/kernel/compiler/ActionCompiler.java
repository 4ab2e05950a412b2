/*
 * Turns each Action into a Java source file under miaStudio/src of a generator's workspace
 * project, compiles it with the Eclipse compiler into miaStudio/bin, and turns the compiler's
 * errors into Java problem markers on that source. The package and class names come from the
 * script's package, metaobject, name and count of non-system parameters, so computeActionFile,
 * compile and the naming used for installed bundles all yield the same class. Compiling binds the
 * Action to that class name, and getActionLoader later loads the class from the class folder or,
 * for an installed generator, from its bundle. The other methods read or write markers for
 * compiled files and resolution problems.
 */
package com.mia.studio.kernel.compiler;

import com.mia.common.ISourceProblem;
import com.mia.common.ResolveException;
import com.mia.core.compiler.EvaluationStackTrace;
import com.mia.studio.common.core.internal.utils.IProjectUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;

import javax.lang.model.SourceVersion;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IJavaModelMarker;
import org.osgi.framework.Bundle;

/**
 * The script compiler: writes the Java class of a script into its generator project and compiles
 * it with the Eclipse compiler for Java (the host's <code>org.eclipse.jdt.core.compiler.batch</code>
 * bundle, a run-time dependency) against the class path of the running JVM, which holds the
 * engine, EMF and the metamodels.
 */
class ActionCompiler implements IActionCompiler {

    /** Folder of the generated sources in a generator project. */
    static final String SOURCE_FOLDER = "miaStudio/src"; //$NON-NLS-1$

    /** Folder of the compiled classes in a generator project. */
    static final String CLASS_FOLDER = "miaStudio/bin"; //$NON-NLS-1$

    /**
     * Passed as --release, so the generated sources are checked against the Java 17 platform API.
     */
    private static final String JAVA_RELEASE = "17"; //$NON-NLS-1$

    /** The javax.tools face of the Eclipse compiler, a class of the host's compiler bundle. */
    private static final String ECLIPSE_COMPILER = "org.eclipse.jdt.internal.compiler.tool.EclipseCompiler"; //$NON-NLS-1$

    private static final String VOID = "void"; //$NON-NLS-1$

    public ImportSet newImport(SortedSet<String> importClauses) {
        return new ImportSet(importClauses);
    }

    /**
     * Each dotted segment is lowercased with the root locale, so the result does not depend on the
     * host's language, and is then made a valid identifier; "a..b" keeps its empty middle segment,
     * which becomes "_", giving "a._.b". With unique set, ".h" plus the hexadecimal hash of the
     * whole original name is appended. The "h" keeps that last segment a valid identifier even
     * when the hex starts with a digit. A negative hash gives eight hex digits.
     */
    public String getJavaPackageName(String packageName, boolean unique) {
        StringBuilder result = new StringBuilder();
        for (String segment : packageName.split("\\.")) { //$NON-NLS-1$
            if (result.length() > 0) {
                result.append('.');
            }
            result.append(toIdentifier(segment.toLowerCase(Locale.ROOT)));
        }
        if (unique) {
            result.append(".h").append(Integer.toHexString(packageName.hashCode())); //$NON-NLS-1$
        }
        return result.toString();
    }

    public IFile computeActionFile(Action action, String packageName, String metaObjectQualifiedName,
            IContainer container) throws CompileException {
        // The signature is built first because the class name counts the parameters.
        buildSignature(action);
        String javaPackage = getJavaPackageName(packageName, true);
        return container.getFile(new Path(SOURCE_FOLDER).append(javaPackage.replace('.', '/'))
                .append(getClassName(action, metaObjectQualifiedName) + ".java")); //$NON-NLS-1$
    }

    public IFile compileAction(Action action, String packageName, String metaObjectQualifiedName,
            IContainer container) throws CompileException {
        return compile(action, packageName, metaObjectQualifiedName, container, false);
    }

    /**
     * When no workspace project carries the symbolic name, nothing is written: the action is only
     * bound to the name its class had when it was compiled in the workspace. With emptyFile, the
     * body is replaced by one that throws UnsupportedOperationException.
     */
    public void createCompiledAction(Action action, String packageName, String metaObjectQualifiedName,
            String bundleSymbolicName, boolean emptyFile) throws CompileException {
        IProject project = findProject(bundleSymbolicName);
        if (project != null) {
            compile(action, packageName, metaObjectQualifiedName, project, emptyFile);
        } else {
            // An installed generator holds the classes compiled in its workspace project.
            buildSignature(action);
            action.setCompiledClassName(getQualifiedClassName(action, packageName, metaObjectQualifiedName));
        }
    }

    public boolean hasCompilationError(Action action, String packageName, String metaObjectQualifiedName,
            IContainer container) throws CompileException {
        if (container == null) {
            return false;
        }
        // With no container there is no source file to look at, so there is no error.
        return hasCompilationError(computeActionFile(action, packageName, metaObjectQualifiedName, container));
    }

    public boolean hasCompilationError(IFile file) {
        if ((file == null) || !file.exists()) {
            return false;
        }
        try {
            // Only markers of exactly the Java model problem type on the file itself are looked
            // at; a CoreException counts as no error.
            return file.findMaxProblemSeverity(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, false, IResource.DEPTH_ZERO) == IMarker.SEVERITY_ERROR;
        } catch (CoreException e) {
            return false;
        }
    }

    public List<ISourceProblem> getSourceProblems(IFile file) {
        List<ISourceProblem> problems = new ArrayList<ISourceProblem>();
        if ((file != null) && file.exists()) {
            try {
                for (IMarker marker : file.findMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, false, IResource.DEPTH_ZERO)) {
                    // A marker without a severity attribute is taken as an error, and one without
                    // a line gets -1, so the sort below puts it first.
                    if (marker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR) == IMarker.SEVERITY_ERROR) {
                        problems.add(new CompileException(marker.getAttribute(IMarker.MESSAGE, ""), //$NON-NLS-1$
                                marker.getAttribute(IMarker.LINE_NUMBER, -1)));
                    }
                }
            } catch (CoreException e) {
                // no readable markers: no problems
            }
        }
        problems.sort(Comparator.comparingInt(ISourceProblem::getLineNumber));
        return problems;
    }

    public void createProblemMarker(IResource resource, ResolveException problem) throws CoreException {
        resource.createMarker(PROBLEM_MARKER, getMarkerAttributes(problem));
    }

    public void createResolutionProblemMarker(IResource resource, ResolveException problem, long triggerTime)
            throws CoreException {
        Map<String, Object> attributes = getMarkerAttributes(problem);
        // The trigger time is stored as a String attribute.
        attributes.put(RESOLUTION_PROBLEM_CREATION_TIME, String.valueOf(triggerTime));
        resource.createMarker(RESOLUTION_PROBLEM_MARKER, attributes);
    }

    public IActionLoader getActionLoader(String bundleSymbolicName) throws CompileException {
        IProject project = findProject(bundleSymbolicName);
        if (project != null) {
            // A workspace generator's classes are read from the file system location of its class
            // folder, with the class loader of Action handed to the loader as well.
            return new FolderActionLoader(project.getFolder(CLASS_FOLDER).getLocation().toFile(),
                    Action.class.getClassLoader());
        }
        final Bundle bundle = Platform.getBundle(bundleSymbolicName);
        if (bundle == null) {
            throw new CompileException("No generator project or bundle is named " + bundleSymbolicName); //$NON-NLS-1$
        }
        // An installed generator's classes are loaded by its own bundle, through a method
        // reference to Bundle.loadClass.
        return bundle::loadClass;
    }

    public EvaluationStackTrace createStackTrace(Throwable cause) {
        return new EvaluationStackTrace(cause);
    }

    /**
     * @return the workspace project of the generator, or null for an installed one
     */
    private IProject findProject(String bundleSymbolicName) throws CompileException {
        try {
            return IProjectUtils.findProjectBySymbolicName(bundleSymbolicName);
        } catch (CoreException e) {
            throw new CompileException(e);
        }
    }

    /**
     * Writes the class of the action, compiles it and marks the source with its Java errors. The
     * action is bound to the class even when it has errors, so that running it tells the error.
     */
    private IFile compile(Action action, String packageName, String metaObjectQualifiedName,
            IContainer container, boolean emptyFile) throws CompileException {
        IFile file = computeActionFile(action, packageName, metaObjectQualifiedName, container);
        String javaPackage = getJavaPackageName(packageName, true);
        String className = getClassName(action, metaObjectQualifiedName);
        // The empty-file body still compiles whatever the return type, since a throw statement
        // needs no return after it.
        String body = emptyFile ? "throw new java.lang.UnsupportedOperationException();" : action.getCompilableBody(); //$NON-NLS-1$
        String source = writeSource(action, javaPackage, className, body);
        try {
            createFolders(file.getParent());
            ByteArrayInputStream contents = new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8));
            // The write is forced even if the workspace is out of sync with the disk, and no local
            // history is kept.
            if (file.exists()) {
                file.setContents(contents, true, false, null);
            } else {
                file.create(contents, true, null);
            }
            // Old Java markers are removed before the new errors are added, so a fixed script
            // shows no stale errors.
            file.deleteMarkers(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, false, IResource.DEPTH_ZERO);

            IFolder classFolder = container.getFolder(new Path(CLASS_FOLDER));
            createFolders(classFolder);
            File classDirectory = classFolder.getLocation().toFile();
            // Stale class files are deleted before compiling. If the new source fails, the bound
            // class is then missing, and evaluate reports it rather than running old code.
            deleteClassFiles(new File(classDirectory, javaPackage.replace('.', File.separatorChar)), className);
            // Each error becomes a marker; its line refers to the generated file, so it is shifted
            // from the script body by the lines written above the body.
            for (Diagnostic<? extends JavaFileObject> error : compileJava(file.getLocation().toFile(), classDirectory)) {
                Map<String, Object> attributes = new HashMap<String, Object>();
                attributes.put(IMarker.MESSAGE, error.getMessage(null));
                attributes.put(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
                if (error.getLineNumber() > 0) {
                    attributes.put(IMarker.LINE_NUMBER, (int) error.getLineNumber());
                }
                file.createMarker(IJavaModelMarker.JAVA_MODEL_PROBLEM_MARKER, attributes);
            }
            // The refresh lets the workspace see the class files the compiler wrote straight to
            // disk.
            classFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (CoreException e) {
            throw new CompileException(e);
        }
        // Reached even when there were compile errors, but not when compileJava or a workspace
        // call throws.
        action.setCompiledClassName(javaPackage + '.' + className);
        return file;
    }

    /**
     * @return the Java errors of the source file, compiled into the class folder
     */
    private List<Diagnostic<? extends JavaFileObject>> compileJava(File sourceFile, File classDirectory)
            throws CompileException {
        JavaCompiler compiler;
        try {
            // The compiler is looked up by class name, so it must be visible to the class loader
            // of this class at run time.
            compiler = (JavaCompiler) Class.forName(ECLIPSE_COMPILER).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new CompileException(e);
        }
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        // The class path is the running JVM's. "-proc:none" turns off annotation processing, and
        // "-nowarn" leaves only errors to report.
        List<String> options = Arrays.asList("-classpath", System.getProperty("java.class.path"), //$NON-NLS-1$ //$NON-NLS-2$
                "-d", classDirectory.getAbsolutePath(), //$NON-NLS-1$
                "--release", JAVA_RELEASE, "-encoding", StandardCharsets.UTF_8.name(), //$NON-NLS-1$ //$NON-NLS-2$
                "-proc:none", "-nowarn"); //$NON-NLS-1$ //$NON-NLS-2$
        // Text the compiler prints goes to this writer instead of System.err, which javax.tools
        // would use for a null writer.
        StringWriter output = new StringWriter();
        try (StandardJavaFileManager fileManager = compiler.getStandardFileManager(diagnostics, null,
                StandardCharsets.UTF_8)) {
            // The value of call() is not used; errors are read from the collected diagnostics
            // instead.
            compiler.getTask(new PrintWriter(output), fileManager, diagnostics, options, null,
                    fileManager.getJavaFileObjects(sourceFile)).call();
        } catch (IOException | RuntimeException e) {
            throw new CompileException(e);
        }
        List<Diagnostic<? extends JavaFileObject>> errors = new ArrayList<Diagnostic<? extends JavaFileObject>>();
        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics()) {
            // Warnings and notes are dropped; only errors become markers.
            if (diagnostic.getKind() == Diagnostic.Kind.ERROR) {
                errors.add(diagnostic);
            }
        }
        return errors;
    }

    /**
     * Deletes the class files of a class and of its nested classes, so that a source that no
     * longer compiles leaves no class behind.
     */
    private static void deleteClassFiles(File packageDirectory, String className) {
        // listFiles gives null when the package folder does not exist yet, for example at the
        // first compilation.
        File[] files = packageDirectory.listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                // Nested and anonymous classes are named like "C$1.class". Class names from
                // getClassName hold no '$', so this prefix cannot match another script's class.
                if (name.equals(className + ".class") || name.startsWith(className + '$')) { //$NON-NLS-1$
                    file.delete();
                }
            }
        }
    }

    private static void createFolders(IContainer container) throws CoreException {
        // Missing parents are created first; the recursion stops at the project or workspace root,
        // which are not folders.
        if ((container instanceof IFolder) && !container.exists()) {
            createFolders(container.getParent());
            ((IFolder) container).create(true, true, null);
        }
    }

    private static Map<String, Object> getMarkerAttributes(ResolveException problem) {
        Map<String, Object> attributes = new HashMap<String, Object>();
        // A null message is stored as "", a warning keeps warning severity, and a line number is
        // set only when positive.
        attributes.put(IMarker.MESSAGE, problem.getMessage() == null ? "" : problem.getMessage()); //$NON-NLS-1$
        attributes.put(IMarker.SEVERITY, problem.isWarning() ? IMarker.SEVERITY_WARNING : IMarker.SEVERITY_ERROR);
        if (problem.getLineNumber() > 0) {
            attributes.put(IMarker.LINE_NUMBER, problem.getLineNumber());
        }
        return attributes;
    }

    /**
     * Builds the signature of the action if it changed, since the class name counts its
     * parameters.
     */
    private static void buildSignature(Action action) throws CompileException {
        try {
            action.compileSignature();
        } catch (ClassNotFoundException e) {
            throw new CompileException(e);
        }
    }

    /**
     * Uses the same package and class naming as compile, so an installed bundle's class is found
     * under the name it got in the workspace.
     */
    private String getQualifiedClassName(Action action, String packageName, String metaObjectQualifiedName) {
        return getJavaPackageName(packageName, true) + '.' + getClassName(action, metaObjectQualifiedName);
    }

    /**
     * The class of a script is named after its metaobject and its name, then a hash of the
     * metaobject, the name and the number of parameters, since scripts of one name differ by
     * their number of parameters: "ecore::EClass" and "upper" with one parameter give
     * ecore__EClass__upper_ followed by the hash in hexadecimal.
     */
    private static String getClassName(Action action, String metaObjectQualifiedName) {
        // Only non-system parameters are counted, so a change in the system parameters does not
        // rename the class.
        int parameterCount = 0;
        for (ActionParameter parameter : action.getParameters()) {
            if (!parameter.isSystem()) {
                parameterCount++;
            }
        }
        // For "ecore::EClass", "upper" and one parameter this is "ecore::EClass/upper/1"; scripts
        // of one name and metaobject but a different parameter count get different hashes.
        String signature = metaObjectQualifiedName + '/' + action.getName() + '/' + parameterCount;
        return toIdentifier(metaObjectQualifiedName) + "__" + toIdentifier(action.getName()) + '_' //$NON-NLS-1$
                + Integer.toHexString(signature.hashCode());
    }

    /**
     * Replaces what a Java identifier cannot hold by '_' ('$' included).
     */
    private static String toIdentifier(String name) {
        // The extra character leaves room for the '_' prefix.
        StringBuilder result = new StringBuilder(name.length() + 1);
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // '$' is replaced as well, even though Java allows it, which keeps nested-class file
            // matching unambiguous.
            result.append(Character.isJavaIdentifierPart(c) && (c != '$') ? c : '_');
        }
        // An empty name, a leading digit or a keyword gets a leading '_': "2nd" gives "_2nd" and
        // "class" gives "_class".
        if ((result.length() == 0) || !Character.isJavaIdentifierStart(result.charAt(0))
                || SourceVersion.isKeyword(result)) {
            result.insert(0, '_');
        }
        return result.toString();
    }

    /**
     * The class of an action:
     *
     * <pre>
     * package p;
     * import ...;
     * public class C extends Base implements CompiledAction {
     *     public Object evaluate(Object[] arguments) {
     *         return __run__((T0) arguments[0], ...);
     *     }
     *     private R __run__(T0 current, T1 context, T2 manager, ...) {
     *         body
     *     }
     * }
     * </pre>
     */
    private static String writeSource(Action action, String javaPackage, String className, String body) {
        List<ActionParameter> parameters = action.getParameters();
        String returnType = action.getReturnType();
        // "void", "Void", "java.lang.Void" and null all mean that __run__ returns nothing.
        boolean returnsNothing = (returnType == null) || returnType.equals(VOID)
                || returnType.equals(Void.class.getSimpleName()) || returnType.equals(Void.class.getName());
        String nl = System.lineSeparator();

        StringBuilder source = new StringBuilder();
        source.append("package ").append(javaPackage).append(';').append(nl).append(nl); //$NON-NLS-1$
        for (String clause : action.getImportSet().getClauses()) {
            source.append("import ").append(clause).append(';').append(nl); //$NON-NLS-1$
        }
        source.append(nl);
        source.append("/** The script \"").append(action.getName()).append("\", compiled. Written at each compilation. */") //$NON-NLS-1$ //$NON-NLS-2$
                .append(nl);
        source.append("@SuppressWarnings(\"all\")").append(nl); //$NON-NLS-1$
        source.append("public class ").append(className); //$NON-NLS-1$
        Class<?> baseClass = action.getImplementationBaseClass();
        // The base class is named by its canonical name, so nested base classes are written with
        // dots.
        if (baseClass != Object.class) {
            source.append(" extends ").append(baseClass.getCanonicalName()); //$NON-NLS-1$
        }
        // CompiledAction is written fully qualified, so it needs no import clause.
        source.append(" implements ").append(CompiledAction.class.getName()).append(" {").append(nl).append(nl); //$NON-NLS-1$ //$NON-NLS-2$

        source.append("    public java.lang.Object evaluate(java.lang.Object[] arguments) {").append(nl); //$NON-NLS-1$
        // For a method that returns nothing, __run__ is called as a statement and evaluate then
        // returns null.
        source.append(returnsNothing ? "        __run__(" : "        return __run__("); //$NON-NLS-1$ //$NON-NLS-2$
        for (int i = 0; i < parameters.size(); i++) {
            if (i > 0) {
                source.append(", "); //$NON-NLS-1$
            }
            // Arguments are cast by position, so the caller must pass them in parameter order; a
            // short array fails with ArrayIndexOutOfBoundsException, and a wrong type fails with
            // ClassCastException when evaluate runs.
            source.append('(').append(parameters.get(i).getJavaTypeName()).append(") arguments[").append(i).append(']'); //$NON-NLS-1$
        }
        source.append(");").append(nl); //$NON-NLS-1$
        if (returnsNothing) {
            source.append("        return null;").append(nl); //$NON-NLS-1$
        }
        source.append("    }").append(nl).append(nl); //$NON-NLS-1$

        source.append("    private ").append(returnsNothing ? VOID : returnType).append(" __run__("); //$NON-NLS-1$ //$NON-NLS-2$
        for (int i = 0; i < parameters.size(); i++) {
            if (i > 0) {
                source.append(", "); //$NON-NLS-1$
            }
            // Parameter names go into the source as given, without toIdentifier, so they must
            // already be valid Java names.
            source.append(parameters.get(i).getJavaTypeName()).append(' ').append(parameters.get(i).getName());
        }
        source.append(") {").append(nl); //$NON-NLS-1$
        // The body is inserted verbatim and unindented; an empty-file body is a single throw
        // statement.
        source.append(body).append(nl);
        source.append("    }").append(nl).append('}').append(nl); //$NON-NLS-1$
        return source.toString();
    }
}
