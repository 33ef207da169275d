/*
 * Online states with integer codes 0, 1 and 2; getOnlineStateCode maps a code back to its state
 * and returns null for any other value.
 */
package com.drabetor.event;

public enum OnlineStateCode {
    Online(0),
    Busy(1),
    Offline(2);

    private int value;
    OnlineStateCode(int code)
    {
        value = code;
    }
    public int getValue()
    {
        return value;
    }
    public static OnlineStateCode getOnlineStateCode(int typeId)
    {
        switch (typeId) {
            case 0:return OnlineStateCode.Online;
            case 1:return OnlineStateCode.Busy;
            case 2:return OnlineStateCode.Offline;
            default:return null;
        }
    }
}
