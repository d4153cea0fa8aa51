package com.velmetec.mobileapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.view.ViewPane;

import java.util.ArrayList;
import java.util.List;

/**
 * The single row of the add-camera screen: the camera preview, its name, the camera's login
 * (shown only once the camera asks for one) and its tags as comma-separated text. The row is made
 * at once, so the preview can be updated before the list shows it. saveState() copies what was
 * typed into the public fields.
 */
public class Adapter_AddCameraList extends BaseAdapter {

    private static final String TAG = "Adapter_AddCameraList";

    public String cameraName;
    /** Null while the login fields are hidden. */
    public String cameraUserName;
    public String cameraPassword;
    public List<String> camTagNames = new ArrayList<>();

    public final ViewHolder holder;

    private final View _view;

    public Adapter_AddCameraList(Activity activity, LayoutInflater inflater, String cameraName) {
        this.cameraName = cameraName;

        _view = inflater.inflate(R.layout.listitem_addcamera, null, false);
        holder = new ViewHolder(_view);
        holder.etName.setText(cameraName);
    }

    public static class ViewHolder {
        public final ViewPane camPreview;
        public final ProgressBar progressBar;
        final EditText etName;
        final View credentials;
        final EditText etUserName;
        final EditText etPassword;
        final EditText etTags;

        ViewHolder(View view) {
            camPreview = (ViewPane) view.findViewById(R.id.listitem_addcamera_pane);
            progressBar = (ProgressBar) view.findViewById(R.id.listitem_addcamera_progressbar);
            etName = (EditText) view.findViewById(R.id.listitem_addcamera_et_name);
            credentials = view.findViewById(R.id.listitem_addcamera_credentials);
            etUserName = (EditText) view.findViewById(R.id.listitem_addcamera_et_username);
            etPassword = (EditText) view.findViewById(R.id.listitem_addcamera_et_password);
            etTags = (EditText) view.findViewById(R.id.listitem_addcamera_et_tags);
        }
    }

    /** Shows the login fields if they are hidden, hides them if they are shown. */
    public void togglePassword() {
        holder.credentials.setVisibility(
                holder.credentials.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void saveState() {
        cameraName = holder.etName.getText().toString().trim();

        boolean credentialsShown = holder.credentials.getVisibility() == View.VISIBLE;
        cameraUserName = credentialsShown ? holder.etUserName.getText().toString() : null;
        cameraPassword = credentialsShown ? holder.etPassword.getText().toString() : null;

        camTagNames = new ArrayList<>();
        for (String tag : holder.etTags.getText().toString().split(",")) {
            if (!tag.trim().isEmpty()) {
                camTagNames.add(tag.trim());
            }
        }
    }

    //region Adapter Overrides
    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return holder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return _view;
    }
    //endregion
}
