/*
 * Refers to a named template parameter. It renders as args.name for display and as the bare name
 * in generated code, but only after the compilation info confirms that the parameter is declared.
 */
package scriptor.generic.kernel.template;

import com.mia.studio.kernel.compiler.CompileException;

import java.util.Collection;

public class TemplateParameter extends TemplateElement {

    /**
     * Prefix used in the display form of parameter references.
     */
    public static final String KEYWORD_PARAMETER = "args"; //$NON-NLS-1$

    private String name;

    public TemplateParameter(String name) {
        super();
        this.name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * A parameter reference holds no calls and no literals, so both collection passes add nothing.
     */
    @Override
    protected void registerCallSignatures(
            Collection parameters) {
    }

    @Override
    void addStringLiterals(Collection literals) {
    }

    /**
     * {@inheritDoc}
     * 
     * @see scriptor.generic.kernel.template.TemplateElement#appendCompilableBody(scriptor.generic.kernel.template.TemplateCompilationInfo,
     *      java.lang.StringBuffer)
     */
    @Override
    public void appendCompilableBody(
            TemplateCompilationInfo script,
            StringBuffer buffer) throws CompileException {
        // An undeclared name fails compilation; for example args.size with no size parameter
        // throws Undefined parameter "size".
        if (!script.hasParameterNamed(getName())) {
            throw new CompileException(
                    new StringBuilder("Undefined parameter \"") //$NON-NLS-1$
                            .append(getName()).append("\"") //$NON-NLS-1$
                            .toString());
        }
        buffer.append(getName());
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return new StringBuilder(KEYWORD_PARAMETER).append(".") //$NON-NLS-1$
                .append(getName()).toString();
    }

}
