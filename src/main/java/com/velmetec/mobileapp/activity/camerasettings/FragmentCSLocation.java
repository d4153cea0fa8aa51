/*
 * Shows and edits a camera's location settings by copying them from the camera's stored
 * DeviceSettings, read from Realm, into string fields when the view is created. Each setting is
 * bound to a captioned button that opens an edit dialog. Confirming the dialog updates the caption
 * and the matching field, and enables the save action. A GPS button can overwrite latitude and
 * longitude with the device's current location after the user confirms, or send the user to the
 * system location settings when none is available. The saver created at the end of onCreateView
 * receives this fragment, and the getters return the current strings.
 */
package com.velmetec.mobileapp.activity.camerasettings;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.java.RunnableP1;
import com.velmetec.mobileapp.models.DeviceSettings;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.util.UtilLocation;
import com.velmetec.mobileapp.util.UtilRunnable;
import com.velmetec.mobileapp.view.ViewTextButtonWithCaption;
import com.velmetec.mobileapp.view.dialog.DialogEditText;
import com.velmetec.mobileapp.view.dialog.DialogText;

import io.realm.Realm;

public class FragmentCSLocation extends FragmentCS_Base {
    private static final String KEY_CAMERA_ID = "KEY_CAMERAID";
    /**
     * Stays empty until onCreateView reads it from the arguments bundle set by newInstance.
     */
    String cameraId = "";

	/**
	 * Each field holds the text currently shown for its setting, including the placeholder "None"
	 * when the stored value was unset. Edit callbacks and the GPS dialog overwrite these fields,
	 * so the getters return what the user last confirmed, not the stored values.
	 */
	String streetAddress ;
    public String getStreetAddress () { return streetAddress; }
    String latitude;
	public String getLatitude () { return latitude; }
	String longitude;
	public String getLongitude () { return longitude; }
	String azimuth;
	public String getAzimuth () { return azimuth; }
	String range;
	public String getRange () { return range; }
	String floor;
	public String getFloor () { return floor; }

    //region Creating a new instance, POST blocks, etc...
	/**
	 * This is to create an instance of the class. Pass in the needed parameters
	 * and it does the rest.
	 * @param cameraId id of the camera whose location is shown
	 * @return the new fragment
	 */
	public static FragmentCSLocation newInstance(String cameraId) {
		FragmentCSLocation cameraLocation = new FragmentCSLocation();
		Bundle args = new Bundle();
        args.putString (KEY_CAMERA_ID, cameraId);
		cameraLocation.setArguments(args);
		return cameraLocation;
	}
	public void onCreateViewPost() {
		// Called as the last step of onCreateView, so the saver is attached only after every field
		// holds its loaded value.
		setSaver(new SaverCSLocation(getActivityHandler(), this));
	}
    //endregion

    //region Page title

	@Override
	public CharSequence getPageTitle() {
		return getResourceString (R.string.camerasettings_pageTitle_location);
	}
    //endregion

    //region Views, Dialogs, etc...
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate (R.layout.fragment_camerasettings_location, container, false);
		Bundle args = getArguments();
        // Falls back to an empty id when the argument is missing.
        cameraId = args.getString(KEY_CAMERA_ID, "");

        // Try-with-resources closes the Realm once the view is wired. The settings are copied into
        // plain strings first, so the listeners never read the Realm object after it is closed.
        try (Realm realm = Realm.getDefaultInstance()) {
            DeviceSettings deviceSettings = EENDevice.get(cameraId, realm).settings;
			String streetAddress_temp = deviceSettings.street_address;
			// A null address and the literal text "null" in any letter case are both treated as
			// unset and shown as "None".
			if ((deviceSettings.street_address == null) || deviceSettings.street_address.equalsIgnoreCase("null")) {
				streetAddress_temp = "None";
			}
			streetAddress = streetAddress_temp;
            initializeTextButtonWithCaption(view, R.id.fragment_settingscamera_location_tbwc_streetAddress,
                    streetAddress, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS, (String value) -> {
                        streetAddress = value;
                    });

			String latitude_temp = "None";
			// NaN marks an unset coordinate: a NaN latitude is shown as "None", and 45.5f is shown
			// as "45.5".
			if (!Float.isNaN(deviceSettings.latitude)) {
				latitude_temp =  String.valueOf(deviceSettings.latitude);
			}
			latitude = latitude_temp;
			initializeTextButtonWithCaption(view, R.id.fragment_settingscamera_location_tbwc_latitude,
					latitude, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
					(String value) -> {
						latitude = value;
					});

			String longitude_temp = "None";
			if (!Float.isNaN(deviceSettings.longitude)) {
				longitude_temp =  String.valueOf(deviceSettings.longitude);
			}
			longitude = longitude_temp;
			initializeTextButtonWithCaption(view, R.id.fragment_settingscamera_location_tbwc_longitude,
					longitude, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED,
					(String value) -> {
						longitude = value;
					});

			String azimuth_temp = "None";
			if (!Float.isNaN(deviceSettings.azimuth)) {
				azimuth_temp =  String.valueOf(deviceSettings.azimuth);
			}
			azimuth = azimuth_temp;
			initializeTextButtonWithCaption(view, R.id.fragment_settingscamera_location_tbwc_azimuth,
					azimuth, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
					(String value) -> {
						azimuth = value;
					});

			String range_temp = "None";
			// Range uses 0 rather than NaN to mark an unset value, so a stored range of 0 is shown
			// as "None".
			if (deviceSettings.range != 0) {
				range_temp =  String.valueOf(deviceSettings.range);
			}
			range = range_temp;
			initializeTextButtonWithCaption(view, R.id.fragment_settingscamera_location_tbwc_range,
					range, InputType.TYPE_CLASS_NUMBER,
					(String value) -> {
						range = value;
					});

			// Floor has no unset marker, so a stored 0 is shown as "0".
			floor = String.valueOf(deviceSettings.floor);
			initializeTextButtonWithCaption(view, R.id.fragment_settingscamera_location_tbwc_floor,
					floor, InputType.TYPE_CLASS_NUMBER,
					(String value) -> {
						floor = value;
					});

            Button buttonUseGPS = view.findViewById(R.id.fragment_settingscamera_location_button_gps);
            buttonUseGPS.setOnClickListener((View v) -> {
                Location gpsLocation = UtilLocation.getLocation(getActivity());
                String title = getResourceString(R.string.global_gps);
                // When no location is returned, the else branch asks the user to turn location on.
                if (gpsLocation != null) {
                    double gpsLatitude = gpsLocation.getLatitude();
                    double gpsLongitude = gpsLocation.getLongitude();
                    gpsLocation.getAltitude();
                    String message = getResourceString(R.string.global_gps_changeLatLong1) + ' ' + gpsLatitude + ' ' +
                            getResourceString(R.string.global_gps_changeLatLong2) + ' ' + gpsLongitude + ' ' +
                            getResourceString(R.string.global_questionmark);
                    DialogText dialogTextGPS = new DialogText(getActivity(), title, message);
                    dialogTextGPS.show();
                    // On confirmation, both captions and both fields are set from the same
                    // Double.toString text, so the screen and the getters agree. For example, 51.5
                    // gives "51.5" in both.
                    dialogTextGPS.setDialogTextListener(() -> {
                        getActivityHandler().saveActionEnable();
                        //noinspection ConstantConditions
                        ((ViewTextButtonWithCaption) view.findViewById(R.id.fragment_settingscamera_location_tbwc_latitude)).setTVCaption(Double.toString(gpsLatitude));
                        this.latitude = Double.toString(gpsLatitude);

                        //noinspection ConstantConditions
                        ((ViewTextButtonWithCaption) view.findViewById(R.id.fragment_settingscamera_location_tbwc_longitude)).setTVCaption(Double.toString(gpsLongitude));
                        this.longitude = Double.toString(gpsLongitude);
                        dialogTextGPS.dismiss();
                    });
                } else {
                    DialogText dialogTextGPS = new DialogText(getActivity(), title, getResourceString(R.string.global_gps_turnOn));
                    dialogTextGPS.show();
                    dialogTextGPS.setDialogTextListener(() -> {
                        dialogTextGPS.dismiss();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Opens the system location source settings with request code 0; this
                        // class does not handle a result.
                        startActivityForResult(intent, 0);
                    });
                }
            });
		}
		onCreateViewPost();
		return view;
	}
	/**
	 * Sets the starting caption. A click opens an edit dialog that uses the button's label as its
	 * title, the given input type, and the caption text at the time of the click. Because that
	 * text is read on each click, a later edit or a GPS update is what the dialog shows next time.
	 * On confirmation the method enables save, closes the dialog, updates the caption, and then
	 * passes the new text to myRunnable so the caller can store it.
	 */
	protected void initializeTextButtonWithCaption(View view, int viewId, final String presetString, final int editTextType,
                                                   final RunnableP1<String> myRunnable) {
		final ViewTextButtonWithCaption viewTextButtonWithCaption = view.findViewById(viewId);
        viewTextButtonWithCaption.setTVCaption(presetString);
        viewTextButtonWithCaption.setOnClickListener ((View v) -> {
            String originalText = viewTextButtonWithCaption.getStringCaption();
            final DialogEditText dialogEditText = new DialogEditText(getActivity(), viewTextButtonWithCaption.getStringLabel(), editTextType, originalText);
            dialogEditText.show();
            dialogEditText.setDialogEditTextListener(tempString -> {
				getActivityHandler().saveActionEnable();
				dialogEditText.dismiss();
				viewTextButtonWithCaption.setTVCaption(tempString);
				UtilRunnable.runRunnableIfNotNull(myRunnable, tempString);
			});
        });
    }
    //endregion
}
