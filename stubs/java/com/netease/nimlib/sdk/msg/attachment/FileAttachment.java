/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk.msg.attachment;

/** A file sent in a message: its name and size, and where it lies once downloaded. */
public class FileAttachment implements MsgAttachment {
    private final String displayName;
    private final long size;
    private String path;
    private final String pathForSave;

    /** path is empty until the file is on this device; pathForSave is where a download goes. */
    public FileAttachment(String displayName, long size, String path, String pathForSave) {
        this.displayName = displayName;
        this.size = size;
        this.path = path;
        this.pathForSave = pathForSave;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPathForSave() {
        return pathForSave;
    }
}
