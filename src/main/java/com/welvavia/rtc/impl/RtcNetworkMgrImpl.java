/*
 * Starts and stops the native network test for one native handle. Native code calls
 * onNetworkTestComplete with raw numbers. That method packs them into a NetworkQuality and passes
 * it to the callback given to the last startNetworkTest.
 */
package com.welvavia.rtc.impl;

import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.Constants.QResult;
import com.welvavia.rtc.api.RtcNetworkManager;

import video.pano.rtc.base.annotation.CalledByNative;

/**
 * Runs the native network test and hands its result to the caller's callback.
 */
public class RtcNetworkMgrImpl implements RtcNetworkManager {
    private final long mNativeHandle;
    private Callback mCallback;

    RtcNetworkMgrImpl(long nativeHandle) {
        mNativeHandle = nativeHandle;
    }

    /** Unknown ratings map to Unavailable. */
    static Constants.QualityRating ToQualityRating(int value) {
        for (Constants.QualityRating rating : Constants.QualityRating.values()) {
            if (rating.getValue() == value) {
                return rating;
            }
        }
        // Reached when no rating has the code, so an unknown code never throws.
        return Constants.QualityRating.Unavailable;
    }

    @Override
    public QResult startNetworkTest(String type, Callback callback) {
        // Stored before the native call, so it is kept even when the start fails. Any earlier
        // callback is replaced.
        mCallback = callback;
        // Passes this object as the native observer, which is how onNetworkTestComplete is
        // reached.
        return QResult.valueOf(startNetworkTest(mNativeHandle, type, this));
    }

    @Override
    public QResult stopNetworkTest() {
        // Leaves mCallback set, so a result native code still delivers after stopping reaches the
        // callback.
        return QResult.valueOf(stopNetworkTest(mNativeHandle));
    }

    @CalledByNative
    public void onNetworkTestComplete(int rating, float txLoss, float rxLoss, int rtt) {
        // Built even when no callback is set. The loss and rtt values are copied without
        // conversion.
        NetworkQuality quality = new NetworkQuality();
        quality.rating = ToQualityRating(rating);
        quality.txLoss = txLoss;
        quality.rxLoss = rxLoss;
        quality.rtt = rtt;
        if (mCallback != null) {
            mCallback.onNetworkTestComplete(quality);
        }
    }

    private native int startNetworkTest(long nativeHandle, String type, RtcNetworkMgrImpl observer);
    private native int stopNetworkTest(long nativeHandle);
}
