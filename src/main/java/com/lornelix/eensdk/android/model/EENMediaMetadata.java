package com.lornelix.eensdk.android.model;

/**
 * Describes the stream being played. The player keeps a slot for it but does not fill it yet, so
 * EENMediaPlayer.getMetadata() returns null.
 */
public final class EENMediaMetadata {
}
