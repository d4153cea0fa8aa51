/*
 * Shows each dialog on a real Activity built by Robolectric, presses its OK button and records
 * what the listener receives. okOn is the shared path for the radio dialogs: it registers a
 * listener that turns onOk into "index value" and onOk_EmptyList into "empty", then shows the
 * dialog and clicks OK, so results lists the reports in call order.
 */
package com.velmetec.mobileapp.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.velmetec.mobileapp.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The dialogs' own rules: the list-view radio dialog reports the starting, tapped or default
 * option, or an empty list; the two-number dialog closes only on two numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the Activity through its start-up states so it can host dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void listViewRadioDialogReportsTheSelectedOption() {
        List<String> options = Arrays.asList("UTC", "Europe/Berlin", "Asia/Tokyo");
        List<String> results = new ArrayList<>();

        // A starting option that is in the list is reported with its index, here 1.
        okOn(new DialogRadioGroupCustomListView(activity, "Time zone", options, "Europe/Berlin"), results);
        // A starting value that is not in the list falls back to the first option, index 0.
        okOn(new DialogRadioGroupCustomListView(activity, "Time zone", options, "Mars/Olympus"), results);
        DialogRadioGroupCustomListView tapped = new DialogRadioGroupCustomListView(activity, "Time zone", options, "UTC");
        ListView listView = tapped.findViewById(R.id.dialog_radiogroupcustomlistview_listview);
        // The tap at position 2 is made before the dialog is shown, and it still replaces the
        // starting choice of UTC.
        listView.performItemClick(null, 2, 2);
        okOn(tapped, results);
        // An empty option list is reported through onOk_EmptyList rather than onOk.
        okOn(new DialogRadioGroupCustomListView(activity, "Time zone", Collections.<String>emptyList(), "UTC"), results);

        assertEquals("[1 Europe/Berlin, 0 UTC, 2 Asia/Tokyo, empty]", results.toString());
    }

    @Test
    public void intsDialogStaysOpenUntilBothFieldsHoldNumbers() {
        DialogEditTextDuoForInts dialog = new DialogEditTextDuoForInts(activity);
        List<String> results = new ArrayList<>();
        dialog.setOnOkListener((first, second) -> results.add(first + " " + second));
        dialog.show();
        ((EditText) dialog.findViewById(R.id.dialog_edittextduo_et_first)).setText("4");
        // With only the first field filled, OK leaves the dialog open and the listener is not
        // called, as the single result at the end shows.
        dialog.findViewById(R.id.dialog_footer_button_ok).performClick();
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.dialog_edittextduo_et_second)).setText("7");
        dialog.findViewById(R.id.dialog_footer_button_ok).performClick();
        // With both fields filled, OK closes the dialog and passes both numbers to the listener.
        assertFalse(dialog.isShowing());
        assertEquals("[4 7]", results.toString());
    }

    /**
     * Typed to the base class so the same helper serves any radio dialog.
     */
    private static void okOn(DialogRadioGroupCustom dialog, final List<String> results) {
        dialog.setDialogRadioGroupCustomListener(new DialogRadioGroupCustom.DialogRadioGroupCustomListener() {
            @Override
            public void onOk(int index, String value) {
                results.add(index + " " + value);
            }

            @Override
            public void onOk_EmptyList() {
                results.add("empty");
            }
        });
        dialog.show();
        dialog.findViewById(R.id.dialog_footer_button_ok).performClick();
    }
}
