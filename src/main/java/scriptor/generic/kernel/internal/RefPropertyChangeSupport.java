/*
 * Sends property change events to listeners registered for a source object, holding sources and
 * listeners only weakly. Each source key maps, in a lazily created WeakHashMap, to a
 * CopyOnWriteArrayList of WeakReference objects to listeners. When an event is fired for a
 * Manageable source, listeners registered under its kind are notified as well, and references to
 * collected listeners are dropped.
 */
package scriptor.generic.kernel.internal;

import com.mia.common.Manageable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RefPropertyChangeSupport {
	/**
	 * Maps each source (held weakly) to its list of WeakReference objects pointing to listeners.
	 */
	private Map listenersRef;

	private Map getListenersRef() {
		if (listenersRef == null) {
			listenersRef = new WeakHashMap();
		}
		return listenersRef;
	}

	public void addPropertyChangeListener(Object source, PropertyChangeListener listener) {
		List listenersRef = (List) getListenersRef().get(source);
		if (listenersRef == null) {
			listenersRef = new CopyOnWriteArrayList();
			getListenersRef().put(source, listenersRef);
		}
		// Only a weak reference is stored, so the caller must keep the listener strongly
		// reachable. Adding the same listener twice creates two entries and two notifications.
		WeakReference weakPropertyListener = new WeakReference(listener);
		listenersRef.add(weakPropertyListener);
	}

	public void firePropertyChange(Object source, PropertyChangeEvent evt) {
		List listenersRef = (List) getListenersRef().get(source);
		// If manageable add listeners from the type too
		if(source!=null && source instanceof Manageable) {
			// Listeners registered with a kind object as their source receive events from every
			// Manageable of that kind. Both lists are merged into a new copy, so the stored lists
			// are left as they are; for example, two source listeners and one kind listener give
			// three calls, source listeners first.
			List listenersRefForType = (List) getListenersRef().get(((Manageable)source).getKind());
			if(listenersRefForType!=null) {
				if(listenersRef==null) {
					listenersRef = listenersRefForType;
				}
				else {
					List mergedListenersRef = new CopyOnWriteArrayList(listenersRef);
					mergedListenersRef.addAll(listenersRefForType);
					listenersRef = mergedListenersRef;
				}
			}
		}
		if (listenersRef != null) {
			// CopyOnWriteArrayList iterates over a snapshot, so the list can drop cleared
			// references during this loop without failing.
			for (Iterator i = listenersRef.iterator(); i.hasNext();) {
				Reference ref = (Reference) i.next();
				PropertyChangeListener listener = (PropertyChangeListener) ref.get();
				
				if (listener != null) {
					listener.propertyChange(evt);
				} else {
					// Liste mise à jour
					listenersRef.remove(ref);
				}
			}
		}
	}

	public void removePropertyChangeListener(Object source, PropertyChangeListener listener) {
		List listenersRef = (List) getListenersRef().get(source);
		if (listenersRef != null) {
			// the list holds weak references, so remove those pointing to the listener
			for (Iterator i = listenersRef.iterator(); i.hasNext();) {
				Reference ref = (Reference) i.next();
				// Matches by identity, so every entry for this exact listener instance is removed.
				if (ref.get() == listener) {
					listenersRef.remove(ref);
				}
			}
		}
	}

	/**
	 * Prints each source with "ref" for each listener still alive and "null" for each that has
	 * been collected.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("------------------------\n");
		for (Iterator i = getListenersRef().entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			List listenersRef = (List) entry.getValue();
			buffer.append(entry.getKey() + " (" + entry.getKey().getClass().getName() + "): [");
			if (listenersRef != null) {
				for (Iterator j = listenersRef.iterator(); j.hasNext();) {
					Reference ref = (Reference) j.next();
					Object refObject = ref.get();
					if (refObject != null) {
						buffer.append("ref");
					} else {
						buffer.append("null");
					}
					if (j.hasNext()) {
						buffer.append(",");
					}
				}
			}
			buffer.append("]\n");
		}

		return buffer.toString();
	}
}
