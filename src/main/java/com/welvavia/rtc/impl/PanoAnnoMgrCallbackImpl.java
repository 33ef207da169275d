package com.welvavia.rtc.impl;

/**
 * Callback interface that the native side calls on the annotation manager when video, share or
 * external annotations start or stop.
 */
public interface PanoAnnoMgrCallbackImpl {
    void onVideoAnnotationStart(long uid, int type);
    void onVideoAnnotationStop(long uid, int type);
    void onShareAnnotationStart(long streamId);
    void onShareAnnotationStop(long streamId);
    void onExternalAnnotationStart(String annotationId);
    void onExternalAnnotationStop(String annotationId);
}
