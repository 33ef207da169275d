package com.qiyukf.unicorn.ysfkit.uikit.session.emoji;

import com.qiyukf.unicorn.ysfkit.unicorn.model.StickerInfo;

import java.util.List;

/**
 * The emoticon panel's owner: it tells whether the sticker list is loaded and receives it once fetched.
 */
public interface IEmoticonSelectedListener {
    boolean isEmojiLoad();

    void onEmojiLoadSuccess(List<StickerInfo> stickers);
}
