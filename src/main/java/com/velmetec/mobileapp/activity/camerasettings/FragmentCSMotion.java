/*
 * Supplies the motion page of the camera settings: it inflates the motion layout and gives its
 * root a random translucent background, so each newly created view gets a different tint.
 */
package com.velmetec.mobileapp.activity.camerasettings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velmetec.mobileapp.R;

import java.util.Random;

public class FragmentCSMotion extends FragmentCS_Base {
    @Override
    public CharSequence getPageTitle() {
        return getResourceString (R.string.camerasettings_pageTitle_motion);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate (R.layout.fragment_camerasettings_motion, container, false);
        Random rnd = new Random();
        // Alpha 44 out of 255 keeps the tint faint, and nextInt(256) gives each color channel a
        // value from 0 to 255 inclusive.
        view.setBackgroundColor (Color.argb(44, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));
        return view;
    }
}
