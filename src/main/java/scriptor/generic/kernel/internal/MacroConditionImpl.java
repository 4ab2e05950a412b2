package scriptor.generic.kernel.internal;

import com.mia.itmf.lm.core.LmException;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroCondition;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.ScriptProperty;
import scriptor.generic.kernel.TypeKind;

/**
 * Default implementation class for Scriptor macro conditions.
 * 
 * @see MacroCondition
 * @extends MacroImpl
 */
class MacroConditionImpl extends MacroImpl implements MacroCondition {

    /**
     * Creates a new <tt>MacroConditionImpl</tt> object with the specified
     * <tt>declaration</tt> and <tt>source</tt>.
     * 
     * @param pkg
     *            Scriptor Package.
     * @param declaration
     *            Class instance declaration
     * @param source
     *            Class instance source code
     */
    MacroConditionImpl(PackageImpl pkg, IActionDeclaration declaration,
            String source) throws DuplicateNameException {
        // Uses the two-argument parent constructor, so the declared return type is never applied;
        // the signature set below decides it.
        super(pkg, declaration);
        setCode(new ActionCode(pkg.getDefaultImportSet(), this,
                declaration.getName(), source));
        // A condition always returns BOOLEAN, whatever return type the declaration carries.
        basicSetSignature(declaration.getName(), declaration.getParameters(),
                TypeKind.PrimitiveType.BOOLEAN);
    }

    /**
     * Copy access is checked first; a refusal becomes an unchecked SecurityException and nothing
     * is created. The copy is attached to this condition's owner, which must be a MOFAction.
     */
    @Override
    public MOFAction copy(scriptor.generic.kernel.Package aPackage, Category aCategory, String aName) {
        try {
			aPackage.getProject().getManager().getScriptor().getConnection().checkAccess("copy");
		} catch (LmException e) {
			throw new SecurityException(e.getMessage());
		}
        MacroCondition macro = aPackage.addPrecondition(
                new ManageableAction.Declaration(aCategory, aName,
                        getParameters(), getReturnType()), getSource(),
                        (MOFAction) getOwner());
        copyInto(macro);
        return macro;
    }

    @Override
    public String type() {
        return "MacroCondition";
    }

    /**
     * Returns <tt>false</tt>.
     * 
     * @return boolean Returns false
     */
    public boolean isBeginTag() {
        return false;
    }

    /**
     * Returns <tt>false</tt>.
     * 
     * @return boolean Returns false
     */
    public boolean isEndTag() {
        return false;
    }

    /**
     * Returns <tt>false</tt>.
     * 
     * @return boolean Returns false
     */
    public boolean isFilename() {
        return false;
    }

    /**
     * Returns <tt>false</tt>.
     * 
     * @return boolean Returns false
     */
    public boolean isPreAction() {
        return false;
    }

    /**
     * Returns <tt>false</tt>.
     * 
     * @return boolean Returns false
     */
    public boolean isPostAction() {
        return false;
    }

    /**
     * Returns <tt>false</tt>.
     * 
     * @return boolean Returns false
     */
    public boolean isPostWriteAction() {
        return false;
    }

    public boolean isPrecondition() {
        return true;
    }

    public String propertyType() {
        return ScriptProperty.PRECONDITION.getValue();
    }

    @Override
    void basicSetSignature(String name, Parameter[] parameters,
            TypeKind returnType) {
        unlockCalls();
        if (calledActions != null && calledActions.contains(this))
            setStatus(getStatus() & ~RESOLVED);
        setStatus(getStatus() | REMOVED);
        setStatus(getStatus() & 0xffffff);
        // Captured before the name, parameters and return type change, so actionRenamed receives
        // both the old and the new signature.
        Signature oldSignature = getSignature();
        this.name = name;
        setParameters(parameters);
        setReturnType(returnType);
        // All status bits are cleared before the rename and update notifications fire.
        setStatus(INVALID);
        actionRenamed(oldSignature, getSignature());
        actionUpdated();
    }

}
