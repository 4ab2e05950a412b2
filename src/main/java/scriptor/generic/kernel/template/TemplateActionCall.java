/*
 * Models one named action call inside a template expression, with its arguments as child template
 * elements and an optional following call that forms a dotted chain. Three recursive passes run
 * over this tree: signature registration, string-literal collection, and generation of Java source
 * text. Signature registration records this call, then calls nested in its arguments, then
 * delegated signatures found through the action's semantic roles, then each later link of the
 * chain, which is targeted at the link before it. Code generation emits one `__path_apply__`
 * expression over an array of call objects for a chain, and a `manager.action` invocation for a
 * lone call.
 */
package scriptor.generic.kernel.template;

import com.mia.openapi.Call;
import com.mia.openapi.CallN;
import com.mia.studio.kernel.compiler.CompileException;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import scriptor.generic.kernel.ManageableAction.Signature;
import scriptor.generic.kernel.internal.Semantic;
import scriptor.generic.kernel.internal.SemanticUtils;

public class TemplateActionCall extends TemplateElement {

    /**
     * Name of the action to call; during code generation it may be replaced by the template's
     * property action name.
     */
    private String actionName;

    /**
     * Argument elements in call order, possibly null; every element is cast to TemplateElement
     * wherever it is read.
     */
    private Collection<?> parameters;
    /**
     * Array copy of the arguments, taken once in the constructor, so that semantic role indexes
     * can address arguments by position.
     */
    private TemplateElement[] parametersArray;
    /**
     * Next link in a dotted chain such as a.b; null ends the chain.
     */
    private TemplateActionCall nextCall;

    /**
     * A null parameter collection is accepted and behaves as a call with no arguments.
     */
    public TemplateActionCall(String actionName,
            Collection<?> parameters) {
        super();
        this.actionName = actionName;
        this.parameters = parameters;
        // The array is filled from getParameters(), so a null collection gives an empty array, not
        // null.
        parametersArray = getParameters().toArray(
                new TemplateElement[0]);
    }

    /**
     * Arity comes from the argument count, so foo(a, b) gives the signature ("foo", 2).
     */
    public Signature getCallSignature() {
        return new Signature(
                getActionName(), getParameters().size());
    }

    /**
     * This call's signature is added before anything else, because it is also passed as the target
     * of the first chained call.
     */
    protected void registerCallSignatures(
            Collection callsSignature) {
        Signature signature = getCallSignature();
        callsSignature.add(signature);

        for (Iterator i = getParameters().iterator(); i
                .hasNext();) {
            TemplateElement element = (TemplateElement) i
                    .next();
            element.registerCallSignatures(callsSignature);
        }

        registerInternalCallSignatures(callsSignature);

        // Only the head of a chain goes through this method; later links use
        // registerNextCallSignatures so that each one records the link before it.
        if (getNextCall() != null) {
            getNextCall().registerNextCallSignatures(
                    signature, callsSignature);
        }
    }

    /**
     * Works like registerCallSignatures, but each link's signature is targeted at the previous
     * link, so a.b.c records b targeted at a and c targeted at b.
     */
    private void registerNextCallSignatures(
            Signature target, Collection callsSignature) {
        Signature signature = new Signature(
                getActionName(), getParameters().size());
        signature.setTarget(target);
        callsSignature.add(signature);

        for (Iterator i = getParameters().iterator(); i
                .hasNext();) {
            TemplateElement element = (TemplateElement) i
                    .next();
            element.registerCallSignatures(callsSignature);
        }

        registerInternalCallSignatures(callsSignature);

        if (getNextCall() != null) {
            getNextCall().registerNextCallSignatures(
                    signature, callsSignature);
        }

    }

    /**
     * Only string constants in the arguments and in the rest of the chain are collected; the
     * action name itself is never added.
     */
    @Override
    void addStringLiterals(Collection literals) {
        for (Iterator i = getParameters().iterator(); i
                .hasNext();) {
            TemplateElement element = (TemplateElement) i
                    .next();
            element.addStringLiterals(literals);
        }

        if (getNextCall() != null) {
            getNextCall().addStringLiterals(literals);
        }
    }

    /**
     * Adds delegated signatures for arguments that name other actions, as described by the first
     * semantic registered for this call. The lookup signature is built from the name and the
     * parameter collection itself, not from its size. With no semantic, nothing is added.
     */
    void registerInternalCallSignatures(
            Collection callsSignature) {
        List<Semantic> semantic = SemanticUtils.INSTANCE
                .getSemantic(new Signature(getActionName(),
                        getParameters()));
        if ((semantic == null) || semantic.isEmpty()) {
            return;
        }

        Semantic action = semantic.get(0);

        // Callable roles are walked in ascending index order, starting at 0, until the lookup
        // returns null.
        Semantic.CallableRole callable = action
                .findCallableRole(0);
        while (callable != null) {
            // The number of parameter roles of this callable becomes the arity of the delegated
            // signature built below.
            Semantic.ParamRole[] parameters = action
                    .findCallableParametersRoles(callable
                            .getIndex());
            String parameterTargetName = null;
            // A target index of -1 or less means the callable has no target argument.
            int parameterTargetIndex = callable
                    .getTargetIndex();
            if (parameterTargetIndex > -1) {
                // The role index addresses the argument array directly, so it must be smaller than
                // the number of arguments given.
                TemplateElement parameterTarget = parametersArray[parameterTargetIndex];
                // For a constant target, its first string literal is both the target name and a
                // delegated signature of its own, built from the name alone.
                if (parameterTarget instanceof TemplateConstant) {
                    List<String> literals = new ArrayList<String>();
                    parameterTarget
                            .addStringLiterals(literals);
                    if (!literals.isEmpty()) {
                        parameterTargetName = literals
                                .get(0);

                        Signature sig = new Signature(
                                parameterTargetName);
                        sig.setDelegated(true);
                        callsSignature.add(sig);
                    }
                } else if (parameterTarget instanceof TemplateActionCall) {
                    parameterTargetName = ((TemplateActionCall) parameterTarget)
                            .getActionName();
                }
            }

            // The argument at the callable's own index supplies the name of the delegated action.
            TemplateElement parameterName = parametersArray[callable
                    .getIndex()];
            // Only a string constant yields a signature. For example, argument "render" with two
            // parameter roles gives the delegated signature ("render", 2, null), targeted at the
            // target name when one was found.
            if (parameterName instanceof TemplateConstant) {
                List<String> literals = new ArrayList<String>();
                parameterName.addStringLiterals(literals);
                if (!literals.isEmpty()) {
                    String name = literals.get(0);
                    Signature sig = new Signature(name,
                            parameters.length, null);
                    if (parameterTargetName != null) {
                        sig.setTarget(new Signature(
                                parameterTargetName));
                    }
                    sig.setDelegated(true);
                    callsSignature.add(sig);
                }
            }

            // Searching from the current index plus one moves on to the next callable role and
            // ends the loop once none remain.
            callable = action
                    .findCallableRole(callable.getIndex() + 1);
        }
    }

    @Override
    public void appendCompilableBody(
            TemplateCompilationInfo script,
            StringBuffer buffer) throws CompileException {
        // A chain such as a(x).b becomes `__path_apply__(current, manager, new <Call>[] {new
        // <CallN>("a", new java.lang.Object[] {x}),new <Call>("b")}, null, "")`, with one array
        // entry per link in chain order.
        if (getNextCall() != null) {
            buffer.append(MessageFormat
                    .format("__path_apply__(current, manager, new {0}[] ",
                            Call.class.getName())); //$NON-NLS-1$
            buffer.append('{');
            buffer.append(getSimpleCallBody(script));
            for (TemplateActionCall next = getNextCall(); next != null; next = next
                    .getNextCall()) {
                buffer.append(',');
                buffer.append(next.getSimpleCallBody(script));
            }
            buffer.append("}, null, \"\")");
        } else {
            // A lone call is emitted as a direct manager.action invocation and not wrapped in a
            // path application.
            buffer.append(getSingleCallBody(script));
        }
    }

    /**
     * Builds a constructor expression for one chain link: a CallN holding an Object array of the
     * generated arguments when there are any, otherwise a plain Call holding only the name.
     */
    private StringBuffer getSimpleCallBody(
            TemplateCompilationInfo script)
                    throws CompileException {
        StringBuffer buffer = new StringBuffer();
        String name = getActionName();
        // A template property of the same name replaces the action name in the generated code.
        if (script.hasPropertyNamed(name)) {
            name = script.getPropertyActionName(name);
        }

        if (!getParameters().isEmpty()) {
            buffer.append("new "); //$NON-NLS-1$
            buffer.append(CallN.class.getName());
            buffer.append("(\""); //$NON-NLS-1$
            buffer.append(name);
            buffer.append("\", new java.lang.Object[] {"); //$NON-NLS-1$
            for (Iterator i = getParameters().iterator(); i
                    .hasNext();) {
                TemplateElement element = (TemplateElement) i
                        .next();
                element.appendCompilableBody(script, buffer);
                if (i.hasNext()) {
                    buffer.append(", "); //$NON-NLS-1$
                }
            }
            buffer.append("})"); //$NON-NLS-1$
        } else {
            buffer.append("new "); //$NON-NLS-1$
            buffer.append(Call.class.getName());
            buffer.append("(\""); //$NON-NLS-1$
            buffer.append(name);
            buffer.append("\")"); //$NON-NLS-1$
        }

        return buffer;
    }

    /**
     * Builds a direct invocation, for example manager.action(current, "foo") for foo, or
     * manager.action(current, new <CallN>("foo", new java.lang.Object[] { new Integer(1)})) for
     * foo(1).
     */
    private StringBuffer getSingleCallBody(
            TemplateCompilationInfo script)
                    throws CompileException {
        StringBuffer buffer = new StringBuffer();
        String name = getActionName();
        if (script.hasPropertyNamed(name)) {
            name = script.getPropertyActionName(name);
        }

        if (!getParameters().isEmpty()) {
            buffer.append(MessageFormat.format(
                    "manager.action(current, new {0}(\"{1}\", new java.lang.Object[] ", //$NON-NLS-1$
                    CallN.class.getName(), name));

            buffer.append("{"); //$NON-NLS-1$
            for (Iterator i = getParameters().iterator(); i
                    .hasNext();) {
                TemplateElement element = (TemplateElement) i
                        .next();
                element.appendCompilableBody(script, buffer);
                if (i.hasNext()) {
                    buffer.append(", "); //$NON-NLS-1$
                }
            }
            buffer.append("}))"); //$NON-NLS-1$
        } else {
            buffer.append(
                    MessageFormat.format("manager.action(current, \"{0}\")", //$NON-NLS-1$
                            name));
        }

        return buffer;
    }

    public String getActionName() {
        return actionName;
    }

    /**
     * A null collection becomes an empty list, so callers can iterate and call size() without a
     * null check.
     */
    public Collection<?> getParameters() {
        if (parameters != null) {
            return parameters;
        }
        return Collections.emptyList();
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Renders the readable form name(arg, arg).next, for example foo("x", args.p).bar; the
        // parentheses are left out when there are no arguments.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getActionName());
        if (!getParameters().isEmpty()) {
            buffer.append("("); //$NON-NLS-1$
            for (Iterator i = getParameters().iterator(); i
                    .hasNext();) {
                TemplateElement element = (TemplateElement) i
                        .next();
                buffer.append(element.toString());
                if (i.hasNext()) {
                    buffer.append(", "); //$NON-NLS-1$
                }
            }
            buffer.append(")"); //$NON-NLS-1$
        }
        if (getNextCall() != null) {
            buffer.append('.');
            buffer.append(getNextCall());
        }
        return buffer.toString();
    }

    /**
     * @return the nextCall
     */
    public TemplateActionCall getNextCall() {
        return nextCall;
    }

    /**
     * @param nextCall
     *            the nextCall to set
     */
    public void setNextCall(TemplateActionCall nextCall) {
        this.nextCall = nextCall;
    }

}
