/*
 * Wraps one native message service identified by a handle. Each request passes the handle to its
 * native method and converts the returned int code with QResult.valueOf. Native events arrive
 * through the @CalledByNative methods. Each of those forwards to the app's callback only while one
 * is set, and turns state and result codes into enums on the way.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.RtcMessageService;
import com.welvavia.rtc.api.model.RtcPropertyAction;

import video.pano.rtc.base.annotation.CalledByNative;

/**
 * Topics, user messages and channel properties through native code, whose events come back here
 * as codes and go on to the app's callback as enums.
 */
public class RtcMessageServiceImpl implements RtcMessageService {
    /**
     * Passed unchanged to every native call. This class only stores it.
     */
    private final long mNativeHandle;
    private Callback mCallback;

    RtcMessageServiceImpl(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    /** A null callback also stops native events. */
    @Override
    public QResult setCallback(Callback callback) {
        // The field is set before the native call, so it holds the new callback even when native
        // code reports failure.
        mCallback = callback;
        // With a callback, this object is registered with native code, so the on* methods below
        // receive events. With null, native code receives null.
        return QResult.valueOf(setCallback(mNativeHandle, callback != null ? this : null));
    }

    @Override
    public QResult subscribe(String topic) {
        return QResult.valueOf(subscribe(mNativeHandle, topic));
    }

    @Override
    public QResult unsubscribe(String topic) {
        return QResult.valueOf(unsubscribe(mNativeHandle, topic));
    }

    @Override
    public QResult publish(String topic, byte[] content) {
        return QResult.valueOf(publish(mNativeHandle, topic, content));
    }

    @Override
    public QResult sendMessage(long uid, byte[] content) {
        return QResult.valueOf(sendMessage(mNativeHandle, uid, content));
    }

    @Override
    public QResult broadcastMessage(byte[] content, boolean excludeSelf) {
        return QResult.valueOf(broadcastMessage(mNativeHandle, content, excludeSelf));
    }

    @Override
    public QResult setProperty(String name, byte[] content) {
        return QResult.valueOf(setProperty(mNativeHandle, name, content));
    }

    @CalledByNative
    public void onServiceStateChanged(int state, int result) {
        if (mCallback != null) {
            // The state code indexes the enum by ordinal, so a code outside the declared states
            // throws ArrayIndexOutOfBoundsException here.
            mCallback.onServiceStateChanged(Constants.MessageServiceState.values()[state], QResult.valueOf(result));
        }
    }

    @CalledByNative
    public void onSubscribeResult(String topic, int result) {
        if (mCallback != null) {
            mCallback.onSubscribeResult(topic, QResult.valueOf(result));
        }
    }

    @CalledByNative
    public void onTopicMessage(String topic, long uid, byte[] payload) {
        // The topic, sender id and payload array are passed on as received.
        if (mCallback != null) {
            mCallback.onTopicMessage(topic, uid, payload);
        }
    }

    @CalledByNative
    public void onPropertyChanged(RtcPropertyAction[] actions) {
        if (mCallback != null) {
            // The action array from native code is handed over as is.
            mCallback.onPropertyChanged(actions);
        }
    }

    @CalledByNative
    public void onUserMessage(long uid, byte[] payload) {
        if (mCallback != null) {
            mCallback.onUserMessage(uid, payload);
        }
    }

    private native int setCallback(long nativeHandle, RtcMessageServiceImpl callback);
    private native int subscribe(long nativeHandle, String topic);
    private native int unsubscribe(long nativeHandle, String topic);
    private native int publish(long nativeHandle, String topic, byte[] content);
    private native int sendMessage(long nativeHandle, long uid, byte[] content);
    private native int broadcastMessage(long nativeHandle, byte[] content, boolean excludeSelf);
    private native int setProperty(long nativeHandle, String name, byte[] content);
}
