/*
 * Bundles a name and an ordered list of URLs; name starts empty, urls stays null until set.
 */
package com.welvavia.rtc.api;

import java.util.List;

public class WBDocContents {

    /**
     * Doc 支持url 列表，列表中的图片地址是按顺序展示的
     */
    public List<String> urls;

    /**
     * 备注：可以用在文档显示的名字中
     */
    public String name;

    public WBDocContents() {
        name = "";
    }
};
