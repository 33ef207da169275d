package com.qiyukf.unicorn.ysfkit.uikit.session.emoji;

import com.qiyukf.unicorn.ysfkit.unicorn.model.StickerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker tabs from the last loaded list: the default emoji set (id -1) when open, and one
 * category per other open package.
 */
public class StickerManager {

    private static final StickerManager instance = new StickerManager();

    private boolean openDefaultEmoji;

    private final List<StickerCategory> categories = new ArrayList<>();

    public static StickerManager getInstance() {
        return instance;
    }

    public boolean isOpenDefaultEmojy() {
        return openDefaultEmoji;
    }

    public List<StickerCategory> getCategories() {
        return categories;
    }

    public void loadStickerCategory(List<StickerInfo> stickers) {
        // Reset first, so each load replaces the last state; an empty list leaves the default set
        // closed and no categories.
        openDefaultEmoji = false;
        categories.clear();
        for (StickerInfo info : stickers) {
            if (info.getId() == -1) {
                // Only status 1 opens a package; the last id -1 entry decides the default set.
                openDefaultEmoji = info.getStatus() == 1;
            } else if (info.getStatus() == 1) {
                categories.add(new StickerCategory(info.getName(), info.getUrl()));
            }
        }
    }
}
