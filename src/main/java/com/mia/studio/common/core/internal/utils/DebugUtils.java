package com.mia.studio.common.core.internal.utils;

import org.eclipse.core.runtime.Plugin;

/**
 * Debug traces, printed to the standard output when the plug-in's debug option is on. It accepts a
 * null plug-in (then nothing is printed).
 */
public final class DebugUtils {

    private DebugUtils() {
    }

    /**
     * Traces the calling method.
     */
    public static void debug(Plugin plugin) {
        if (isDebugging(plugin)) {
            System.out.println(caller());
        }
    }

    /**
     * Traces the message after the calling method.
     */
    public static void debug(Plugin plugin, String message) {
        if (isDebugging(plugin)) {
            System.out.println(caller() + ": " + message);
        }
    }

    private static boolean isDebugging(Plugin plugin) {
        return plugin != null && plugin.isDebugging();
    }

    /**
     * @return "class.method" of the method that called debug
     */
    private static String caller() {
        return StackWalker.getInstance().walk(frames -> frames.skip(2).findFirst()
                .map(frame -> frame.getClassName() + '.' + frame.getMethodName()).orElse(""));
    }
}
