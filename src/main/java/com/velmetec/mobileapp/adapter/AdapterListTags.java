package com.velmetec.mobileapp.adapter;

import android.content.Context;

import java.util.Collection;
import java.util.List;

/**
 * The editable tag list of a camera, one text row per tag. The list given is edited in place.
 */
public class AdapterListTags extends AdapterListText {

    private static final String TAG = "AdapterListTags";

    public AdapterListTags(Context context, List<String> tags) {
        super(context, tags);
    }

    public void add(String tag) {
        _texts.add(tag);
    }

    public void addAll(Collection<String> tags) {
        _texts.addAll(tags);
    }

    public void remove(int position) {
        _texts.remove(position);
    }

    public void clear() {
        _texts.clear();
    }

    public List<String> getTags() {
        return _texts;
    }
}
