package com.velmetec.mobileapp.enum_ee.http;

/**
 * The asset_class of an image request; the query carries the lower-case name.
 */
public enum E_Asset_AssetClass {
    PRE("pre");

    private final String _value;

    E_Asset_AssetClass(String value) {
        _value = value;
    }

    @Override
    public String toString() {
        return _value;
    }
}
