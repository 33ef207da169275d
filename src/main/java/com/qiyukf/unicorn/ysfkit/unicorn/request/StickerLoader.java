/*
 * Posts an empty request to the app server's sticker path and reports the outcome to the callback
 * on the calling thread. A success passes the "stickers" list, and a failure passes the server's
 * return code.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.request;

import com.drabetor.nimconn.RequestData;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.util.HttpUtil;
import com.netease.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.ysfkit.unicorn.model.StickerInfo;

import java.util.HashMap;
import java.util.List;

/**
 * Fetches the sticker packages from the app's server; blocks, so it is called off the main thread.
 */
public class StickerLoader {

    public static void requestStickers(RequestCallback<List<StickerInfo>> callback) {
        try {
            Response response = HttpUtil.sendPost(RequestData.Url_Head + "app/stickers", new HashMap<Object, Object>(), new HashMap<String, String>());
            if (response.isSuccess()) {
                callback.onSuccess(response.getListWithKey("stickers", StickerInfo.class));
            } else {
                callback.onFailed(response.getReturncode());
            }
        } catch (Exception e) {
            // Any exception lands here, whether from the HTTP call, from parsing, or from the
            // callback's own onSuccess or onFailed.
            callback.onException(e);
        }
    }
}
