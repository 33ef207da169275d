package video.pano.rtc.impl;

import video.pano.EglBase;

/**
 * One root EGL context per process, shared by the codecs, the capture filters and the views.
 */
public class EglSharedContextHelper {
    private static EglBase sRootEgl;

    public static synchronized EglBase.Context getEglSharedContext() {
        // Created on the first call and kept for the life of the process, so every caller shares
        // one context.
        if (sRootEgl == null) {
            sRootEgl = EglBase.create();
        }
        return sRootEgl.getEglBaseContext();
    }
}
