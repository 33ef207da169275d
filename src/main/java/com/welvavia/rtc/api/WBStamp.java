/*
 * Describes a stamp by id, resize flag and path; path starts null.
 */
package com.welvavia.rtc.api;

public class WBStamp {
    public String stampId;
    public boolean resizable;
    public String path;

    public WBStamp() {
        stampId = "";
        resizable = false;
    }
};
