package com.mia.studio.kernel.compiler;

import com.mia.common.ISourceProblem;
import com.mia.common.ResolveException;
import com.mia.core.compiler.EvaluationStackTrace;

import java.util.List;
import java.util.SortedSet;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Turns scripts into Java classes of their generator, compiles and loads them, and writes the
 * problem markers of scripts.
 * <p>
 * The class of a script is written to <code>miaStudio/src</code> of the generator's workspace
 * project (the action container) and compiled to <code>miaStudio/bin</code> of that project. A
 * generator that is not a workspace project is an installed bundle holding its compiled classes.
 */
public interface IActionCompiler {

    /** The compiler. */
    IActionCompiler INSTANCE = new ActionCompiler();

    /** Marker type of the problems of scripts. */
    String PROBLEM_MARKER = "com.mia.studio.kernel.problem"; //$NON-NLS-1$

    /** Marker type of the resolution problems of scripts. */
    String RESOLUTION_PROBLEM_MARKER = "com.mia.studio.kernel.resolution_problem"; //$NON-NLS-1$

    /** Attribute of a resolution problem marker: the time of the resolution that made it. */
    String RESOLUTION_PROBLEM_CREATION_TIME = "com.mia.studio.kernel.resolution_problem.creationTime"; //$NON-NLS-1$

    /**
     * @param importClauses
     *            clauses such as "java.util.*"
     * @return the imports of compiled scripts
     */
    ImportSet newImport(SortedSet<String> importClauses);

    /**
     * @param packageName
     *            the name of a package of scripts
     * @param unique
     *            true to add a segment derived from the whole name, so that two names giving
     *            the same identifiers still give two Java packages
     * @return the Java package of the compiled scripts of that package
     */
    String getJavaPackageName(String packageName, boolean unique);

    /**
     * @return the Java source file of the action in the container (which may not exist yet)
     * @throws CompileException
     *             if the signature of the action cannot be built
     */
    IFile computeActionFile(Action action, String packageName, String metaObjectQualifiedName,
            IContainer container) throws CompileException;

    /**
     * Writes the Java class of the action into the container and compiles it. Java errors become
     * Java problem markers (org.eclipse.jdt.core.problem) of the Java source file, read back by
     * {@link #hasCompilationError(IFile)} and {@link #getSourceProblems(IFile)}.
     *
     * @return the Java source file
     * @throws CompileException
     *             if the body cannot be turned into Java or the file cannot be written
     */
    IFile compileAction(Action action, String packageName, String metaObjectQualifiedName,
            IContainer container) throws CompileException;

    /**
     * Binds the action to its compiled class. For a generator that is a workspace project, the
     * class is written and compiled first.
     *
     * @param emptyFile
     *            true to compile the method without the action's body (it then throws
     *            UnsupportedOperationException)
     */
    void createCompiledAction(Action action, String packageName, String metaObjectQualifiedName,
            String bundleSymbolicName, boolean emptyFile) throws CompileException;

    /**
     * @return true if the Java source file of the action has Java errors; false when there is no
     *         container (an installed generator)
     */
    boolean hasCompilationError(Action action, String packageName, String metaObjectQualifiedName,
            IContainer container) throws CompileException;

    /**
     * @return true if the Java source file has Java errors
     */
    boolean hasCompilationError(IFile file);

    /**
     * @return the Java errors of the Java source file, as {@link CompileException}s, by line
     */
    List<ISourceProblem> getSourceProblems(IFile file);

    /**
     * Marks the resource with a {@link #PROBLEM_MARKER}.
     */
    void createProblemMarker(IResource resource, ResolveException problem) throws CoreException;

    /**
     * Marks the resource with a {@link #RESOLUTION_PROBLEM_MARKER} made at the given time.
     */
    void createResolutionProblemMarker(IResource resource, ResolveException problem, long triggerTime)
            throws CoreException;

    /**
     * @return the loader of the compiled scripts of the generator
     * @throws CompileException
     *             if there is no workspace project nor installed bundle of that name
     */
    IActionLoader getActionLoader(String bundleSymbolicName) throws CompileException;

    /**
     * @return the stack trace of an error thrown by a compiled script
     */
    EvaluationStackTrace createStackTrace(Throwable cause);
}
