/*
 * Integer codes for whether a reminder has been read.
 */
package com.drabetor.session.model;

public class AckMsgReminderId {

    /**
     * 未读
     */
    public static final int UNREAD = 0;

    /**
     * 已读
     */
    public static final int READ = 1;


}
