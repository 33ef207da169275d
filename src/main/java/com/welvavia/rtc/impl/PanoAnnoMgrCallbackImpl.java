/*
 * Receives annotation start and stop events from native code, identified by user and stream, by
 * user alone, or by external annotation id.
 */
package com.welvavia.rtc.impl;

public interface PanoAnnoMgrCallbackImpl {
    void onVideoAnnotationStart(long uid, int streamId);
    void onVideoAnnotationStop(long uid, int streamId);
    void onShareAnnotationStart(long userId);
    void onShareAnnotationStop(long userId);
    void onExternalAnnotationStart(String annotationId);
    void onExternalAnnotationStop(String annotationId);
}
