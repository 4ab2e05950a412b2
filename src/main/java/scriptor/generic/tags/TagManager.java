/*
 * Holds the Scriptor and launch configuration used by tag processing and creates TagRequestorImpl
 * instances bound to this manager. Every requestor created here reads its PortionManager through
 * this manager.
 */
package scriptor.generic.tags;

import scriptor.generic.Scriptor;
import scriptor.generic.common.ILaunchable;
import scriptor.generic.generation.GenerationManager;

public class TagManager {

    private Scriptor scriptor;

    private PortionManager portionManager;

    private ILaunchable launchable;

    public TagManager(Scriptor scriptor, ILaunchable launchable) {
        this.scriptor = scriptor;
        this.launchable = launchable;
    }

    Scriptor getScriptor() {
        return scriptor;
    }

    public TagRequestor createRequestor(ILaunchable launchable, GenerationManager manager) {
        return (new TagRequestorImpl(this, launchable, manager));
    }

    public PortionManager getPortionManager() {
        // Created on first use, then the same instance is returned on each later call.
        if (portionManager == null) {
            portionManager = new PortionManager(this);
        }
        return portionManager;
    }

    public ILaunchable getLaunchConfiguation() {
        return launchable;
    }

}
