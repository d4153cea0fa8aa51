package com.velmetec.mobileapp.activity.bridgesettings;

import com.velmetec.mobileapp.ActivityBridgeSettings;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.models.EENDevice;
import com.velmetec.mobileapp.view.ViewTextButtonWithCaption;

/**
 * Information section of the bridge settings screen: the bridge's hardware as the device record
 * reports it (make, model, firmware, MAC and IP address, ESN). Read only, nothing is saved.
 */
public class HolderBSInformation extends HolderBS_Base
{
    ActivityBridgeSettings.Handler handler;

    public HolderBSInformation(ActivityBridgeSettings.Handler handler)
    {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void update(EENDevice device)
    {
        EENDevice.CameraInfo info = device.realmGet$cameraInfo();

        setCaption(R.id.activity_bridgesettings_information_tbwc_make, info.realmGet$make());
        setCaption(R.id.activity_bridgesettings_information_tbwc_model, info.realmGet$model());
        setCaption(R.id.activity_bridgesettings_information_tbwc_firmware, info.realmGet$version());
        setCaption(R.id.activity_bridgesettings_information_tbwc_macAddress, info.realmGet$mac());
        setCaption(R.id.activity_bridgesettings_information_tbwc_ipAddress, info.realmGet$ipaddr());
        setCaption(R.id.activity_bridgesettings_information_tbwc_esn, info.realmGet$esn());
    }

    private void setCaption(int id, String caption)
    {
        ViewTextButtonWithCaption tbwc = handler.findViewById(id);
        tbwc.setTVCaption(caption);
    }
}
