/*
 * Settings handed to RtcEngine.create, which returns null without building an engine when context
 * is null.
 */
package com.welvavia.rtc.api;

import android.content.Context;

public class RtcEngineConfig
{
    public Context context;

    public String appId;
    public String server;
    public Constants.AudioAecType audioAecType = Constants.AudioAecType.Default;
    // 视频用硬编码，默认为false
    public boolean videoCodecHwAcceleration = false;

    // Audio 场景
    public int audioScenario = 0;
    public RtcEngineCallback callback;
}
