package com.netease.nim.uikit.common.media.imagepicker.option;

/**
 * What the image picker offers: the kind of media, one or several at once, and how many at most.
 */
public class ImagePickerOption {

    public enum PickType {
        Image
    }

    private boolean showCamera;

    private PickType pickType = PickType.Image;

    private boolean multiMode;

    /**
     * Default 1. The launcher uses it only in multi mode and when it is above 1.
     */
    private int selectMax = 1;

    /**
     * Setters return this so calls can be chained.
     */
    public ImagePickerOption setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
        return this;
    }

    public ImagePickerOption setPickType(PickType pickType) {
        this.pickType = pickType;
        return this;
    }

    public ImagePickerOption setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
        return this;
    }

    public ImagePickerOption setSelectMax(int selectMax) {
        this.selectMax = selectMax;
        return this;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public int getSelectMax() {
        return selectMax;
    }
}
