/*
 * Carries document conversion options, defaulting to the JPG convert type value and no thumbnails.
 * Native code reads them through the annotated getters, while the setters stay package-private.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;

import video.pano.rtc.base.annotation.CalledByNative;
import video.pano.rtc.base.annotation.Keep;

public class WBDocConvertConfigImpl {
    @CalledByNative @Keep
    public int getType() {
        return type;
    }

    @CalledByNative @Keep
    public boolean getNeedThumb() {
        return needThumb;
    }

    void setType(int docType) {
        type = docType;
    }

    void setNeedThumb(boolean enable) {
        needThumb = enable;
    }

    private int type = Constants.WBDocConvertType.JPG.getValue();
    private boolean needThumb = false;
}
