/*
 * Hands out annotation objects by what they draw over: a user's screen share, one video stream of
 * a user, or an external stream named by a string, and reports each kind starting and stopping
 * through a Callback whose methods default to no-ops.
 */
package com.welvavia.rtc.api;

public interface PanoAnnotationManager {
    interface Callback {
        default void onShareAnnotationStart(long userId) {}
        default void onShareAnnotationStop(long userId) {}
        default void onVideoAnnotationStart(long userId, int streamId) {}
        default void onVideoAnnotationStop(long userId, int streamId) {}
        default void onExternalAnnotationStart(String streamId) {}
        default void onExternalAnnotationStop(String streamId) {}
    }

    PanoAnnotation getShareAnnotation(long userId);
    PanoAnnotation getVideoAnnotation(long userId, int streamId);
    PanoAnnotation getExternalAnnotation(String externalStreamId);
    Constants.QResult setCallback(Callback callback);
}
