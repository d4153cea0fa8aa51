package com.velmetec.mobileapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An empty, transparent page. The dashboard pager only uses its pages for swiping and titles;
 * the grid behind the pager shows the cameras.
 */
public class FragmentMock extends Fragment {

    private static final String TAG = "FragmentMock";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(inflater.getContext());
    }
}
