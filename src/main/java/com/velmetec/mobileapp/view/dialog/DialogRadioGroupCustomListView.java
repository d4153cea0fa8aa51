package com.velmetec.mobileapp.view.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velmetec.mobileapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A DialogRadioGroupCustom for long option lists (time zones): the options sit in a single-choice
 * ListView instead of one row view each. It reports like its parent: OK gives the selected index
 * and label, or onOk_EmptyList when there are no options. When startingValue matches no option,
 * no row is checked but the first option counts as selected, as in the parent.
 */
public class DialogRadioGroupCustomListView extends DialogRadioGroupCustom {
    private final List<String> _options;
    private int _selectedIndex;

    public DialogRadioGroupCustomListView(Context context, String title, List<String> options, String startingValue) {
        // The parent gets no options, so it builds no rows; the list view below shows them.
        super(context, title, new ArrayList<String>(), startingValue);
        _options = new ArrayList<>(options);

        ListView listView = (ListView) findViewById(R.id.dialog_radiogroupcustomlistview_listview);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, _options));
        listView.setOnItemClickListener((parent, view, position, id) -> _selectedIndex = position);

        int startingIndex = _options.indexOf(startingValue);
        _selectedIndex = _options.isEmpty() ? -1 : Math.max(0, startingIndex);
        if (startingIndex >= 0) {
            listView.setItemChecked(startingIndex, true);
            listView.setSelection(startingIndex);
        }
    }

    @Override
    protected void onButtonOk() {
        if (_selectedIndex < 0) {
            dialogRadioGroupCustomListener.onOk_EmptyList();
        } else {
            dialogRadioGroupCustomListener.onOk(_selectedIndex, _options.get(_selectedIndex));
        }
    }

    @Override
    protected int getContentViewResourceId() {
        return R.layout.dialog_radiogroupcustomlistview;
    }
}
