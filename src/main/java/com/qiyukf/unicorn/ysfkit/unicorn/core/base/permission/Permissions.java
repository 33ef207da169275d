/*
 * Permission sets for the kit to request; RECORD_AUDIO holds only the microphone permission.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.core.base.permission;

import android.Manifest;

public class Permissions {

    public static final String[] RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};
}
