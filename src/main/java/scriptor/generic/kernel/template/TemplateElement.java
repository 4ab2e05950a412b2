package scriptor.generic.kernel.template;

import com.mia.studio.kernel.compiler.CompileException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import scriptor.generic.kernel.Template;

/**
 * A node of a parsed template expression. It emits Java source and reports the call signatures and
 * string literals it contains.
 */
public abstract class TemplateElement {

    /**
     * Return template or expression compilable body.
     * 
     * @return a compilable expression or block content
     * @throws CompileException
     */
    public final String getCompilableBody(Template script)
            throws CompileException {
        // 4096 is only the starting capacity; the buffer grows as needed.
        StringBuffer buffer = new StringBuffer(4096);
        appendCompilableBody(script, buffer);
        return buffer.toString();
    }

    /**
     * Append template or expression compilable body to the buffer.
     * 
     * @throws CompileException
     */
    public abstract void appendCompilableBody(
            TemplateCompilationInfo script,
            StringBuffer buffer) throws CompileException;

    /**
     * Register all children call signatures, all functions, commands,
     * conditions in template.
     */
    protected abstract void registerCallSignatures(
            Collection callsSignature);

    /**
     * Returns functions, commands, conditions declared in template
     * expression.
     */
    public Collection getCallSignatures() {
        // A new list on every call. Duplicates are kept, since signatures are appended as met.
        List l = new ArrayList();
        registerCallSignatures(l);
        return l;
    }

    public final Collection getStringLiterals() {
        List l = new ArrayList();
        addStringLiterals(l);
        return l;
    }

    /**
     * Register all string literals in template.
     */
    abstract void addStringLiterals(Collection strings);

}
