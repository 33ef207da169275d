/*
 * Filter settings: OES texture type by default, without YUV data.
 */
package com.welvavia.rtc.api;

public class RtcVideoTextureFilterConfig {
    public Constants.TextureType textureType = Constants.TextureType.TextureOES;
    public boolean withYuv = false;
}
