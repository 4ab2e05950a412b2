package com.mia.studio.common.core.util;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Waits until the workspace's build or refresh jobs are done.
 */
public final class JobActivityWaiter {

    /**
     * The pause between two looks at the jobs, in milliseconds.
     */
    private static final long POLL_DELAY = 50;

    private JobActivityWaiter() {
    }

    /**
     * Waits until no automatic or manual build job is waiting, sleeping or running, at most
     * latency milliseconds, or until the monitor (may be null) is cancelled.
     */
    public static void waitForWorkspaceBuildActivity(long latency, IProgressMonitor monitor) throws InterruptedException {
        waitForFamilies(latency, monitor, ResourcesPlugin.FAMILY_AUTO_BUILD, ResourcesPlugin.FAMILY_MANUAL_BUILD);
    }

    /**
     * Waits until no automatic or manual refresh job is waiting, sleeping or running, at most
     * latency milliseconds, or until the monitor (may be null) is cancelled.
     */
    public static void waitForWorkspaceRefreshActivity(long latency, IProgressMonitor monitor) throws InterruptedException {
        waitForFamilies(latency, monitor, ResourcesPlugin.FAMILY_AUTO_REFRESH, ResourcesPlugin.FAMILY_MANUAL_REFRESH);
    }

    private static void waitForFamilies(long latency, IProgressMonitor monitor, Object... families) throws InterruptedException {
        IJobManager jobManager = Job.getJobManager();
        long deadline = System.currentTimeMillis() + latency;
        while (isActive(jobManager, families) && System.currentTimeMillis() < deadline) {
            if (monitor != null && monitor.isCanceled()) {
                return;
            }
            Thread.sleep(POLL_DELAY);
        }
    }

    private static boolean isActive(IJobManager jobManager, Object... families) {
        for (Object family : families) {
            if (jobManager.find(family).length > 0) {
                return true;
            }
        }
        return false;
    }
}
