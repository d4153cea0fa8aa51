/*
 * Backs the location section of the bridge settings screen. It hides the azimuth and range rows
 * and their dividers, fills street address, latitude, longitude and floor from a device's
 * settings, and lets each row be edited through a text dialog. The GPS button fills latitude and
 * longitude from the phone's current location, or asks the user to turn location on. Every edit
 * only updates the caption, caches the text, raises a flag and enables saving. updatePostParams
 * later copies the flagged values into a JSON object, and updateAndReset clears the flags without
 * touching Realm.
 */
package com.velmetec.mobileapp.activity.bridgesettings;

import android.content.Intent;
import android.location.Location;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.Button;

import com.velmetec.mobileapp.ActivityBridgeSettings;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.models.DeviceSettings;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.util.UtilLocation;
import com.velmetec.mobileapp.view.ViewTextButtonWithCaption;
import com.velmetec.mobileapp.view.dialog.DialogEditText;
import com.velmetec.mobileapp.view.dialog.DialogText;

import org.json.JSONException;
import org.json.JSONObject;

public class HolderBSLocation extends HolderBS_Base
{
    /**
     * Shared settings-screen handler, used for view lookups, the activity the dialogs open on, and
     * enabling save.
     */
    ActivityBridgeSettings.Handler handler;

    /**
     * One flag per field, raised by its dialog or, for latitude and longitude, also by the GPS
     * button; only updateAndReset lowers them.
     */
    boolean                     isUpdatedStreetAddress;
    boolean                     isUpdatedLatitude;
    boolean                     isUpdatedLongitude;
    boolean                     isUpdatedFloor;

    /**
     * Text exactly as entered or as built from the GPS fix; nothing is parsed or range-checked, so
     * these values go out as JSON strings.
     */
    String newStreetAddress = "";
    String newLatitude      = "";
    String newLongitude     = "";
    String newFloor         = "";

    public HolderBSLocation(ActivityBridgeSettings.Handler handler)
    {
        super(handler);
        this.handler = handler;

        // Both run at construction, before any update call can fill the rows.
        onCreateLocation();
        onCreateGPSButton();
    }

    /**
     * The rows hidden here are azimuth and range with their dividers; this section has no fields
     * or request keys for them.
     */
    private void onCreateLocation()
    {
        View azimuthView = handler.findViewById(R.id.fragment_settingscamera_location_tbwc_azimuth);
        azimuthView.setVisibility(View.GONE);

        View azimuthDividerView = handler.findViewById(R.id.fragment_settingscamera_location_tbwc_azimuth_divider);
        azimuthDividerView.setVisibility(View.GONE);

        View rangeView = handler.findViewById(R.id.fragment_settingscamera_location_tbwc_range);
        rangeView.setVisibility(View.GONE);

        View rangeDividerView = handler.findViewById(R.id.fragment_settingscamera_location_tbwc_range_divider);
        rangeDividerView.setVisibility(View.GONE);
    }

    private void onCreateGPSButton()
    {
        Button button = handler.findViewById(R.id.fragment_settingscamera_location_button_gps);
        button.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // A null result means no location could be obtained, and it leads to the turn-on
                // dialog instead.
                Location location = UtilLocation.getLocation(handler.getActivity());

                if (null != location)
                {
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();

                    {
                        // Double.toString keeps full double precision, giving text such as
                        // "47.60621", while values loaded in update come from a float through
                        // String.valueOf.
                        String latitude_s = Double.toString(latitude);
                        ViewTextButtonWithCaption tbwc = handler.findViewById(R.id.fragment_settingscamera_location_tbwc_latitude);
                        tbwc.setTVCaption(latitude_s);

                        String longitude_s = Double.toString(longitude);
                        tbwc = handler.findViewById(R.id.fragment_settingscamera_location_tbwc_longitude);
                        tbwc.setTVCaption(longitude_s);

                        // set cache, sans actual update to db
                        isUpdatedLatitude = true;
                        newLatitude = latitude_s;

                        // set cache, sans actual update to db
                        isUpdatedLongitude = true;
                        newLongitude = longitude_s;
                        // Both coordinates are flagged together, so one GPS tap replaces both in
                        // the next request; altitude and accuracy of the fix are not used.
                        handler.saveActionEnable();
                    }
                }
                else
                {
                    //ask for on
                    final DialogText dialogText =
                          new DialogText(handler.getActivity(),
                                               handler.getActivity().getString(R.string.global_gps),
                                               handler.getActivity().getString(R.string.global_gps_turnOn));

                    dialogText.hideHeader();
                    dialogText.show();
                    dialogText.setDialogTextListener(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            dialogText.dismiss();
                            // Opens the system location settings screen, using request code 0.
                            handler.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
                        }
                    });
                }

            }
        });

    }

    /**
     * Refreshes all four rows from the device and replaces their click listeners; cached edits and
     * flags are left untouched, so the rows can show stored values while older edits are still
     * queued for saving.
     */
    public void update(EENDevice device)
    {
        updateLocationStreetAddress(device);
        updateLocationLatitude(device);
        updateLocationLongitude(device);
        updateLocationFloor(device);
    }

    private void updateLocationStreetAddress(EENDevice device)
    {
        DeviceSettings settings = device.realmGet$settings();
        String streetAddress = settings.realmGet$street_address();

        // Both a real null and the literal text "null" in any letter case display as "None", and
        // that caption then becomes the edit dialog's starting text.
        if (null == settings.realmGet$street_address() || settings.realmGet$street_address().equalsIgnoreCase("null"))
        {
            streetAddress = "None";
        }

        final ViewTextButtonWithCaption tbwc = handler.findViewById(R.id.fragment_settingscamera_location_tbwc_streetAddress);
        tbwc.setTVCaption(streetAddress);

        tbwc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The dialog starts from the caption, so after an edit it shows the unsaved value.
                final String content = tbwc.getStringCaption();
                // The postal-address variation only affects the input type given to the dialog;
                // the returned value is accepted without validation.
                final DialogEditText diag =
                      new DialogEditText(handler.getActivity(),
                                                 tbwc.getStringLabel(),
                                                 InputType.TYPE_CLASS_TEXT |
                                                       InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS,
                                                 content);

                diag.show();
                diag.setDialogEditTextListener(new DialogEditText.DialogEditTextListener()
                {
                    @Override
                    public void onOk(String value)
                    {
                        tbwc.setTVCaption(value);
                        diag.dismiss();

                        // set cache, sans actual update to db
                        isUpdatedStreetAddress = true;
                        newStreetAddress = value;
                        handler.saveActionEnable();
                    }
                });
            }
        });
    }

    private void updateLocationLatitude(EENDevice device)
    {
        DeviceSettings settings = device.realmGet$settings();
        float latitudeFloat = settings.realmGet$latitude();

        String latitude = "None";


        // NaN marks a missing coordinate and shows "None"; any other float, 0.0 included, is shown
        // through String.valueOf, so for example 12.5f becomes "12.5".
        if (!Float.isNaN(latitudeFloat))
        {
            latitude = String.valueOf(latitudeFloat);
        }

        final ViewTextButtonWithCaption tbwc = handler.findViewById(R.id.fragment_settingscamera_location_tbwc_latitude);
        tbwc.setTVCaption(latitude);

        tbwc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final String content = tbwc.getStringCaption();
                // Signed decimal input allows values such as -33.86; the text is cached without
                // parsing, so numbers outside any coordinate range pass through.
                final DialogEditText diag =
                      new DialogEditText(handler.getActivity(),
                                                 tbwc.getStringLabel(),
                                                 InputType.TYPE_CLASS_NUMBER |
                                                       InputType.TYPE_NUMBER_FLAG_DECIMAL |
                                                       InputType.TYPE_NUMBER_FLAG_SIGNED,
                                                 content);


                diag.show();
                diag.setDialogEditTextListener(new DialogEditText.DialogEditTextListener()
                {
                    @Override
                    public void onOk(String value)
                    {
                        tbwc.setTVCaption(value);
                        diag.dismiss();

                        // set cache, sans actual update to db
                        isUpdatedLatitude = true;
                        newLatitude = value;
                        handler.saveActionEnable();
                    }
                });
            }
        });
    }

    private void updateLocationLongitude(EENDevice device)
    {
        DeviceSettings settings = device.realmGet$settings();
        float longitudeFloat = settings.realmGet$longitude();
        String longitude = "None";

        // Same NaN rule as latitude: NaN shows "None", and anything else shows its String.valueOf
        // text.
        if (!Float.isNaN(settings.realmGet$longitude()))
        {
            longitude = String.valueOf(longitudeFloat);
        }



        final ViewTextButtonWithCaption tbwc = handler.findViewById(R.id.fragment_settingscamera_location_tbwc_longitude);
        tbwc.setTVCaption(longitude);

        tbwc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final String content = tbwc.getStringCaption();
                final DialogEditText diag = new DialogEditText(handler.getActivity(),
                                                               tbwc.getStringLabel(),
                                                               InputType.TYPE_CLASS_NUMBER |
                                                                     InputType.TYPE_NUMBER_FLAG_DECIMAL |
                                                                     InputType.TYPE_NUMBER_FLAG_SIGNED,
                                                               content);

                diag.show();
                diag.setDialogEditTextListener(new DialogEditText.DialogEditTextListener()
                {
                    @Override
                    public void onOk(String value)
                    {
                        tbwc.setTVCaption(value);
                        diag.dismiss();

                        // set cache, sans actual update to db
                        isUpdatedLongitude = true;
                        newLongitude = value;
                        handler.saveActionEnable();
                    }
                });
            }
        });
    }


    private void updateLocationFloor(EENDevice device)
    {
        DeviceSettings settings = device.realmGet$settings();
        // Floor is shown with String.valueOf and, unlike the coordinates, has no missing-value
        // check.
        String floor = String.valueOf(settings.realmGet$floor());


        final ViewTextButtonWithCaption tbwc = handler.findViewById(R.id.fragment_settingscamera_location_tbwc_floor);
        tbwc.setTVCaption(floor);

        tbwc.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                final String content = tbwc.getStringCaption();
                // Number input without the decimal or signed flags, so the requested keyboard asks
                // for plain digits.
                final DialogEditText diag =
                      new DialogEditText(handler.getActivity(),
                                                 tbwc.getStringLabel(),
                                                 InputType.TYPE_CLASS_NUMBER,
                                                 content);

                diag.show();
                diag.setDialogEditTextListener(new DialogEditText.DialogEditTextListener()
                {
                    @Override
                    public void onOk(String value)
                    {
                        tbwc.setTVCaption(value);
                        diag.dismiss();

                        // set cache, sans actual update to db
                        isUpdatedFloor = true;
                        newFloor = value;
                        handler.saveActionEnable();
                    }
                });
            }
        });
    }

    /**
     * Each field goes into the object under its own key, as the entered string, only while its
     * flag is raised. Every put has its own try, so a failure on one key is printed and the others
     * still run; for example, editing only the floor to 3 adds just "floor": "3".
     */
    public void updatePostParams(JSONObject contentJSONObject)
    {
        if (isUpdatedStreetAddress)
        {
            try
            {
                contentJSONObject.put("street_address", newStreetAddress);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if (isUpdatedLatitude)
        {
            try
            {
                contentJSONObject.put("latitude", newLatitude);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if (isUpdatedLongitude)
        {
            try
            {
                contentJSONObject.put("longitude", newLongitude);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if (isUpdatedFloor)
        {
            try
            {
                contentJSONObject.put("floor", newFloor);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only lowers the flags; the cached strings stay but are not added again until a new edit
     * raises a flag, and no local record is changed here.
     */
    public void updateAndReset()
    {
        isUpdatedStreetAddress = false;
        isUpdatedLatitude = false;
        isUpdatedLongitude = false;
        isUpdatedFloor = false;
    }
}
