/*
 * Runs a callback with zero, one or two arguments only when it is non-null, so callers such as
 * UtilAnimation's end handler can pass null for no callback.
 */
package com.velmetec.mobileapp.util;

import com.velmetec.mobileapp.java.RunnableP1;
import com.velmetec.mobileapp.java.RunnableP2;

/**
 * Runs optional callbacks: a null one is skipped.
 */
public class UtilRunnable {
    //region Constructor
    private UtilRunnable() {
    }
    //endregion

    //region Public Methods
    public static void runRunnableIfNotNull(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    public static <P1> void runRunnableIfNotNull(RunnableP1<P1> runnable, P1 argument1) {
        if (runnable != null) {
            runnable.run(argument1);
        }
    }

    /**
     * The caller evaluates the arguments even when the callback is null.
     */
    public static <P1, P2> void runRunnableIfNotNull(RunnableP2<P1, P2> runnable, P1 argument1, P2 argument2) {
        if (runnable != null) {
            runnable.run(argument1, argument2);
        }
    }
    //endregion
}
