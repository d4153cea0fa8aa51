/*
 * Collects details about a camera and its requester, then posts them as a support message.
 * onCreate reads the launch bundle stored under "camera" and the saved account email, and shows
 * them as captions on tappable rows. Each row's click opens a text dialog whose OK writes the
 * entered text back to that row's caption. The save menu item runs saveNsend, which reads the
 * captions into one plain-text message and posts it with a fixed subject. A progress dialog shows
 * until the request ends, and the activity closes only on success.
 */
package com.velmetec.mobileapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.velmetec.mobileapp.Activity_Base;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.util.UtilSharedPrefs;
import com.velmetec.mobileapp.util.http.UtilHttpFeedback;
import com.velmetec.mobileapp.view.ViewTextButtonWithCaption;
import com.velmetec.mobileapp.view.dialog.DialogEditText;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Contact_Support extends Activity_Base implements View.OnClickListener
{
    private final String TAG = "CONTACT-SUPPORT";

    /**
     * Values captured in onCreate; they seed the rows and the dialogs, but edits land only in the
     * row captions. mUser, mPass and mNotes are not assigned in this class, so those dialogs
     * receive null as the current value.
     */
    String mBridge, mAccount, mUserName, mUserPhone, mMake, mModel, mUser, mPass, mIP, mEmail, mPhone, mNotes;

    ViewTextButtonWithCaption camMake, camModel, camUser, camPass, userEmail, userPhone, camIP, userNotes;

    @Override
    protected int getContentViewResourceId() {
        return R.layout.activity_unsupported_camera;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "ON CREATE RUNNING");
        Intent intent = getIntent();

        Bundle bundle = intent.getBundleExtra("camera");

        // Without the bundle, all seven fields below stay null and the make, model, IP and phone
        // rows get a null caption.
        if (bundle != null) {
            mBridge   = bundle.getString("bridgeID");
            mAccount  = bundle.getString("account");
            mUserName = bundle.getString("userName");
            mPhone    = bundle.getString("userPhone");
            mMake     = bundle.getString("camMake");
            mModel    = bundle.getString("camModel");
            mIP       = bundle.getString("camIP");
        }

        camMake = findViewById(R.id.unsupported_make);
        camMake.setTVCaption(mMake);
        camMake.setOnClickListener(this);

        camModel = findViewById(R.id.unsupported_model);
        camModel.setTVCaption(mModel);
        camModel.setOnClickListener(this);

        camIP = findViewById(R.id.unsupported_cameraip);
        camIP.setTVCaption(mIP);
        camIP.setOnClickListener(this);

        camUser = findViewById(R.id.unsupported_username);
        camUser.setOnClickListener(this);

        camPass = findViewById(R.id.unsupported_password);
        camPass.setOnClickListener(this);

        userEmail = findViewById(R.id.unsupported_accountemail);
        // The email row is seeded from stored preferences instead of the bundle.
        mEmail = UtilSharedPrefs.getUserEmailId(this);
        userEmail.setTVCaption(mEmail);
        userEmail.setOnClickListener(this);

        userPhone = findViewById(R.id.unsupported_accountphone);
        userPhone.setOnClickListener(this);
        userPhone.setTVCaption(mPhone);

        userNotes = findViewById(R.id.unsupported_notes);
        userNotes.setOnClickListener(this);
    }

    //Menu Controls
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_save) {
            saveNsend();
        }

        // The save item is still passed on to the base handler after saveNsend starts, and the
        // base handler's return value is what the menu receives.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        // Each row opens the same kind of dialog, titled for that row and prefilled from the field
        // it was given in onCreate.
        switch (v.getId())
        {
            case R.id.unsupported_make :
                displayDialog(getString(R.string.activity_unsupported_cameraMake), mMake, camMake);
                break;
            case R.id.unsupported_password :
                displayDialog(getString(R.string.activity_unsupported_cameraPass), mPass, camPass);
                break;
            case R.id.unsupported_model :
                displayDialog(getString(R.string.activity_unsupported_cameraModel), mModel, camModel);
                break;
            case R.id.unsupported_username :
                displayDialog(getString(R.string.activity_unsupported_cameraUser), mUser, camUser);
                break;
            case R.id.unsupported_cameraip :
                displayDialog(getString(R.string.activity_unsupported_cameraIP), mIP, camIP);
                break;
            case R.id.unsupported_accountphone :
                displayDialog(getString(R.string.activity_unsupported_accountPhone), mPhone, userPhone);
                break;
            case R.id.unsupported_accountemail :
                displayDialog(getString(R.string.activity_unsupported_accountEmail), mEmail, userEmail);
                break;
            case R.id.unsupported_notes :
                displayDialog(getString(R.string.activity_unsupported_accountNotes), mNotes, userNotes);
                break;
        }
    }

    /**
     * OK changes only the caption of the row passed in and leaves the String behind currentVal as
     * it was, which is why saveNsend reads captions rather than fields.
     */
    private void displayDialog(String title, String currentVal, final ViewTextButtonWithCaption item)
    {
        final DialogEditText dialog = new DialogEditText(this, title, InputType.TYPE_CLASS_TEXT, currentVal);
        dialog.show();

        dialog.setDialogEditTextListener(new DialogEditText.DialogEditTextListener()
        {
            @Override
            public void onOk(String rTxt)
            {
                item.setTVCaption(rTxt);
                dialog.dismiss();
            }
        });
    }

    private void saveNsend()
    {
        // Builds one "Label: value" line per entry in the order shown, with no newline after
        // Notes. Bridge, account and requester come from the bundle fields, and the rest from the
        // current captions. A null field is concatenated as the text "null", as in "Bridge: null".
        String message =
                "Bridge: "   + mBridge + "\n" +
                "Account: "  + mAccount + "\n" +
                "Requested By: "  + mUserName + "\n" +
                "Make: "     + camMake.getStringCaption() + "\n" +
                "Model: "    + camModel.getStringCaption() + "\n" +
                "IP: "       + camIP.getStringCaption() + "\n" +
                "Username: " + camUser.getStringCaption() + "\n" +
                "Password: " + camPass.getStringCaption() + "\n" +
                "Email: "    + userEmail.getStringCaption() + "\n" +
                "Phone: "    + userPhone.getStringCaption() + "\n" +
                "Notes: "    + userNotes.getStringCaption();

        // The body is a JSON object with two string members: "subject" from a string resource and
        // "message" holding the text above.
        JSONObject postData = new JSONObject();
        try {
            postData.put("subject", getResources().getString(R.string.activity_unsupported_subject));
            postData.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ProgressDialog_EE progress_dlg = new ProgressDialog_EE(this, R.string.activity_unsupported_progress_dialog);
        // The progress dialog stays up until the success or the failure callback below dismisses
        // it.
        progress_dlg.show();

        UtilHttpFeedback.post(this, postData, "application/json", new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {

            }

            @Override
            public void onFinish_EE() {

            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headerArray, JSONObject response, JSONArray responseArray, String respString) {
                progress_dlg.dismiss();
                Toast.makeText(Activity_Contact_Support.this, R.string.activity_unsupported_feedback_toast, Toast.LENGTH_SHORT).show();
                // Success is the only path that closes the screen, after a confirmation toast.
                finish();
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headerArray, JSONObject response, JSONArray responseArray, String respString, Throwable throwable) {
                // On failure only the progress dialog goes away; the entered captions remain, so
                // save can be tried again.
                progress_dlg.dismiss();
            }
        });

    }
}
