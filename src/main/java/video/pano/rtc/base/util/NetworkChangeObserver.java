/*
 * Callback that receives the current network type.
 */
package video.pano.rtc.base.util;

public interface NetworkChangeObserver {
    void onNetworkChanged(NetworkUtils.NetworkType networkType);
}
