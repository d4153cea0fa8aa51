package com.velmetec.mobileapp.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velmetec.mobileapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of tags as one line of coloured chips, e.g. " lobby  front door ". setTagsAndBuild
 * keeps the tags and builds the text; display puts it on screen (or a placeholder when there are
 * no tags).
 */
public class BabushkaTextTags extends TextView {
    private final List<String> _tags = new ArrayList<>();
    private CharSequence _built = "";

    public BabushkaTextTags(Context context) {
        super(context);
    }

    public BabushkaTextTags(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BabushkaTextTags(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Copies the tags, so later changes to the given list do not reach this view.
     */
    public void setTagsAndBuild(List<String> tags) {
        _tags.clear();
        if (tags != null) _tags.addAll(tags);

        int chipColor = getResources().getColor(R.color.babushka_tag_background);
        int textColor = getResources().getColor(R.color.babushka_tag_text);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (String tag : _tags) {
            if (builder.length() > 0) builder.append("  ");
            int start = builder.length();
            builder.append('\u00A0').append(tag).append('\u00A0');
            builder.setSpan(new BackgroundColorSpan(chipColor), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(textColor), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        _built = builder;
    }

    public void display() {
        if (_tags.isEmpty()) {
            setText(R.string.views_babushka_noTags);
        } else {
            setText(_built);
        }
    }

    public List<String> getTags() {
        return new ArrayList<>(_tags);
    }
}
