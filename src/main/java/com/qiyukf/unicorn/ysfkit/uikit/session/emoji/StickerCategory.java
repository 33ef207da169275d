package com.qiyukf.unicorn.ysfkit.uikit.session.emoji;

/**
 * A sticker tab: its name and the URL of its icon.
 */
public class StickerCategory {

    /**
     * Fixed at construction; the name is shown as page text in EmoticonView.
     */
    private final String name;
    private final String url;

    public StickerCategory(String name, String url) {
        this.name = name;
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
