/*
 * Selects a document conversion type and thumbnail flag, starting at JPG with needThumb false.
 */
package com.welvavia.rtc.api;

import com.welvavia.rtc.api.Constants.WBDocConvertType;

public class WBDocConvertConfig {
    public WBDocConvertType type;

    /**
     * 是否需要转码后产生缩略图
     */
    public boolean needThumb;

    public WBDocConvertConfig() {
        type = WBDocConvertType.JPG;
        needThumb = false;
    }
};
