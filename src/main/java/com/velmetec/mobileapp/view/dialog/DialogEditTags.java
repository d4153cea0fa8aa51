package com.velmetec.mobileapp.view.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velmetec.mobileapp.EagleEyeApplication;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.models.UserTag;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved search tags (UserTag, persistent Realm) by name. A tap selects a tag
 * (_selectedValue = its value), a long press deletes it. The subclass supplies the layout
 * (dialog_edittags_listview, dialog_edittags_tv_empty and the footer buttons) and decides what OK
 * and Cancel do; the dialog closes after either button.
 */
public abstract class DialogEditTags extends Dialog_Base_WithFooterButtons {
    /**
     * The value of the selected tag, null while none is selected.
     */
    protected String _selectedValue;

    private final List<String> _names = new ArrayList<>();
    private final List<String> _values = new ArrayList<>();
    private final ArrayAdapter<String> _adapter;

    public DialogEditTags(Context context) {
        super(context);

        // Both buttons close the dialog after the subclass has acted.
        findViewById(R.id.dialog_footer_button_ok).setOnClickListener(v -> {
            onButtonOk();
            dismiss();
        });
        findViewById(R.id.dialog_footer_button_cancel).setOnClickListener(v -> {
            onButtonCancel();
            dismiss();
        });

        try (Realm realm = Realm.getInstance(EagleEyeApplication.getPersistentRealmConfiguration())) {
            for (UserTag tag : realm.where(UserTag.class).findAll()) {
                _names.add(tag.realmGet$tagName());
                _values.add(tag.realmGet$tagValue());
            }
        }

        ListView listView = (ListView) findViewById(R.id.dialog_edittags_listview);
        listView.setEmptyView(findViewById(R.id.dialog_edittags_tv_empty));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        _adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, _names);
        listView.setAdapter(_adapter);

        listView.setOnItemClickListener((parent, view, position, id) -> _selectedValue = _values.get(position));
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            deleteTag(position);
            // The rows moved up, so the check mark is put back on the selected tag's new row.
            listView.clearChoices();
            int selected = _values.indexOf(_selectedValue);
            if (selected >= 0) listView.setItemChecked(selected, true);
            return true;
        });
    }

    /**
     * Removes the tag from the persistent Realm and from the list. A deleted selected tag is no
     * longer selected.
     */
    private void deleteTag(int position) {
        final String value = _values.get(position);
        try (Realm realm = Realm.getInstance(EagleEyeApplication.getPersistentRealmConfiguration())) {
            realm.executeTransaction(r -> r.where(UserTag.class).equalTo("tagValue", value).findAll().deleteAllFromRealm());
        }
        if (value.equals(_selectedValue)) _selectedValue = null;
        _names.remove(position);
        _values.remove(position);
        _adapter.notifyDataSetChanged();
    }

    @Override
    protected abstract int getContentViewResourceId();
}
