package com.drabetor;

import android.app.Application;

public class NimApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        DemoCache.setContext(this);
    }
}
