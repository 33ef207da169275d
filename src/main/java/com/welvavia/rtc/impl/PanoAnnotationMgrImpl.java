/*
 * Hands out annotation objects for video streams, screen shares and external ids. Each one is
 * created on first request with the current native handle and cached in one of three maps, so
 * later requests return the same instance. It is also the native event receiver: setCallback
 * registers this object with native code, and each start or stop event is logged and passed to the
 * app callback when one is set. destroy tears down every cached annotation, empties the maps and
 * zeroes the handle.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.PanoAnnotation;
import com.welvavia.rtc.api.PanoAnnotationManager;

import java.util.HashMap;
import java.util.Map;

import video.pano.rtc.impl.PLogger;

public class PanoAnnotationMgrImpl implements PanoAnnotationManager, PanoAnnoMgrCallbackImpl {
    private static final String TAG = "[pano]";
    private static final String kAnnotationIdPrefix = "pano-annotation-ext-";
    /**
     * Not final because destroy sets it to 0; annotations created after that receive the zero
     * handle.
     */
    private long mNativeHandle;

    private PanoAnnotationManager.Callback mCallback;

    private final Map<String, PanoVideoAnnotationImpl> mVideoAnnoMap;
    private final Map<String, PanoShareAnnotationImpl> mShareAnnoMap;
    private final Map<String, PanoExternalAnnotationImpl> mExternalAnnoMap;

    public PanoAnnotationMgrImpl(long handle) {
        mNativeHandle = handle;
        mVideoAnnoMap = new HashMap<>();
        mShareAnnoMap = new HashMap<>();
        mExternalAnnoMap = new HashMap<>();
    }

    /**
     * Annotations are destroyed before each map is cleared, since clearing drops the only
     * references this class holds to them.
     */
    void destroy() {
        for (PanoVideoAnnotationImpl annotation : mVideoAnnoMap.values()) {
            annotation.destroy();
        }
        mVideoAnnoMap.clear();
        for (PanoShareAnnotationImpl annotation : mShareAnnoMap.values()) {
            annotation.destroy();
        }
        mShareAnnoMap.clear();
        for (PanoExternalAnnotationImpl annotation : mExternalAnnoMap.values()) {
            annotation.destroy();
        }
        mExternalAnnoMap.clear();

        mNativeHandle = 0;
    }

    @Override
    public Constants.QResult setCallback(PanoAnnotationManager.Callback callback) {
        // The callback is stored before native registration. With null, native registration still
        // happens, and events are then only logged.
        mCallback = callback;
        AnnoMgrSetCallback(mNativeHandle, this);
        return Constants.QResult.OK;
    }

    @Override
    public PanoAnnotation getVideoAnnotation(long uid, int streamId) {
        // The key joins uid and stream id, for example uid 1001 and stream 2 give "1001-2", so
        // each stream of one user gets its own annotation.
        String key = uid + "-" + streamId;
        PanoVideoAnnotationImpl impl = mVideoAnnoMap.get(key);
        // On a miss the new annotation is cached, so repeated calls with the same key return one
        // shared instance.
        if (impl == null) {
            impl = new PanoVideoAnnotationImpl(mNativeHandle, uid, streamId);
            mVideoAnnoMap.put(key, impl);
        }
        return impl;
    }

    @Override
    public PanoAnnotation getShareAnnotation(long userId) {
        // Share annotations are keyed by the user id alone, for example "1001", so each user has
        // at most one.
        String key = String.valueOf(userId);
        PanoShareAnnotationImpl impl = mShareAnnoMap.get(key);
        if (impl == null) {
            impl = new PanoShareAnnotationImpl(mNativeHandle, userId);
            mShareAnnoMap.put(key, impl);
        }
        return impl;
    }

    @Override
    public PanoAnnotation getExternalAnnotation(String annotationId) {
        // Ids without the required prefix get null and nothing is cached; a null id throws
        // NullPointerException here.
        if (!annotationId.startsWith(kAnnotationIdPrefix)) {
            return null;
        }
        PanoExternalAnnotationImpl impl = mExternalAnnoMap.get(annotationId);
        if (impl == null) {
            impl = new PanoExternalAnnotationImpl(mNativeHandle, annotationId);
            mExternalAnnoMap.put(annotationId, impl);
        }
        return impl;
    }

    @Override
    public void onVideoAnnotationStart(long uid, int streamId) {
        PLogger.i(TAG, "PanoAnnotationMgrImpl.onVideoAnnotationStart " + uid + ", " + streamId);
        // Events that arrive before setCallback, or while the callback is null, are logged and
        // dropped; the same check guards every handler below.
        if (mCallback != null) {
            mCallback.onVideoAnnotationStart(uid, streamId);
        }
    }

    @Override
    public void onVideoAnnotationStop(long uid, int streamId) {
        PLogger.i(TAG, "PanoAnnotationMgrImpl.onVideoAnnotationStop " + uid + ", " + streamId);
        if (mCallback != null) {
            mCallback.onVideoAnnotationStop(uid, streamId);
        }
    }

    @Override
    public void onShareAnnotationStart(long userId) {
        PLogger.i(TAG, "PanoAnnotationMgrImpl.onShareAnnotationStart " + userId);
        if (mCallback != null) {
            mCallback.onShareAnnotationStart(userId);
        }
    }

    @Override
    public void onShareAnnotationStop(long userId) {
        PLogger.i(TAG, "PanoAnnotationMgrImpl.onShareAnnotationStop " + userId);
        if (mCallback != null) {
            mCallback.onShareAnnotationStop(userId);
        }
    }

    @Override
    public void onExternalAnnotationStart(String annotationId) {
        PLogger.i(TAG, "PanoAnnotationMgrImpl.onExternalAnnotationStart " + annotationId);
        if (mCallback != null) {
            mCallback.onExternalAnnotationStart(annotationId);
        }
    }

    @Override
    public void onExternalAnnotationStop(String annotationId) {
        PLogger.i(TAG, "PanoAnnotationMgrImpl.onExternalAnnotationStop " + annotationId);
        if (mCallback != null) {
            mCallback.onExternalAnnotationStop(annotationId);
        }
    }

    private native int AnnoMgrSetCallback(long handle, PanoAnnoMgrCallbackImpl callback);
}
