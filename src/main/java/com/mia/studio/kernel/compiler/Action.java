package com.mia.studio.kernel.compiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Java side of one script: the signature of its method (parameters and return type), its
 * body, its imports and its properties (named sub-actions). {@link IActionCompiler} turns it into
 * a class implementing {@link CompiledAction}; {@link #evaluate(Object[], IActionLoader)} runs that
 * class.
 */
public class Action {

    private final ImportSet importSet;

    private final String className;

    private String body;

    private final List<ActionParameter> parameters = new ArrayList<ActionParameter>();

    private String returnType = Object.class.getName();

    private final Map<String, Action> properties = new LinkedHashMap<String, Action>();

    private Action owner;

    /** Set by the compiler when it binds this action to its class. */
    private String compiledClassName;

    /**
     * @param importSet
     *            the imports of the compiled class
     * @param className
     *            the name of the action
     * @param body
     *            the source of the action
     */
    public Action(ImportSet importSet, String className, String body) {
        this.importSet = importSet;
        this.className = className;
        this.body = body;
    }

    /**
     * @return the name of the action
     */
    public String getName() {
        return className;
    }

    public ImportSet getImportSet() {
        return importSet;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * @return the Java statements of the method of the compiled class; the body itself here
     * @throws CompileException
     *             if the body cannot be turned into Java
     */
    public String getCompilableBody() throws CompileException {
        return getBody();
    }

    public void removeAllParameters() {
        parameters.clear();
    }

    public void addParameter(ActionParameter parameter) {
        parameters.add(parameter);
    }

    /**
     * @return the parameter of that name, or null
     */
    public ActionParameter getParameter(String name) {
        for (ActionParameter parameter : parameters) {
            if (parameter.getName().equals(name)) {
                return parameter;
            }
        }
        return null;
    }

    /**
     * @return the parameters in order, system parameters first
     */
    public List<ActionParameter> getParameters() {
        return Collections.unmodifiableList(parameters);
    }

    /**
     * @param javaTypeName
     *            the Java type the method returns ("Void" for none)
     */
    public void setReturnType(String javaTypeName) {
        this.returnType = javaTypeName;
    }

    public String getReturnType() {
        return returnType;
    }

    /**
     * Binds the given action as the property of that name; it replaces the previous one.
     */
    public void setProperty(String name, Action action) {
        removeProperty(name);
        action.owner = this;
        properties.put(name, action);
    }

    /**
     * @return the property of that name, or null
     */
    public Action getProperty(String name) {
        return properties.get(name);
    }

    /**
     * @return a copy of the names of the properties, so callers may change the properties while
     *         going through it
     */
    public Collection<String> getPropertyNames() {
        return new ArrayList<String>(properties.keySet());
    }

    public void removeProperty(String name) {
        Action removed = properties.remove(name);
        if (removed != null) {
            removed.owner = null;
        }
    }

    /**
     * @return true if this action is the property of another one
     */
    public boolean isProperty() {
        return owner != null;
    }

    /**
     * @return the action holding this one as a property, or null
     */
    public Action getOwner() {
        return owner;
    }

    /**
     * @return the Java class name of the object the action applies to, or null if unknown
     */
    protected String getCurrentClassName() throws ClassNotFoundException {
        return null;
    }

    /**
     * Brings the parameters and the return type up to date before a compilation. Nothing to do
     * here: they are those set on this action.
     *
     * @throws ClassNotFoundException
     *             if a type of the signature is unknown
     */
    protected void compileSignature() throws ClassNotFoundException {
    }

    /**
     * Adds the parameters every script has. None here.
     */
    protected void addSystemParameters() throws ClassNotFoundException {
    }

    /**
     * Tells that the signature must be built again by the next {@link #compileSignature()}.
     */
    protected void signatureChanged() {
    }

    /**
     * @return the class the compiled class extends
     */
    public Class<?> getImplementationBaseClass() {
        return Object.class;
    }

    /**
     * Runs the compiled class of this action.
     *
     * @param arguments
     *            the object the action applies to, the context, the services manager, then the
     *            action's own parameters
     * @param loader
     *            the loader of the compiled classes of the generator
     * @return the result of the action
     */
    public Object evaluate(Object[] arguments, IActionLoader loader) {
        if (compiledClassName == null) {
            throw new IllegalStateException("The script " + getName() + " is not compiled."); //$NON-NLS-1$ //$NON-NLS-2$
        }
        CompiledAction compiled;
        try {
            compiled = (CompiledAction) loader.loadClass(compiledClassName).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("The compiled class of the script " + getName() + " is missing: " //$NON-NLS-1$ //$NON-NLS-2$
                    + compiledClassName, e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The compiled class " + compiledClassName + " cannot be created.", e); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return compiled.evaluate(arguments);
    }

    /**
     * Same as {@link #evaluate(Object[], IActionLoader)} with the arguments in a list.
     */
    public Object evaluate(List<Object> arguments, IActionLoader loader) {
        return evaluate(arguments.toArray(), loader);
    }

    void setCompiledClassName(String compiledClassName) {
        this.compiledClassName = compiledClassName;
    }
}
