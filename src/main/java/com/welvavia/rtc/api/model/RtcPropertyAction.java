/*
 * Describes one property change: an ActionType, a property name and raw bytes.
 */
package com.welvavia.rtc.api.model;

import com.welvavia.rtc.api.Constants.ActionType;

public class RtcPropertyAction {
    public ActionType actionType;
    public String propName;
    public byte[] propValue;
}
