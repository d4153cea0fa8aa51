package com.velmetec.mobileapp;

/**
 * A screen that a deep link can open directly.
 */
public interface DeepLinkInterface {
    /**
     * Builds the screens that would normally lie behind this one, so Back leads into the app
     * rather than out of it.
     */
    void createNavigationHierarchy();
}
