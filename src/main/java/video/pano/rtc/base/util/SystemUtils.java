package video.pano.rtc.base.util;

import android.content.Context;

import java.util.List;

import video.pano.rtc.impl.PLogger;

public class SystemUtils {
    /** Logs the runtime permissions still missing; true when none is. */
    public static boolean checkSelfPermission(Context context) {
        // Only logs the missing permissions; requesting them is up to the app.
        List<String> missing = SystemPermissionUtils.checkPermission(context);
        if (!missing.isEmpty()) {
            PLogger.w("[pano]", "missing permissions: " + missing);
        }
        return missing.isEmpty();
    }
}
