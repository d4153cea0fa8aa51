package com.velmetec.mobileapp.java;

/**
 * A Runnable that takes two arguments.
 */
public interface RunnableP2<P1, P2> {
    void run(P1 argument1, P2 argument2);
}
