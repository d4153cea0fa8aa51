package com.velmetec.mobileapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmetec.mobileapp.R;

/**
 * A settings row: a label with the current value (caption) under it. The row is clickable; its
 * click listener usually opens a dialog that edits the caption. In XML the texts are given with
 * app:label and app:caption.
 */
public class ViewTextButtonWithCaption extends LinearLayout {

    public ViewTextButtonWithCaption(Context context) {
        super(context);
        initView(context, null);
    }

    public ViewTextButtonWithCaption(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ViewTextButtonWithCaption(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.view_textbuttonwithcaption, this);
        setClickable(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewTextButtonWithCaption);
        try {
            CharSequence label = a.getText(R.styleable.ViewTextButtonWithCaption_label);
            CharSequence caption = a.getText(R.styleable.ViewTextButtonWithCaption_caption);
            if (label != null) getTVLabel().setText(label);
            if (caption != null) getTVCaption().setText(caption);
        } finally {
            a.recycle();
        }
    }

    /* #############################################################################################
     * ViewTextButtonWithCaption specific logic
     * ########################################################################################## */
    @Override
    public void setEnabled(boolean enabled) {
        // ViewGroup.setEnabled does not reach children, so the texts are greyed out explicitly.
        super.setEnabled(enabled);
        getTVLabel().setEnabled(enabled);
        getTVCaption().setEnabled(enabled);
    }

    public void setTVLabel(String label) {
        getTVLabel().setText(label);
    }

    public void setTVCaption(String caption) {
        getTVCaption().setText(caption);
    }

    public String getStringLabel() {
        return getTVLabel().getText().toString();
    }

    public String getStringCaption() {
        return getTVCaption().getText().toString();
    }

    private TextView getTVLabel() {
        return (TextView) findViewById(R.id.view_textbuttonwithcaption_tv_label);
    }

    private TextView getTVCaption() {
        return (TextView) findViewById(R.id.view_textbuttonwithcaption_tv_caption);
    }
}
