/*
 * Integer keys for user profile fields, numbered from 1 for nickname to 12 for QR code, with no
 * key used twice.
 */
package com.drabetor.contact.constant;

/**
 * User字段的key值
 */
public class UserConstant {
    public static final int KEY_NICKNAME = 1;
    public static final int KEY_GENDER = 2;
    public static final int KEY_BIRTH = 3;
    public static final int KEY_PHONE = 4;
    public static final int KEY_EMAIL = 5;
    public static final int KEY_SIGNATURE = 6;

    /**
     * Keys 7 to 12 continue the same sequence without a gap.
     */
    public static final int KEY_ALIAS = 7;
    public static final int KEY_REALNAME = 8;
    public static final int KEY_PROVINCE = 9;
    public static final int KEY_CITY = 10;
    public static final int KEY_DEPARTMENT = 11;
    public static final int KEY_QRCODE = 12;
}
