package com.velmetec.mobileapp.pocu;

import com.velmetec.mobileapp.enum_ee.E_AspectRatio;
import com.velmetec.mobileapp.enum_ee.E_ScaleFactorMobile;

/**
 * How a page of panes is drawn: grid scale, picture shape, pane header and border. By default
 * 16x9 with a header and no border.
 */
public class EENPageSettings {
    private final E_ScaleFactorMobile scaleFactor;
    private E_AspectRatio aspectRatio = E_AspectRatio.RATIO_16x9;
    private boolean showHeader = true;
    private boolean showBorder = false;

    public EENPageSettings(E_ScaleFactorMobile scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public E_ScaleFactorMobile getScaleFactor() {
        return scaleFactor;
    }

    public E_AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(E_AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public boolean getShowHeader() {
        return showHeader;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public boolean getShowBorder() {
        return showBorder;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }
}
