package com.velmetec.mobileapp;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.velmetec.mobileapp.util.UtilScreen;

import java.util.LinkedList;
import java.util.List;

/**
 * Tells when the soft keyboard opens or closes over a screen, judged from how much of the window
 * its root view can still see.
 */
public class SoftKeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    //region Declaration
    /** A covered height below this is a bar (navigation, status), not a keyboard. */
    private static final int KEYBOARD_MIN_HEIGHT_DP = 100;
    private final View _activityRootView;
    private final List<SoftKeyboardStateListener> _listeners = new LinkedList<>();
    private boolean _isSoftKeyboardOpened;
    //endregion

    //region Constructor
    public SoftKeyboardStateWatcher(View activityRootView) {
        _activityRootView = activityRootView;
        _activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
    //endregion

    //region Public Methods
    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        _listeners.add(listener);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        _activityRootView.getWindowVisibleDisplayFrame(visible);
        int coveredHeight = _activityRootView.getRootView().getHeight() - visible.height();
        boolean isKeyboardHeight = coveredHeight > UtilScreen.convertDpToPx(_activityRootView.getContext(), KEYBOARD_MIN_HEIGHT_DP);

        if (!_isSoftKeyboardOpened && isKeyboardHeight) {
            _isSoftKeyboardOpened = true;
            for (SoftKeyboardStateListener listener : _listeners) {
                listener.onSoftKeyboardOpened(coveredHeight);
            }
        } else if (_isSoftKeyboardOpened && !isKeyboardHeight) {
            _isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener listener : _listeners) {
                listener.onSoftKeyboardClosed();
            }
        }
    }
    //endregion

    //region Helper Classes
    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }
    //endregion
}
