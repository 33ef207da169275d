/*
 * Scans the platform's regular codec list for a hardware-accelerated codec of the requested
 * direction that supports video/avc. It stops at the first match.
 */
package com.welvavia.rtc.video;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Asks the platform codec list whether a hardware H.264 codec exists.
 */
public class VideoHwHelper {
    public static boolean hasH264HwEncoder() {
        return hasH264Hw(true);
    }

    public static boolean hasH264HwDecoder() {
        return hasH264Hw(false);
    }

    private static boolean hasH264Hw(boolean encoder) {
        // REGULAR_CODECS limits the list to codecs usable for ordinary buffer encoding and
        // decoding. isHardwareAccelerated needs API level 29.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder() == encoder && info.isHardwareAccelerated()) {
                for (String type : info.getSupportedTypes()) {
                    // The MIME type is compared ignoring case.
                    if (type.equalsIgnoreCase("video/avc")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
