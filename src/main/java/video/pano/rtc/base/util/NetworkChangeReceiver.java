/*
 * Connectivity broadcast receiver that re-reads the network type on each broadcast and passes it
 * to the observer. The intent's contents are never read.
 */
package video.pano.rtc.base.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its observer the current network type on each connectivity broadcast.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private final Context mContext;
    private NetworkChangeObserver mObserver;

    public NetworkChangeReceiver(Context context) {
        // Keeps the application context and queries connectivity with it instead of the context
        // each broadcast supplies.
        mContext = context.getApplicationContext();
    }

    public void setNetworkChangeObserver(NetworkChangeObserver observer) {
        mObserver = observer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no observer set, broadcasts are ignored.
        if (mObserver != null) {
            mObserver.onNetworkChanged(NetworkUtils.getConnectivityStatus(mContext));
        }
    }
}
