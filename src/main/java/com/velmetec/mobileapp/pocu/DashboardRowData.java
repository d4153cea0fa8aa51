package com.velmetec.mobileapp.pocu;

/**
 * One row of the device list: a section header or a device. sublistPosition is the device's index
 * in the adapter's list for its type (for a header, the section).
 */
public class DashboardRowData {
    /** The adapter uses the ordinal as the view type, so there are as many values as view types. */
    public enum Type {
        HEADER, BRIDGE, CAMERA_ATTACHED, CAMERA_SHARED, CAMERA_AVAILABLE, MANAGED_SWITCH, MANAGED_SWITCH_PORT
    }

    public final Type type;
    public final String text;
    public final String subtext;
    public final int sectionPosition;
    public final int listPosition;
    public final int sublistPosition;
    public final boolean indented;

    public DashboardRowData(Type type, String text, int sectionPosition, int listPosition, int sublistPosition) {
        this(type, text, null, sectionPosition, listPosition, sublistPosition, false);
    }

    public DashboardRowData(Type type, String text, int sectionPosition, int listPosition, int sublistPosition, boolean indented) {
        this(type, text, null, sectionPosition, listPosition, sublistPosition, indented);
    }

    public DashboardRowData(Type type, String text, String subtext, int sectionPosition, int listPosition, int sublistPosition) {
        this(type, text, subtext, sectionPosition, listPosition, sublistPosition, false);
    }

    private DashboardRowData(Type type, String text, String subtext, int sectionPosition, int listPosition, int sublistPosition, boolean indented) {
        this.type = type;
        this.text = text;
        this.subtext = subtext;
        this.sectionPosition = sectionPosition;
        this.listPosition = listPosition;
        this.sublistPosition = sublistPosition;
        this.indented = indented;
    }

    public boolean isHeader() {
        return type == Type.HEADER;
    }

    public boolean isBridge() {
        return type == Type.BRIDGE;
    }

    public boolean isCameraAttached() {
        return type == Type.CAMERA_ATTACHED;
    }

    public boolean isCameraShared() {
        return type == Type.CAMERA_SHARED;
    }

    public boolean isCameraAvailable() {
        return type == Type.CAMERA_AVAILABLE;
    }

    public boolean isSwitch() {
        return type == Type.MANAGED_SWITCH;
    }

    public boolean isSwitchPort() {
        return type == Type.MANAGED_SWITCH_PORT;
    }
}
