/*
 * Lets the user edit a list of tag strings passed in the launching intent, then hands the edited
 * list back as the activity result. onCreate copies the incoming list into the adapter and keeps
 * the original as a snapshot. Tapping the footer row adds a tag through a text dialog,
 * long-pressing a tag row removes it, and the undo-all menu item restores the snapshot. Both the
 * back key and the action-bar home item end through setIntentAndFinish, so the result is always
 * RESULT_OK with the current tags.
 */
package com.velmetec.mobileapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velmetec.mobileapp.Activity_Base;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.adapter.AdapterListTags;
import com.velmetec.mobileapp.view.dialog.DialogEditText;

import java.util.ArrayList;
import java.util.List;

public class ActivityTags extends Activity_Base{

    public static final int REQUESTCODE_ACTIVITYTAGS = 1;
    AdapterListTags adapter;
    /**
     * Snapshot of the tags received on launch; undo-all refills the adapter from it, so it must
     * stay separate from the adapter's own list.
     */
    ArrayList<String> initialTags = new ArrayList<String>();

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_tags;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The caller must supply a "tags" string ArrayList extra, since the copy below calls
        // addAll on whatever this returns.
        initialTags = getIntent().getStringArrayListExtra("tags");
        final ListView lvTags = findViewById(R.id.activity_tags_lv);

        //Footer row for adding a tag
        LayoutInflater lInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View footerList = lInflater.inflate(R.layout.listview_footer_tags, null, false);
        // The footer comes after the rows and no header is added, so with n tags the footer sits
        // at position n, which is what both listeners compare against adapter.getCount().
        lvTags.addFooterView(footerList);

        //Adapter code
        List<String> tags = new ArrayList<>();
        // Copying into a new list keeps adds and removes away from initialTags.
        tags.addAll(initialTags);
        adapter = new AdapterListTags(
                getApplicationContext(),
                tags);
        lvTags.setAdapter(adapter);

        lvTags.setOnItemClickListener
                (
                        new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {

                                // Only the footer reacts to a plain tap: with 3 tags, positions 0
                                // to 2 are tags and position 3 opens the add dialog.
                                boolean isAddTag = position == adapter.getCount();
                                if (isAddTag) {
                                    addTag();
                                }

                            }
                        }
                );
        lvTags.setOnItemLongClickListener
                (
                        new AdapterView.OnItemLongClickListener()
                        {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                                                           long id)
                            {
                                //Making sure footer row click is ignored
                                boolean isFooterRow = position == adapter.getCount();

                                if (!isFooterRow) {
                                    removeTag(position);
                                }
                                // Returning true marks every long press as handled, the footer's
                                // included, so releasing it does not also run the tap listener.
                                return true;
                            }
                        }
                );
    }

    //Menu Code
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tags, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch(id)
        {
            case android.R.id.home:
                setIntentAndFinish();
                return true;
            case R.id.menu_tags_undoAll:
                // Undo-all empties the adapter and refills it from the launch snapshot, dropping
                // every add and remove since.
                adapter.clear();
                adapter.addAll(initialTags);
                adapter.notifyDataSetChanged();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Listview Methods
    private void addTag() {
        final DialogEditText dialog = new DialogEditText(this, getString(R.string.add_tag));
        dialog.show();
        dialog.setDialogEditTextListener(new DialogEditText.DialogEditTextListener() {
            @Override
            public void onOk(String rTxt) {
                // Surrounding whitespace is stripped, so " home " is stored as "home". The list
                // then redraws and the dialog closes.
                String filteredTag = rTxt.trim();
                adapter.add(filteredTag);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
    }
    private void removeTag(final int position) {
        // The position comes from the long-press listener, which has already excluded the footer,
        // so it always indexes a tag row.
        adapter.remove(position);
        adapter.notifyDataSetChanged();
    }

    //Back and setting intent code
    @Override
    public void onBackPressed() {
        setIntentAndFinish();
    }

    public void setIntentAndFinish() {
        Intent data = new Intent();
        // The tags are copied into a new ArrayList because putStringArrayListExtra takes an
        // ArrayList; the "tags" key matches the one read in onCreate.
        data.putStringArrayListExtra("tags", new ArrayList<>(adapter.getTags()));

        setResult(RESULT_OK, data);
        finish();
    }
}
