/*
 * Channel join settings; by default serviceFlags is 3 and all audio is subscribed automatically.
 */
package com.welvavia.rtc.api;

public class RtcChannelConfig {
  /**
   * 订阅类型
   */
  public int serviceFlags = 3;
  /**
   * 发言人名字
   */
  public String userName;
  /**
   * 1v1 模式开关
   */
  public boolean mode_1v1;
  /**
   * 自动订阅房间所有音频流
   */
  public boolean subscribeAudioAll = true;
}
