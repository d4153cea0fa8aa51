package com.velmetec.mobileapp.enum_ee;

/**
 * The kind of build: DEVELOPMENT shows the extra debug menus and actions, PRODUCTION does not.
 */
public enum E_DeploymentType {
    DEVELOPMENT,
    PRODUCTION
}
