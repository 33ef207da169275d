/*
 * Declares a network test started with a type string and a Callback that receives a
 * NetworkQuality; stopNetworkTest ends it.
 */
package com.welvavia.rtc.api;

public interface RtcNetworkManager {
    /**
     * Fields start at rating Unavailable, zero loss and zero rtt.
     */
    class NetworkQuality {
        public Constants.QualityRating rating = Constants.QualityRating.Unavailable;

        // 发送丢包率（0.0～1.0）。
        public float txLoss = 0.0f;

        // 接收丢包率（0.0～1.0）。
        public float rxLoss = 0.0f;

        // 往返时延（ms）。
        public int rtt = 0;
    }

    interface Callback {
        void onNetworkTestComplete(NetworkQuality quality);
    }

    Constants.QResult startNetworkTest(String type, Callback callback);
    Constants.QResult stopNetworkTest();
}
