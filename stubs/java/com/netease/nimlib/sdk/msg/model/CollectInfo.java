/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk.msg.model;

/** A favourite: data the app stored (a serialized message), with the time it was added. */
public class CollectInfo {
    private final String data;
    private final long createTime;

    public CollectInfo(String data, long createTime) {
        this.data = data;
        this.createTime = createTime;
    }

    public String getData() {
        return data;
    }

    public long getCreateTime() {
        return createTime;
    }
}
