/*
 * Macro service whose signature always returns a generic object, with the type of the returned
 * objects held separately in returnMeta. The constructor stores that meta object only when given
 * one, copy refuses to run without it, and isDependentOn counts it as a dependency. Changing it
 * notifies listeners under the returnType property.
 */
package scriptor.generic.kernel.internal;

import com.mia.itmf.lm.core.LmException;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.IActionDeclaration;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.TypeKind;

/**
 * Default implementation class for Scriptor macro services.
 * 
 * @see MacroService
 * @extends MacroImpl
 */
class MacroServiceImpl extends MacroImpl implements MacroService {

	/**
	 * Returns "Service"
	 */
	@Override
	public String getKind() {
		return "Service";
	}

	/**
	 * Returns "Services"
	 */
	@Override
	public String getKinds() {
		return "Services";
	}

	/**
	 * Creates a new <tt>MacroServiceImpl</tt> object with
	 * the specified <tt>declaration</tt>.
	 * 
	 * @param pkg Scriptor Package.
	 * 
	 * @param declaration Class instance declaration
	 *
	 * @param returnMeta meta object of the returned objects; not set when null
	 */
    MacroServiceImpl(PackageImpl pkg, IActionDeclaration declaration, String source, MetaObjectFacade returnMeta) throws DuplicateNameException {
		super(pkg,declaration);
        setCode(new ActionCode(pkg.getDefaultImportSet(), this, declaration.getName(), source));
        if (returnMeta!=null) 
        	setReturnMeta(returnMeta);
        // Whatever return type the declaration carries is replaced by the object type here, so the
        // result type lives only in returnMeta.
        basicSetSignature(declaration.getName(), declaration.getParameters(), TypeKind.ObjectType.OBJECT);
    }
    
    @Override
    public MOFAction copy(scriptor.generic.kernel.Package aPackage,Category aCategory, String name) {
        try {
			aPackage.getProject().getManager().getScriptor().getConnection().checkAccess("copy");
		} catch (LmException e) {
			throw new SecurityException(e.getMessage());
		}
    	MetaObjectFacade returnMeta = getReturnMeta();
    	// A null returnMeta, as left by construction without one, stops the copy before anything
    	// is added to the target package.
    	if (returnMeta==null)
    		throw new RuntimeException("The return objects type of "+getKind()+" "+getName()+" is no longer available");
        MacroService service = aPackage.addService(
        		new ManageableAction.Declaration(aCategory, name, getParameters(), getReturnType()), 
        		getSource(),returnMeta);
        copyInto(service);
        return service;
    }

    @Override
    public boolean isDependentOn(MetaObjectFacade metaObject) {
        // Dependent when the base class says so or when returnMeta is the very same instance as
        // metaObject; identity, not equals, is compared.
        if (!super.isDependentOn(metaObject) && getReturnMeta() != metaObject) return false;
        return true;
    }

	public MetaObjectFacade getReturnMeta() {
		return returnMeta;
	}

	public void setReturnMeta(MetaObjectFacade returnMeta) {
		MetaObjectFacade oldValue = getReturnMeta();
		// Returns early only when a non-null old value equals the new one; from a null old value,
		// even setting null fires an event.
		if (oldValue!=null && oldValue.equals(returnMeta)) return;
		this.returnMeta = returnMeta;
		firePropertyChanged("returnType", false, oldValue, returnMeta);
		updateModificationDate();
	}

    /**
     * Returns the object type of the current MOFAction.
     * @return "MacroService"
     */
    @Override
    public String type() {
        return "MacroService";
    }
    
    private MetaObjectFacade returnMeta;

	@Override
	public boolean isRegistrable() {
		return false;
	}
	
	@Override
	public void remove() {
		// Listeners see the lastError change, with this action as the old value, before the base
		// removal runs.
		firePropertyChanged("lastError", false, this, null);
		super.remove();
	}

}
