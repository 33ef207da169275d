/*
 * Receives true when screen-capture consent is granted, and false on denial, cancellation or
 * launch failure.
 */
package video.pano.rtc.impl.screen;

public interface ScreenPermissionCallback{
    void onScreenPermissionRequest(boolean status);
}
