/*
 * Told the page index that paging has just selected.
 */
package com.qiyukf.unicorn.ysfkit.uikit.session.emoji;

public interface IEmoticonCategoryChanged {
    void onCategoryChanged(int pageIndex);
}
