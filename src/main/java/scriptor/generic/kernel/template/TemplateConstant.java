/*
 * Wraps a literal template value that holds no calls. It supplies string literals to the signature
 * pass and renders itself either as Java source or as display text.
 */
package scriptor.generic.kernel.template;

import java.util.Collection;

public class TemplateConstant extends TemplateElement {

    /**
     * Shared instances for the boolean and null literals.
     */
    public static final TemplateConstant TRUE = new TemplateConstant(
            Boolean.TRUE);
    public static final TemplateConstant FALSE = new TemplateConstant(
            Boolean.FALSE);
    public static final TemplateConstant NULL = new TemplateConstant(
            null);

    private Object value;

    public TemplateConstant(Object value) {
        super();
        this.value = value;
    }

    /**
     * A constant contains no calls, so it adds no signatures.
     */
    @Override
    protected void registerCallSignatures(
            Collection parameters) {
    }

    @Override
    void addStringLiterals(Collection literals) {
        // Only String values count as literals; action calls read the first of them to resolve
        // delegated action and target names.
        if (value instanceof String) {
            literals.add(value);
        }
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
            StringBuffer buffer) {
        // Emits a Java expression for the value: an Integer 3 becomes " new Integer(3)", 'c'
        // becomes new Character('c'), and any type not listed is written with its toString().
        if (value == null) {
            buffer.append("null"); //$NON-NLS-1$
        } else if (value instanceof String) {
            buffer.append("\"" + value + "\""); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (value instanceof Boolean) {
            buffer.append(" new Boolean(" + value + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (value instanceof Integer) {
            buffer.append(" new Integer(" + value + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (value instanceof Float) {
            buffer.append("new Float(" + value + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (value instanceof Character) {
            buffer.append("new Character('" + value + "')"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            buffer.append(value.toString());
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Display form: characters are shown in single quotes, strings in double quotes, and null
        // as null.
        if (value == null) {
            return "null"; //$NON-NLS-1$
        }
        if (value instanceof Character) {
            return new StringBuilder("'").append(value) //$NON-NLS-1$
                    .append("'").toString(); //$NON-NLS-1$
        }
        if (value instanceof String) {
            return new StringBuilder("\"").append(value) //$NON-NLS-1$
                    .append("\"").toString(); //$NON-NLS-1$
        }
        return value.toString();

    }

}
