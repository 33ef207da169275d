/*
 * Stand-in for the IM SDK (com.netease.nimlib), which no registry serves: only the members
 * that the app calls, working in memory.
 */
package com.netease.nimlib.sdk.msg.model;

import java.util.List;

public class CollectInfoPage {
    private final List<CollectInfo> collectList;

    public CollectInfoPage(List<CollectInfo> collectList) {
        this.collectList = collectList;
    }

    public List<CollectInfo> getCollectList() {
        return collectList;
    }
}
