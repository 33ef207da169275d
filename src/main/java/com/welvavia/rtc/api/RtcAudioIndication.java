/*
 * Callback invoked from native code with user audio levels; @Keep keeps its name intact.
 */
package com.welvavia.rtc.api;

import com.welvavia.coco.base.annotation.CalledByNative;
import com.welvavia.coco.base.annotation.Keep;
import com.welvavia.rtc.api.model.RtcAudioLevel;

public interface RtcAudioIndication {

    @CalledByNative
    @Keep
    void onUserAudioLevel(RtcAudioLevel level);
}
