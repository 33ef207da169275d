/*
 * Receives per-annotation role changes and snapshot results from native code as raw ints.
 */
package com.welvavia.rtc.impl;

public interface PanoAnnoCallbackImpl {

    void onAnnoRoleChanged(int value);

    void onSnapshotComplete(int value, String path);
}
