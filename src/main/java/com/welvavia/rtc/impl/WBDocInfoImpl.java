/*
 * Describes a document by file id, name and creator id, defaulting to empty strings and 0. Getters
 * and setters are both annotated for native callers, so native code can fill an instance as well
 * as read it.
 */
package com.welvavia.rtc.impl;

import video.pano.rtc.base.annotation.CalledByNative;
import video.pano.rtc.base.annotation.Keep;

public class WBDocInfoImpl {
    @CalledByNative @Keep
    public String getFileID() {
        return fileId;
    }

    @CalledByNative @Keep
    public String getName() {
        return name;
    }

    @CalledByNative @Keep
    public long getCreator() {
        return creator;
    }

    @CalledByNative @Keep
    void setFileID(String docFileId) {
        fileId = docFileId;
    }

    @CalledByNative @Keep
    void setName(String docName) {
        name = docName;
    }

    @CalledByNative @Keep
    void setCreator(long docCreator) {
        creator = docCreator;
    }

    private String fileId = "";
    private String name = "";
    private long creator = 0;
}
