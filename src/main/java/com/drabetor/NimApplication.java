package com.drabetor;

import android.app.Application;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.qiyukf.unicorn.ysfkit.unicorn.util.ContextHolder;

public class NimApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DemoCache.setContext(this);
        NIMClient.init(this);
        NimUIKit.init(this);
        ContextHolder.init(this);
    }
}
