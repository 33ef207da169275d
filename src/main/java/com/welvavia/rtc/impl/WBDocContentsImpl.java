/*
 * Holds a document name and a URL list, both starting empty rather than null. Getters are
 * annotated for native callers, setters stay package-private, and setUrls stores the list
 * reference it is given.
 */
package com.welvavia.rtc.impl;

import java.util.ArrayList;
import java.util.List;

import video.pano.rtc.base.annotation.CalledByNative;
import video.pano.rtc.base.annotation.Keep;

public class WBDocContentsImpl {
    @CalledByNative @Keep
    public String getName() {
        return name;
    }

    @CalledByNative @Keep
    public List<String> getUrls() {
        return urls;
    }

    void setName(String docName) {
        name = docName;
    }

    void setUrls(List<String> docUrls) {
        urls = docUrls;
    }

    private String name = "";
    private List<String> urls = new ArrayList<>();
}
