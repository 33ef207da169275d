package com.netease.nim.uikit.common.media.imagepicker.option;

/**
 * The picker's defaults (one image), for the caller to adjust.
 */
public class DefaultImagePickerOption extends ImagePickerOption {

    public static ImagePickerOption getInstance() {
        // A new object on each call, so changing one does not affect another caller's.
        return new DefaultImagePickerOption();
    }
}
