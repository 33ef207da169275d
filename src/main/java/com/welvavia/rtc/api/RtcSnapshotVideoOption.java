/*
 * Options for snapshotVideo: no mirroring and JPEG output unless changed.
 */
package com.welvavia.rtc.api;

public class RtcSnapshotVideoOption {
    public boolean mirror = false;
    public Constants.ImageFileFormat format = Constants.ImageFileFormat.JPEG;

}
