package com.velmetec.mobileapp.enum_ee;

/**
 * A preview image's shape, width x height.
 */
public enum E_AspectRatio {
    RATIO_16x9(9f / 16f),
    RATIO_4x3(3f / 4f);

    private final float _heightPerWidth;

    E_AspectRatio(float heightPerWidth) {
        _heightPerWidth = heightPerWidth;
    }

    /**
     * Height divided by width, so a width times this value gives the height (16x9: 0.5625).
     */
    public float getAspectRatioAsFloat() {
        return _heightPerWidth;
    }
}
