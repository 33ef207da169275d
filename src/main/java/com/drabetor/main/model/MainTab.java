/*
 * Enumerates the three main screen tabs, tying each tab's position to its reminder ID, fragment
 * class, title string, layout and icon resources. Callers map back from either a reminder ID or a
 * tab position through the two linear lookups, which return null when nothing matches. Tab
 * position and reminder ID are separate keys: USE sits at position 1 but carries reminder ID 2, so
 * the two lookups must not be swapped.
 */
package com.drabetor.main.model;

import com.drabetor.R;
import com.drabetor.main.fragment.MainTabFragment;
import com.drabetor.main.fragment.SessionListFragment;
import com.drabetor.main.fragment.UseFragment;
import com.drabetor.main.fragment.UserInfoFragment;
import com.drabetor.main.reminder.ReminderId;

public enum MainTab {
    RECENT_CONTACTS(0, ReminderId.SESSION, SessionListFragment.class, R.string.main_tab_session, R.layout.session_list, R.drawable.main_tab_icon_bg_session),

    USE(1, ReminderId.USE, UseFragment.class, R.string.main_tab_contact, R.layout.use_list, R.drawable.main_tab_icon_bg_contact),

    USERINFO(2, ReminderId.USERINFO, UserInfoFragment.class, R.string.main_tab_setting, R.layout.maintab_userinfo_list, R.drawable.main_tab_icon_bg_settings);

    public final int tabIndex;      // Tab索引

    /**
     * Matched by fromReminderId; it differs from tabIndex for USE and USERINFO, so it cannot stand
     * in for the position.
     */
    public final int reminderId;          // 对应的话提醒ID

    public final int resId;               // Tab的名字

    public final int iconResid;           // Tab icon

    public final Class<? extends MainTabFragment> clazz;

    /**
     * Both constructors copy this from tabIndex, so it always equals the tab's position.
     */
    public final int fragmentId;

    public final int layoutId;

    /**
     * Leaves iconResid at 0; each declared tab uses the six-argument form instead.
     */
    MainTab(int tabIndex, int reminderId, Class<? extends MainTabFragment> clazz, int resId, int layoutId) {
        this.tabIndex = tabIndex;
        this.reminderId = reminderId;
        this.clazz = clazz;
        this.resId = resId;
        this.fragmentId = tabIndex;
        this.layoutId = layoutId;
        this.iconResid = 0;
    }

    MainTab(int tabIndex, int reminderId, Class<? extends MainTabFragment> clazz, int resId, int layoutId, int iconResid) {
        this.tabIndex = tabIndex;
        this.reminderId = reminderId;
        this.clazz = clazz;
        this.resId = resId;
        this.fragmentId = tabIndex;
        this.layoutId = layoutId;
        this.iconResid = iconResid;
    }

    /**
     * Scans tabs in declaration order and returns the first with that reminder ID, or null;
     * ReminderId.CONTACT (1) and INVALID (-1) match no tab, so fromReminderId(1) returns null.
     */
    public static final MainTab fromReminderId(int reminderId) {
        for (MainTab tab : values()) {
            if (tab.reminderId == reminderId) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Returns the tab at that position or null; fromTabIndex(2) is USERINFO, whereas
     * fromReminderId(2) is USE.
     */
    public static final MainTab fromTabIndex(int tabIndex) {
        for (MainTab tab : values()) {
            if (tab.tabIndex == tabIndex) {
                return tab;
            }
        }
        return null;
    }
}
