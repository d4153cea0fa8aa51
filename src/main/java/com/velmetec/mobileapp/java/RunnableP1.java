package com.velmetec.mobileapp.java;

/**
 * A Runnable that takes one argument.
 */
public interface RunnableP1<P1> {
    void run(P1 argument1);
}
