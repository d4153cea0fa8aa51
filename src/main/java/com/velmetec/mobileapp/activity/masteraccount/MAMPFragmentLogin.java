package com.velmetec.mobileapp.activity.masteraccount;

import com.velmetec.mobileapp.EagleEyeApplication;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.fragment.FragmentMyProfileLogin;

/**
 * The login tab of the master account's profile: the same e-mail and password change as the
 * user's own profile.
 */
public class MAMPFragmentLogin extends FragmentMyProfileLogin {

    @Override
    public CharSequence getPageTitle() {
        // Asked by the tab indicator before the page is attached, so not through the fragment.
        return EagleEyeApplication.getGlobalContext().getString(R.string.myprofile_pageTitle_login);
    }
}
