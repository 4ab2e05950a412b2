package scriptor.generic.kernel.internal;

import com.mia.common.Resolvable;
import com.mia.common.ResolveException;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.FileTemplate;
import scriptor.generic.kernel.FileTemplateCall;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.Scenario;
import scriptor.generic.kernel.Template;

/**
 * Implementation of a file template call
 *
 * @see FileTemplateCall
 */
class FileTemplateCallImpl extends MOFActionCallImpl implements FileTemplateCall {

    /**
     * Reference from a file template call to a file template, found by name among the
     * "FileTemplate" actions accessible from the call's metaobject.
     */
    static class FileScriptReference extends ScriptorActionReference {
        /**
         * Construct a reference with a specific supplier.
         */
        FileScriptReference(Project project,
                             FileTemplateCallImpl client,
                             Template supplier) {
            super(project, client, supplier);
        }

        /**
         * Construct a reference with a supplier that must be found according to the client
         */
        FileScriptReference(Project project, FileTemplateCallImpl client, String supplierName) {
            super(project, client, supplierName);
        }

        protected Resolvable findSupplier() {
            // A call with no metaobject has no supplier to find.
            if (getScriptorActionCall().getMetaObject() == null) {
                return null;
            }

            ManageableAction.Signature signature = new ManageableAction.Signature(getSupplierName());
            MOFAction action = getScriptorActionCall().getMetaObject()
                    .getAccessibleActionOfTypeNamed("FileTemplate", signature);

            if (canResolveWith(action)) {
                return action;
            } else {
                return null;
            }
        }

        /**
         * Accepts the current supplier again while it is still a file template. Otherwise it needs
         * a file template with the reference's name whose facade metaobject the call's metaobject
         * is kind of.
         */
        protected boolean canResolveWith(Resolvable supplier) {
            if (supplier == null) {
                return false;
            } else if (supplier.equals(getSupplier()) &&
                    ((Template)supplier).isFileTemplate()) {
                // re-resolve with the same
                // client and on the same supplier
                return true;
            } else if (supplier instanceof Template &&
                    getScriptorActionCall().getMetaObject() != null) {
                if (((Template)supplier).isFileTemplate() &&
                        getScriptorActionCall().getMetaObject()
                        .isKindOf(((MOFAction)supplier)
                                  .getMetaObjectFacade().getMetaObject()) &&
                        supplier.getName().equals(getSupplierName())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * A bound supplier is returned without a lookup. Otherwise the found supplier is returned
         * but not bound.
         */
        public Resolvable getOrFindSupplier() {
            if (getSupplier() != null) {
                return getSupplier();
            } else {
                return findSupplier();
            }
        }
    }


    FileTemplateCallImpl(Project project,
                          MetaObjectFacade metaObject,
                          ResolvableContainer caller,
                          String name) {
        super(project, metaObject, caller, name);
    }

    FileTemplateCallImpl(Project project,
                          MetaObjectFacade metaObject,
                          ResolvableContainer caller,
                          MOFAction calledAction) {
        super(project, metaObject, caller, calledAction);
    }

    /**
     * Creates a new reference for this call.
     */
    protected ScriptorActionReference createReference(Project project) {
        // The new reference starts with an empty supplier name.
        return new FileScriptReference(project, this, "");
    }

    /**
     * Returns the given container scenario
     */
    public Scenario getScenario() {
        // The container must be a Scenario, or the cast throws ClassCastException.
        return (Scenario)getContainer();
    }

    /**
     * Applicable type for a file template call is its metaobject.
     */
    public MetaObjectFacade getApplicableType() {
        return getMetaObject();
    }

    /**
     * As a file template is an action, the visibility is straight the filetemplate's.
     */
    public VisibilityKind getVisibility() {
        return ((FileTemplate)getCalledAction()).getVisibility();
    }

    /**
     * Nothing to do.
     */
    public void setApplicableType(MetaObjectFacade applicableType) {
    }

    /**
     * Nothing to do.
     */
    public void setVisibility(VisibilityKind visibility) {
    }

    /**
     * Sets the last resolve error.
     *
     * @param lastError the error to set
     */
    @Override
    public void setLastError(ResolveException lastError) {
        super.setLastError(lastError);
    }

    /**
     * Returns the called FileTemplate
     */
    public FileTemplate getCalledFileTemplate() {
        return (FileTemplate)getCalledAction();
    }

    /**
     * @see scriptor.generic.kernel.MOFActionCall#getCalledElement
     */
    @Override
    public FileTemplate getCalledElement() {
        return getCalledFileTemplate();
    }

    /**
     * Special. Overrides the default resolution behaviour in order to assign a new resolve exception if the return type of the service behind the
     * container scenario is not compatible with the current file template metaobject.
     */
    @Override
    public boolean resolve() {
        // The check runs only inside a scenario. A scenario without a service neither sets nor
        // clears the error.
        if (getContainer() instanceof Scenario) {
            boolean oldResolvable = isResolvable();
            boolean incompatible = false;

            try {
                // Resolvable is forced on during the check and restored in finally, even if the
                // check throws.
                setResolvable(true);

                Scenario scn = (Scenario)getContainer();
                if (scn != null && scn.getService() != null) {
                    // The call is incompatible when the service call has an error, or when the
                    // service's return metaobject is not accepted by containsCurrentOrSuperTypeOf
                    // on this call's metaobject.
                    if (scn.getServiceCall().hasError() ||
                            !(getApplicableType()).containsCurrentOrSuperTypeOf(scn.getService().getReturnMeta())) {
                        incompatible = true;
                        setLastError(new ResolveException(this, "Metaobject returned by" +
                                " service not compatible with metaobject of file template " + getName()));
                    } else {
                        setLastError(null);
                    }
                }
            } finally {
                setResolvable(oldResolvable);
            }

            // the incompatibility error is kept, the default resolution is skipped
            if (incompatible) {
                // Returning here skips super.resolve(), so the incompatibility error is not
                // overwritten.
                return true;
            }
        }

        return super.resolve();
    }
}
