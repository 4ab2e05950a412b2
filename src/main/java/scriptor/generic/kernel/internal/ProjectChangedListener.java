package scriptor.generic.kernel.internal;

import java.util.EventListener;

/**
 * A listener to get notified when a project is closed.
 *
 */
public interface ProjectChangedListener extends EventListener {
	/**
	 * Only closing is reported; no other project change has a callback.
	 */
	void projectClosed();
}
