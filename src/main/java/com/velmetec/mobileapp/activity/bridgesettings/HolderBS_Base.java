package com.velmetec.mobileapp.activity.bridgesettings;

import com.velmetec.mobileapp.ActivityBridgeSettings;
import com.velmetec.mobileapp.models.EENDevice;

/**
 * Base of the sections of the bridge settings screen. Each section finds its views through the
 * activity's handler and is filled from the device record by update, once from the cached copy
 * and again when a fetch changed it.
 */
public abstract class HolderBS_Base
{
    protected final String TAG = getClass().getSimpleName();

    public HolderBS_Base(ActivityBridgeSettings.Handler handler)
    {
    }

    public abstract void update(EENDevice device);
}
