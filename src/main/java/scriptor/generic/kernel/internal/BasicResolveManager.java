/*
 * Tracks, for each client object, the set of resolvable references it holds, and drives the
 * resolution of objects and references as the model changes. Callers register objects with add and
 * references with addReference. Property-change events arrive through propertyChanged and are
 * forwarded to registered listeners. For generation steps and macro services, these events also
 * re-bind the references that point at them or wait for them. While canCheckAccess is false,
 * resolve requests are queued in objectsToResolve and replayed when it is switched back on.
 */
package scriptor.generic.kernel.internal;

import com.mia.common.Resolvable;
import com.mia.common.ResolvableReference;
import com.mia.common.ResolveManager;
import com.mia.core.util.Filter;
import com.mia.core.util.FilteredIterator;
import com.mia.core.util.Iterators;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import scriptor.generic.kernel.GenerationStep;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.ManageableAction;
import scriptor.generic.kernel.Project;
import scriptor.generic.kernel.Scenario;

/**
 * Base Implementation of <code>ResolveManager</code>.
 */
public class BasicResolveManager implements ResolveManager {

    /**
     * Empty manager
     */
    public static final ResolveManager EMPTY_MANAGER = new ResolveManager() {

        // Null-object manager: every mutator ignores its input and every query answers false or
        // empty. isEmpty answers true even after add or addReference.
        public boolean canCheckAccess() {
            return false;
        }

        public void setCanCheckAccess(boolean canCheckAccess) {
            // do nothing
        }

        public void addPropertyChangeListener(Resolvable source,
                                              PropertyChangeListener listener) {
            // do nothing
        }

        public void removePropertyChangeListener(Resolvable source,
                                                 PropertyChangeListener listener) {
            // do nothing
        }

        public void addPropertyChangeListener(String kind,
                                              PropertyChangeListener listener) {
            // do nothing
        }

        public void removePropertyChangeListener(String kind,
                                                 PropertyChangeListener listener) {
            // do nothing
        }

        public void add(Resolvable object) {
            // do nothing
        }

        public void addReference(ResolvableReference reference) {
            // do nothing
        }

        public void clear() {
            // do nothing
        }

        public boolean isEmpty() {
            return true;
        }

        public Iterator getReferencesFrom(Resolvable object) {
            return Iterators.EMPTY_ITERATOR;
        }

        public Iterator getReferencesTo(Resolvable object) {
            return Iterators.EMPTY_ITERATOR;
        }

        public void propertyChanged(PropertyChangeEvent ev,
                                    boolean isResolvableProperty) {
            // do nothing
        }

        public void remove(Resolvable object) {
            // do nothing
        }

        public void removeReferences(Resolvable object) {
            // do nothing
        }

        public void close() {
            // do nothing
        }

        public boolean isClosed() {
            return false;
        }
    };

    /**
     * Property names whose change on a supplier can make it match references by name or type;
     * consulted by isReferenceSupplierProperty.
     */
    private static final List REFERENCE_SUPPLIER_PROPERTIES = Arrays.asList(new Object[]{"name", "returnType"});

    private Project project;
    /**
     * Keys are client resolvables and values are HashSets of their references. The map is created
     * lazily by getDynamicalReferences(), so read it through that accessor.
     */
    private Map dynamicalReferences; // map of sets
    private RefPropertyChangeSupport changeSupport;

    private boolean canCheckAccess;

    /**
     * Snapshot of isEmpty() taken when delay mode is entered; it chooses which replay path
     * setCanCheckAccess uses on leaving delay mode.
     */
    private boolean wasEmpty;

    /**
     * Objects whose resolution was requested while canCheckAccess was false. Being a set, repeated
     * requests for one object resolve it only once on replay.
     */
    private Set objectsToResolve;

    /**
     * Starts with access checking on, so resolve calls act immediately until
     * setCanCheckAccess(false) is called.
     */
    public BasicResolveManager(Project project) {
        super();
        this.project = project;
        canCheckAccess = true;
        objectsToResolve = new HashSet();
        changeSupport = new RefPropertyChangeSupport();
    }

    protected RefPropertyChangeSupport getChangeSupport() {
        return changeSupport;
    }

    /**
     * @see ResolveManager#canCheckAccess
     */
    public boolean canCheckAccess() {
        return canCheckAccess;
    }

    /**
     * @see ResolveManager#setCanCheckAccess
     */
    public void setCanCheckAccess(boolean canCheckAccess) {
        if (this.canCheckAccess == canCheckAccess) {
            return;
        }

        // The flag is stored before the replay so that resolve(Resolvable) inside the loop
        // resolves directly. Otherwise it would add back into objectsToResolve while that set is
        // being iterated, failing with a ConcurrentModificationException.
        this.canCheckAccess = canCheckAccess;
        if (canCheckAccess()) {
            // When references existed on entering delay mode, each queued object is replayed
            // through resolve(Resolvable), which skips objects that are no longer resolvable or
            // are removed. Otherwise resolve(Set) is used, which checks only isResolvable.
            if (!wasEmpty) {
                for (Iterator i = objectsToResolve.iterator(); i.hasNext();) {
                    Resolvable object = (Resolvable)i.next();
                    resolve(object);
                }
            } else {
                resolve(objectsToResolve);
            }
            // Emptied after replay so a later off/on cycle does not resolve the same objects
            // again.
            objectsToResolve.clear();
        } else {
            // Switching off records whether any references are registered. If none are, a snapshot
            // of all current references is queued for replay.
            wasEmpty = isEmpty();
            if (wasEmpty) {
                objectsToResolve.addAll(getAllDynamicalReferences());
            }
        }
    }

    public void addPropertyChangeListener(Resolvable source, PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(source, listener);
    }

    public void removePropertyChangeListener(Resolvable source, PropertyChangeListener listener) {
        getChangeSupport().removePropertyChangeListener(source, listener);
    }

    public void addPropertyChangeListener(String kind, PropertyChangeListener listener) {
        getChangeSupport().addPropertyChangeListener(kind, listener);
    }

    public void removePropertyChangeListener(String kind, PropertyChangeListener listener) {
        getChangeSupport().removePropertyChangeListener(kind, listener);
    }

    /**
     * @see ResolveManager#add
     */
    public void add(Resolvable object) {
        // Marked resolvable first because resolve(Resolvable) ignores objects whose isResolvable
        // is false.
        object.setResolvable(true);

        resolve(object);

        // A new supplier may satisfy references that could not find one before. So every
        // unresolved or dynamically resolved reference that depends on it is retried.
        if (isReferenceSupplier(object)) {
            updateUnresolvedReferences(object);
        }
    }

    /**
     * @see ResolveManager#clear
     */
    public void clear() {
        getDynamicalReferences().clear();
    }

    /**
     * @see ResolveManager#isEmpty
     */
    public boolean isEmpty() {
        return getDynamicalReferences().isEmpty();
    }

    /**
     * @see ResolveManager#getReferencesFrom
     */
    public Iterator getReferencesFrom(Resolvable client) {
        final Set references = getDynamicalReferences(client);
        if (references == null) {
            return Iterators.EMPTY_ITERATOR;
        } else {
            // Copied so that callers iterating the result are unaffected by later addReference or
            // removeReferences calls for this client.
            return new ArrayList(references).iterator();
        }
    }

    /**
     * @see ResolveManager#getReferencesTo
     */
    public Iterator getReferencesTo(final Resolvable supplier) {
        // Scans a snapshot of all references and keeps those whose supplier equals the given one,
        // whether that supplier is already bound or is looked up via getOrFindSupplier. Each
        // reference must be an AbstractResolvableReference for the cast to succeed.
        return new FilteredIterator(getAllDynamicalReferences().iterator(),
                                    new Filter() {
                                        public Object filter(final Object object) {
                                            if (supplier.equals(
                                                    ((AbstractResolvableReference)object).getOrFindSupplier())) {
                                                return object;
                                            } else {
                                                return null;
                                            }
                                        }
                                    });
    }

    /**
     * Only generation steps and macro services act as suppliers whose addition, removal, rename or
     * error change triggers reference updates.
     */
    protected boolean isReferenceSupplier(Resolvable object) {
        if (!(object instanceof GenerationStep) &&
                !(object instanceof MacroService)) {
            return false;
        }
        return true;
    }

    /**
     * @see ResolveManager#addReference
     */
    public void addReference(ResolvableReference reference) {
        // The client's set is created on first use with capacity 1; adding an equal reference
        // twice keeps one entry.
        Set references = getDynamicalReferences(reference.getClient());
        if (references == null) {
            references = new HashSet(1);
            getDynamicalReferences().put(reference.getClient(), references);
        }

        references.add(reference);
    }

    /**
     * Resolve the object if the resolve manager isn't in delay mode.
     * It adds the object resolvable in the list of objects for resolution when this will be done
     * The object is resolved only if it is declared resolvable
     * and if it isn't removed.
     */
    protected final void resolve(Resolvable object) {
        // In delay mode the object is queued even if it is not resolvable or is removed; those
        // checks happen at replay.
        if (!canCheckAccess()) {
            objectsToResolve.add(object);
        } else {
            if (object.isResolvable() && !object.isRemoved()) {
                object.resolve();
            }
        }
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append("Dynamical references:\n");
        // One line per client: the client, then its reference set.
        for (Iterator i = getDynamicalReferences().entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry)i.next();
            buffer.append("  " + entry.getKey() + " -> " +
                          entry.getValue() + "\n");
        }

        return buffer.toString();
    }

    /**
     * @see ResolveManager#remove
     */
    public void remove(Resolvable object) {
        // Cleared first so that any later resolve of this object is skipped.
        object.setResolvable(false);

        // remove all references
        removeReferences(object);
        if (objectsToResolve != null) {
            objectsToResolve.remove(object);
        }

        // For a supplier, the references bound to it are re-checked first. Passing null then lifts
        // the dependency filter, so every reference without a fixed supplier is retried.
        if (isReferenceSupplier(object)) {
            updateReferenceStatus(object);
            updateUnresolvedReferences(null);
        }
    }

    /**
     * @see ResolveManager#removeReferences
     */
    public void removeReferences(Resolvable client) {
        // Drops only the references this object holds as client; references held by others that
        // point at it stay registered.
        getDynamicalReferences().remove(client);
    }

    /**
     * Retries references that have no supplier or whose supplier was dynamically resolved;
     * references bound to a fixed supplier are left alone. With a non-null supplier, only
     * references reporting isResolvableDependent on it are retried. Each retry re-resolves the
     * reference and then its client.
     */
    protected void updateUnresolvedReferences(Resolvable supplier) {
        for (Iterator iterator = getAllDynamicalReferences().iterator(); iterator.hasNext();) {
            ResolvableReference reference = (ResolvableReference)iterator.next();
            if ((reference.hasSupplier() && !reference.isDynamicalyResolved()) ||
                    (supplier != null && !reference.isResolvableDependent(supplier))) {
                continue;
            }

            reference.resolveReference();
            reference.resolveClient();
        }
    }

    // All dynamical references of all clients
    protected Set getAllDynamicalReferences() {
        // Union into a fresh set, so callers can add or remove references while iterating the
        // result without disturbing the map being read.
        Set references = new HashSet();
        for (Iterator i = getDynamicalReferences().values().iterator(); i.hasNext();) {
            references.addAll((Collection)i.next());
        }
        return references;
    }

    private Map getDynamicalReferences() {
        if (dynamicalReferences == null) {
            dynamicalReferences = new HashMap(0);
        }
        return dynamicalReferences;
    }

    private Set getDynamicalReferences(Resolvable client) {
        return (Set)getDynamicalReferences().get(client);
    }

    protected boolean isReferenceSupplierProperty(String propertyName) {
        return REFERENCE_SUPPLIER_PROPERTIES.contains(propertyName);
    }

    public void propertyChanged(PropertyChangeEvent ev, boolean isResolvableProperty) {
        Resolvable object = (Resolvable)ev.getSource();

        // Listeners receive the event before any resolution it triggers.
        getChangeSupport().firePropertyChange(object, ev);

        // An error change on a supplier only re-checks the references bound to it. The object
        // itself is not resolved, even when isResolvableProperty is true.
        if ("lastError".equals(ev.getPropertyName())) {
            if (isReferenceSupplier(object)) {
                updateReferenceStatus(object);
            }
        } else {
            if ("reference".equals(ev.getPropertyName())) {
                // Hook for subclasses; it does nothing here.
                referencePropertyChanged(ev);
            }

            // Example: a generation step renamed from foo to bar. updateReferenceStatus first
            // re-checks the references still naming foo, then the references waiting for bar are
            // retried.
            if (ev.getPropertyName() != null &&
                    isReferenceSupplierProperty(ev.getPropertyName())) {
                // object properties "which affect" a reference have changed. That means that other references
                // can be resolved using that object
                if (isReferenceSupplier(object)) {
                    updateReferenceStatus(object);
                    updateUnresolvedReferences(object);
                }
            }
            // Resolution runs last so it sees the references already updated above; in delay mode
            // the object is queued instead.
            if (isResolvableProperty) {
                resolve(object);
            }
        }
    }

    protected void referencePropertyChanged(PropertyChangeEvent ev) {
        // do nothing by default
    }

    /**
     * Replay path for the snapshot taken when the map was empty; unlike resolve(Resolvable),
     * removed objects are not filtered out.
     */
    private void resolve(Set clients) {
        if (clients != null) {
            for (Iterator i = clients.iterator(); i.hasNext();) {
                Resolvable client = (Resolvable)i.next();
                if (client.isResolvable()) {
                    client.resolve();
                }
            }
        }
    }

    /**
     * Maps each supplier name to an action reference that has no supplier. If several references
     * wait for one name, the one seen last in the set's unspecified order wins.
     */
    protected Map getUnresolvedActionReferencesByName() {
        Map unresolvedReferencesByName = new HashMap();
        for (Iterator i = getAllDynamicalReferences().iterator(); i.hasNext();) {
            ResolvableReference reference = (ResolvableReference)i.next();
            if (reference instanceof ScriptorActionReference &&
                    !reference.hasSupplier()) {
                unresolvedReferencesByName.put(((ScriptorActionReference)reference).getSupplierName(), reference);
            }
        }

        return unresolvedReferencesByName;
    }

    /**
     * Same as the action version, for scenario references.
     */
    protected Map getUnresolvedScenarioReferencesByName() {
        Map unresolvedReferencesByName = new HashMap();
        for (Iterator i = getAllDynamicalReferences().iterator(); i.hasNext();) {
            ResolvableReference reference = (ResolvableReference)i.next();
            if (reference instanceof ScenarioReference && !reference.hasSupplier()) {
                unresolvedReferencesByName.put(((ScenarioReference)reference).getSupplierName(), reference);
            }
        }

        return unresolvedReferencesByName;
    }

    /**
     * Re-binds references after a supplier's name changes; a null supplier does nothing. Example:
     * action foo is renamed bar, reference A still names foo, and unresolved reference B names
     * bar. If the facade holds another action named foo, A moves to it and B binds to the renamed
     * action; otherwise A's name is set back to foo.
     */
    protected void updateReferenceStatus(Resolvable supplier) {
        if (supplier != null) {
            for (Iterator i = getReferencesTo(supplier); i.hasNext();) {
                ResolvableReference reference = (ResolvableReference)i.next();
                if (reference instanceof ScriptorActionReference) {
                    // Runs only when the reference's stored name differs from the supplier's name
                    // and another unresolved action reference waits for the new name. The supplier
                    // is cast to MOFAction here, and the waiting-reference map is rebuilt on each
                    // call.
                    if (!((ScriptorActionReference)reference).basicGetSupplierName().equals(supplier.getName()) &&
                            getUnresolvedActionReferencesByName().containsKey(supplier.getName())) {
                        String oldName = ((ScriptorActionReference)reference).basicGetSupplierName();
                        MOFAction action = ((MOFAction)supplier).getMetaObjectFacade()
                                .getActionNamed(new ManageableAction.Signature(oldName));
                        if (action == null) {
                            ((ScriptorActionReference)reference).setSupplierName(oldName);
                        } else {
                            ((ScriptorActionReference)reference).setSupplier(action);
                            ((ScriptorActionReference)getUnresolvedActionReferencesByName().get(supplier.getName()))
                                    .setSupplier(supplier);
                        }
                    }
                } else if (reference instanceof ScenarioReference) {
                    // Unlike the action branch, no waiting reference is required. The supplier is
                    // cast to Scenario, and a missing waiting reference is tolerated.
                    ScenarioReference scenarioRef = (ScenarioReference)reference;
                    if (!scenarioRef.getSupplierName().equals(supplier.getName())) {
                        String oldName = scenarioRef.getSupplierName();
                        Scenario scenario = ((Scenario)supplier).getMetaObjectFacade()
                                .getScenario(oldName);
                        if (scenario == null) {
                            scenarioRef.setSupplierName(oldName);
                        } else {
                            scenarioRef.setSupplier(scenario);
                            ScenarioReference waiting = (ScenarioReference)getUnresolvedScenarioReferencesByName()
                                    .get(supplier.getName());
                            if (waiting != null) {
                                waiting.setSupplier(supplier);
                            }
                        }
                    }
                }
                // Every reference to the supplier is re-resolved, whether or not it was re-bound.
                reference.resolveReference();
                reference.resolveClient();
            }
        }
    }
}
