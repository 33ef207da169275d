/*
 * Describes a document by file id, name and a long creator; strings start empty.
 */
package com.welvavia.rtc.api;

public class WBDocInfo {
    public String fileId;
    public String name;
    public long creator;

    public WBDocInfo() {
        fileId = "";
        name = "";
    }
};
