package com.velmetec.mobileapp.miscellaneous;

/**
 * A long-press action that repeats while its button is held. functionForRunnable does one step
 * and hands getRunnable() to whatever finishes that step (e.g. the image request); the button
 * sets that runnable so that running it starts the next step while the press lasts, so steps
 * never overlap.
 */
public abstract class OnLongPressListener_WithRunnable {
    //region Declaration
    private Runnable _runnable;
    //endregion

    //region Public Methods
    /** One step of the repeated action. */
    public abstract void functionForRunnable();

    public Runnable getRunnable() {
        return _runnable;
    }

    public void setRunnable(Runnable runnable) {
        _runnable = runnable;
    }
    //endregion
}
