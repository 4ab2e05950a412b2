package scriptor.generic.kernel.internal;

import com.mia.gen.util.MiaGenEcoreUtil;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.Scenario;

/**
 * @see Category
 */
class CategoryImpl extends RootEntity implements Category, CategoryInternal {
    /**
     * Actions are stored in this facade's registry, not in the category.
     */
    private MetaObjectFacadeImpl metaObject;
    private String name;
    private List listeners;

    /**
     * Goes through the duplicate check, so it throws DuplicateNameException if the facade already
     * has a category with this name. An empty name returns early and leaves the field null.
     */
    CategoryImpl(MetaObjectFacadeImpl metaObject, String name) {
        super();
        this.metaObject = metaObject;
        setName(name);
    }

    /**
     * Attach the given action to the action list
     */
    private void registerAction(ManageableAction.Signature signature, MOFAction action) {
        metaObject.registerAction(signature, action);
    }

    /**
     * @see CategoryInternal
     */
    public void unregisterAction(ManageableAction.Signature signature, MOFAction action) {
        metaObject.unregisterAction(signature, action);
    }

    /**
     * @see CategoryInternal
     */
    public void actionRemoved(MOFAction action) {
        unregisterAction(action.getSignature(), action);
    }

    /**
     * @see CategoryInternal
     */
    public void actionRenamed(MOFAction action,
                              ManageableAction.Signature oldSignature, ManageableAction.Signature newSignature) {
        // The action is unregistered under the old signature before it is registered under the new
        // one.
        unregisterAction(oldSignature, action);
        registerAction(newSignature, action);
    }

    /**
     * @see CategoryInternal
     */
    public void attachAction(MOFAction action) {
        // Attaching the same action again does nothing. Another action with the same signature
        // from the same facade is refused. One from a different facade is attached.
        MOFAction possibleAction = getAction(action.getSignature());
        if (possibleAction != null) {
            if (action.equals(possibleAction)) {
                return;
            } else if (possibleAction.getMetaObjectFacade().equals(action.getMetaObjectFacade())) {
                throw new IllegalArgumentException("An action " + action +
                        " is already attached to " + getName() + " for MetaObject " +
                        MiaGenEcoreUtil.getQualifiedName(
                                action.getMetaObjectFacade().getMetaObject(),
                                action.getMMScriptsManager().getProject()));
            }
        }
        attachActionBody(action);
    }

    /**
     * Attach the action and calls the actionUpdated on it.
     */
    private void attachActionBody(MOFAction action) {
        // the action has an old category
        if (action.getCategory() != null) {
            ((CategoryInternal)action.getCategory()).unregisterAction(action.getSignature(), action);
            ((AbstractMOFAction)action).basicSetCategory(null);
            // After leaving the old category, calls to the action are re-resolved before it is
            // registered here.
            action.resolveCallsOnChange();
        }

        registerAction(action.getSignature(), action);
        ((AbstractMOFAction)action).basicSetCategory(this);
        // Runs only after registration and the category link are both in place.
        action.actionUpdated();
    }

    /**
     * @see Category
     */
    public MOFAction getAction(ManageableAction.Signature signature) {
        return metaObject.getAction(this, signature);
    }

    public Collection<MOFAction> getActions() {
        return metaObject.getActions(this);
    }

    public Collection<Scenario> getScenarios() {
        return metaObject.getScenarios(this);
    }

    public Collection<PackageElement> getPackageElements() {
        // Scenarios come before actions; a new list is built on each call.
        Collection<PackageElement> packageElements = new ArrayList();
        packageElements.addAll(getScenarios());
        packageElements.addAll(getActions());
        return packageElements;
    }

    public Collection<MOFAction> getActions(String name) {
        return metaObject.getActions(this, name);
    }


    public Collection<MOFAction> getActions(ManageableAction.Signature signature) {
        return metaObject.getActions(this, signature);
    }

    /**
     * @see Category
     */
    public Collection<MOFAction> getActionsOfType(String type) {
        return metaObject.getActionsOfType(this, type);
    }

    /**
     * @see Category
     */
    public MetaObjectFacade getMetaObject() {
        return metaObject;
    }

    /**
     * Tests if an instance of this item with the same name already exist at this context(like in a package or a MetaObject)
     *
     * @param name Name of the instance to test
     * @return true if an instance of this item  kind with the same name already exist
     */
    protected boolean isNameAlreadyExist(String name) {
        // Checked against every category of the facade; setName and rename return early for the
        // current name before reaching this check.
        if (getMetaObject().getCategory(name) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * its not a system element
     */
    public boolean isSystem() {
        return false;
    }

    /**
     * @see Category
     */
    public void remove() {
        if (!isRemoved()) {

            // Actions are removed before the category itself. Clearing metaObject last marks the
            // category removed, so a second call does nothing.
            metaObject.removeActions(this);
            metaObject.removed(this);
            metaObject = null;
        }
    }

    public String getKind() {
        return "Category";
    }

    public String getKinds() {
        return "Categories";
    }

    public String getQualifiedName() {
        return getName();
    }

    /**
     * nop
     */
    public void cut() {
    }

    /**
     * Actions that are properties are not counted.
     */
    public int getContainedElementsCount() {
        int number = 0;
        for (MOFAction current : getActions()) {
            if (!current.isProperty()) {
                number++;
            }
        }
        return number;
    }

    public boolean isDocumentable() {
        return false;
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        // The list is created on the first listener.
        if (listeners == null) {
            listeners = new ArrayList(1);
        }
        getListeners().add(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        if (getListeners() != null) {
            getListeners().remove(l);
        }
    }

    private List getListeners() {
        return listeners;
    }

    private final void firePropertyChanged(String propertyName,
                                           boolean resolvableProperty,
                                           Object oldValue,
                                           Object newValue) {
        PropertyChangeEvent ev;
        ev = new PropertyChangeEvent(this, propertyName, oldValue, newValue);

        if (getListeners() != null) {
            // Listeners are called in the order they were added.
            synchronized (getListeners()) {
                for (Iterator i = getListeners().iterator(); i.hasNext();) {
                    ((PropertyChangeListener)i.next()).propertyChange(ev);
                }
            }
        }
    }

    /**
     * @see scriptor.generic.kernel.Category
     */
    public String getName() {
        // An unset name is reported as an empty string.
        if (name != null) {
            return name;
        } else {
            return "";
        }
    }

    /**
     * Sets the name. The rename is refused if an element with the same name already exist.
     *
     * @param name The new name.
     * @exception DuplicateNameException If the name passed as argument already exist.
     */
    public void setName(String name) throws DuplicateNameException {
        // Unlike rename, this does not update the facade's registration.
        String oldValue = getName();

        if (oldValue.equals(name)) {
            return;
        }
        if (isNameAlreadyExist(name)) {
            throw new DuplicateNameException(name); // veto
        }
        this.name = name;

        // fire property change event
        firePropertyChanged("name", false, oldValue, name);
    }

    /**
     * Effectively rename the item. The rename arg is refused if an element with the same name already exist.
     *
     * @param name The new name.
     * @exception DuplicateNameException If an element with the same name already exist
     */
    public void rename(String name) throws DuplicateNameException {
        String oldValue = getName();

        if (oldValue.equals(name)) {
            return;
        }

        if (isNameAlreadyExist(name)) {
            throw new DuplicateNameException(name); // veto
        }

        // remove previous informations about container
        metaObject.removed(this);
        // The facade drops the old entry first and is told of the rename only after the field
        // holds the new name.
        this.name = name;
        metaObject.categoryRenamed(this);
        firePropertyChanged("name", false, oldValue, name);
    }

    /**
     * @see Category
     */
    public boolean isRemoved() {
        // A category counts as removed once its facade link is cleared.
        if (metaObject == null) {
            return true;
        }
        return false;
    }

    /**
     * @see PackageElement
     */
    public boolean isModified() {
        return false;
    }

    /**
     * @see PackageElement
     */
    public Collection<PackageElement> getPackageElements(List<scriptor.generic.kernel.Package> packages) {
        // Keeps elements whose package is in the list; an empty list gives an empty result.
        List<PackageElement> filtered = new ArrayList();
        for (PackageElement pke : getPackageElements()) {
            if (packages.contains(pke.getPackage())) {
                filtered.add(pke);
            }
        }
        return filtered;
    }
}
