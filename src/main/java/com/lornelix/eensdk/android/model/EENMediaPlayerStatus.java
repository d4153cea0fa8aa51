package com.lornelix.eensdk.android.model;

/**
 * Whether the player can play its current item. Unknown before the first start and after destroy.
 */
public enum EENMediaPlayerStatus {
    Unknown,
    ReadyToPlay,
    Failed
}
