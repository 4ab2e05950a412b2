package com.mia.studio.common.core.internal.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Writes errors and warnings to a plug-in's log, or to the standard error stream when there is
 * no running plug-in.
 */
public final class MiaStudioLogger {

    /**
     * The plug-in id of the statuses logged without a plug-in.
     */
    private static final String DEFAULT_PLUGIN_ID = "com.mia.studio.generation";

    private MiaStudioLogger() {
    }

    public static void logError(Throwable throwable, Plugin plugin) {
        log(IStatus.ERROR, throwable, null, plugin);
    }

    public static void logError(Throwable throwable, String message, Plugin plugin) {
        log(IStatus.ERROR, throwable, message, plugin);
    }

    public static void logWarning(Throwable throwable, Plugin plugin) {
        log(IStatus.WARNING, throwable, null, plugin);
    }

    /**
     * Without a message, the throwable's message (or its string form) is the status message.
     */
    private static void log(int severity, Throwable throwable, String message, Plugin plugin) {
        String text = message;
        if (text == null && throwable != null) {
            text = throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
        }
        if (plugin != null && plugin.getBundle() != null) {
            plugin.getLog().log(new Status(severity, plugin.getBundle().getSymbolicName(), text, throwable));
            return;
        }
        System.err.println((severity == IStatus.ERROR ? "ERROR " : "WARNING ") + DEFAULT_PLUGIN_ID + ": " + text);
        if (throwable != null) {
            throwable.printStackTrace(System.err);
        }
    }
}
