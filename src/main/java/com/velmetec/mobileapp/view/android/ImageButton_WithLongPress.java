package com.velmetec.mobileapp.view.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.velmetec.mobileapp.miscellaneous.OnLongPressListener_WithRunnable;

/**
 * An image button that repeats an action while it is held. A long press runs the listener's
 * functionForRunnable once; the listener's runnable (set here, read by the action with
 * getRunnable and run when a step has finished) runs it again as long as the button is still
 * pressed. Releasing the button ends the repetition; a plain tap stays a click.
 */
public class ImageButton_WithLongPress extends ImageButton {

    public ImageButton_WithLongPress(Context context) {
        super(context);
    }

    public ImageButton_WithLongPress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageButton_WithLongPress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLongPressListener(final OnLongPressListener_WithRunnable listener) {
        listener.setRunnable(() -> {
            if (isPressed()) listener.functionForRunnable();
        });
        setOnLongClickListener(v -> {
            listener.functionForRunnable();
            return true;
        });
    }
}
