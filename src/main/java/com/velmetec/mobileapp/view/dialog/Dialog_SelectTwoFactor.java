/*
 * Lists the entries of a JSON object, one row per key, showing each key's value as the row text. A
 * row's position maps to a key through items.names(), and the key and value are both looked up by
 * that same index. Tapping an enabled row stores the key and value in result, calls onButtonOk and
 * then dismisses. Subclasses supply the OK and Cancel behaviour and the layout, which must contain
 * a ListView with the id listview.
 */
package com.velmetec.mobileapp.view.dialog;

import android.content.Context;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velmetec.mobileapp.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick one of the offered two-factor authentication methods.
 */
public abstract class Dialog_SelectTwoFactor extends Dialog_Base_WithFooterButtons {
    protected final String TAG = this.getClass().getSimpleName();
    ListView lv = null;
    /**
     * The key and value of the tapped entry; it is set just before onButtonOk runs, so a subclass
     * can read it there.
     */
    public Pair<String, String> result;

    ArrayAdapter<String> adapter = null;
    public Dialog_SelectTwoFactor(Context context, final JSONObject items ) {
        super( context );

        lv = (ListView) findViewById(R.id.listview);



        final Context c = context;
        lv.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.length();
            }

            @Override
            public Object getItem(int position) {
                try {
                    return items.getString(items.names().getString(position));
                } catch (Exception e) {
                    return null;
                }
            }

            // Returns the key at a position, or null if the lookup throws a JSONException.
            public String getType (int position){
                try {
                    return items.names().getString(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            /**
             * Enable SMS only if the number has at least 7 digits
             */
            @Override
            public boolean isEnabled(int position) {
                String type = getType(position);
                String value = items.optString(type);

                // The regex keeps digits and dots, so "12-34-567" becomes "1234567" (seven
                // characters, enabled) while "555-12" becomes "55512" (five, disabled); keys
                // without "sms" are always enabled.
                return ! type.contains("sms") || value.replaceAll("[^\\d.]", "").length() >= 7 ;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String type = getType(position);
                String value = items.optString(type);

                View view = LayoutInflater.from(c).inflate(android.R.layout.simple_list_item_1, parent, false);
                TextView  text1 = (TextView) view.findViewById(android.R.id.text1);
                text1.setText(value);
                return view;
            }
        });

        // Setting listbox here...
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // get key
                String type = items.names().optString(position);
                if (type == null) {
                    Log.v("TWO_FACTOR", "Invalid selection for two factor authentication type");
                    onButtonCancel();
                }

                String value = items.optString(type);
                // result must be assigned before onButtonOk, which a subclass implements to act on
                // the choice.
                result = new Pair<>(type, value );
                onButtonOk();
                dismiss();
            }
        });
    }

    @Override
    protected abstract int getContentViewResourceId();

}
