package video.pano.rtc.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on first use and kept in preferences, so it stays the same across runs.
 */
public class DeviceUuid {
    /**
     * Synchronized so two first calls in one process cannot store different ids. apply writes in
     * the background, but later reads see the value at once.
     */
    public static synchronized String getDeviceID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PanoDeviceUuid", Context.MODE_PRIVATE);
        String id = prefs.getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", id).apply();
        }
        return id;
    }
}
