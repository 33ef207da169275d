package com.welvavia.rtc.api;

/**
 *<p>音频混音管理</p>
 */
public interface RtcAudioMixingMgr {
  /**
   * The caller picks each taskId in createAudioMixingTask and passes the same id to start, stop,
   * update, pause, resume, seek and destroy. Callbacks report that id back. Seek positions are in
   * milliseconds.
   */
  interface Callback {
    /**
     * 音频混音状态改变时回调
     *
     * @param taskId    标识特定任务
     * @param state     混音状态
     */
    void onAudioMixingStateChanged(long taskId, Constants.AudioMixingState state);

  }

  /**
   * <p>设置回调</p>
   *
   * @param callback      回调
   * @return Constants.QResult      结果
   */
  Constants.QResult setCallback(Callback callback);

  /**
   * <p>新建一个混音任务</p>
   *
   * @param taskId      识别特定任务
   * @param filePath      文件路径
   * @return Constants.QResult      结果
   */
  Constants.QResult createAudioMixingTask(long taskId, java.lang.String filePath);

  /**
   * <p>销毁一个混音任务</p>
   *
   * @param taskId      标识特定任务
   * @return Constants.QResult      结果
   */
  Constants.QResult destroyAudioMixingTask(long taskId);

  /**
   * <p>打开一个混音任务</p>
   *
   * @param taskId      标识特定任务
   * @param cfg       配置
   * @return Constants.QResult      结果
   */
  Constants.QResult startAudioMixingTask(long taskId, RtcAudioMixingConfig cfg);

  /**
   * <p>关闭一个混音任务</p>
   *
   * @param taskId      标识特定任务
   * @return Constants.QResult      结果
   */
  Constants.QResult stopAudioMixingTask(long taskId);

  /**
   * <p>刷新配置</p>
   *
   * @param taskId      标识特定任务
   * @param cfg       配置
   * @return Constants.QResult      结果
   */
  Constants.QResult updateAudioMixingTask(long taskId, RtcAudioMixingConfig cfg);

  /**
   * <p>暂停播放</p>
   *
   * @param taskId      标识特定任务
   * @return Constants.QResult      结果
   */
  Constants.QResult pauseAudioMixing(long taskId);

  /**
   * <p>恢复播放</p>
   *
   * @param taskId      标识特定任务
   * @return Constants.QResult      结果
   */
  Constants.QResult resumeAudioMixing(long taskId);

  /**
   * <p>拖动进度条</p>
   *
   * @param taskId      标识特定任务
   * @param nTSInMs   进度条位置
   * @return Constants.QResult      结果
   */
  Constants.QResult seekAudioMixing(long taskId, long nTSInMs);

  /**
   * <p>获取播放信息时间戳</p>
   *
   * @param taskId      标识特定任务
   * @return long      结果
   */
  long getCurrentAudioMixingTimestamp(long taskId);

  /**
   * <p>获取文件播放总时长</p>
   *
   * @param taskId      标识特定任务
   * @return long      结果
   */
  long getAudioMixingDuration(long taskId);
}
