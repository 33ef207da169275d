/*
 * Integer IDs for unread reminders; MainTab matches its reminderId against these, and INVALID (-1)
 * matches no tab.
 */
package com.drabetor.main.reminder;

public class ReminderId {

    /**
     * 会话未读
     */
    public static final int SESSION = 0;

    /**
     * 使用点未读
     */
    public static final int USE = 2;

    /**
     * 通讯录未读
     */
    public static final int CONTACT = 1;

    public static final int USERINFO =3;

    /**
     * 无效ID
     */
    public static final int INVALID = -1;

}
