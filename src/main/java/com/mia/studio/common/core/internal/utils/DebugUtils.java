package com.mia.studio.common.core.internal.utils;

import org.eclipse.core.runtime.Plugin;

/**
 * Debug traces, printed to the standard output when the plug-in's debug option is on. It accepts a
 * null plug-in (then nothing is printed) and never throws.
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
        try {
            return plugin != null && plugin.isDebugging();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * @return "class.method" of the method that called debug
     */
    private static String caller() {
        return StackWalker.getInstance().walk(frames -> frames.skip(2).findFirst()
                .map(frame -> frame.getClassName() + '.' + frame.getMethodName()).orElse(""));
    }
}
