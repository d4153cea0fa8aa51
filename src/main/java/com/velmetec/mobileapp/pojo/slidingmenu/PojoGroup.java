package com.velmetec.mobileapp.pojo.slidingmenu;

/**
 * A group of the dashboard's navigation drawer, matched by its label.
 */
public class PojoGroup {
    public final String label;

    public PojoGroup(String label) {
        this.label = label;
    }
}
