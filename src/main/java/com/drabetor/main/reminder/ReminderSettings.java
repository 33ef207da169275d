/*
 * Caps an unread count for display, so 150 shows as 99 while smaller counts pass through
 * unchanged.
 */
package com.drabetor.main.reminder;

public class ReminderSettings {
    public static final int MAX_UNREAD_SHOW_NUMBER = 99; // 最大未读数

    public static int unreadMessageShowRule(int unreadNum) {
        return Math.min(MAX_UNREAD_SHOW_NUMBER, unreadNum);
    }
}
