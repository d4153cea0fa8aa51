package com.velmetec.mobileapp.fragment;

import android.support.v4.app.Fragment;

/**
 * A pager page that names its own tab.
 */
public abstract class Fragment_BasePageTitle extends Fragment {

    public abstract CharSequence getPageTitle();
}
