/*
 * Lists which of the SDK's runtime permissions the app has not been granted.
 */
package video.pano.rtc.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class SystemPermissionUtils {
    /**
     * The result keeps this order, so CAMERA comes before RECORD_AUDIO.
     */
    private static final String[] RUNTIME_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /** The runtime permissions the SDK needs that the app does not hold yet. */
    public static List<String> checkPermission(Context context) {
        List<String> missing = new ArrayList<>();
        for (String permission : RUNTIME_PERMISSIONS) {
            // Context.checkSelfPermission needs API level 23. When both permissions are granted
            // the returned list is empty, never null.
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
