package com.velmetec.mobileapp.enum_ee;

/**
 * The dashboard grid's zoom levels, from the most tiles per row (ZOOMOUT_2) to one tile per row
 * (ZOOMIN_2).
 */
public enum E_ScaleFactorMobile {
    ZOOMOUT_2,
    ZOOMOUT_1,
    DEFAULT,
    ZOOMIN_1,
    ZOOMIN_2
}
