package com.welvavia.rtc.api;

import video.pano.VideoFrame;
import video.pano.VideoSink;
import video.pano.rtc.base.annotation.Keep;

/**
 * Interface implemented by clients to render video frames.
 */
public interface IVideoRender extends VideoSink {
    /**
     * The visible ranges of the image determine the status of the image, which we call the image scaling ratio.
     */
    @Keep
    public static enum ScalingRatio {
        // The image is scaled according to the SCALE_RATIO_FIT, the entire image can be visible
        SCALE_RATIO_FIT,
        // The image is scaled according to the SCALE_RATIO_ORIGINAL, only part of the image can be visible
        SCALE_RATIO_ORIGINAL
    }

    /**
     *  the layout of the image on the view
     * */
    @Keep
    public static enum ScalingType {
        /** Center aligned, displaying the entire content, different aspect ratio of view and the image may result in gaps */
        SCALE_ASPECT_FIT(0),

        /**
         * Center aligned, fill width and height, image may be cropped
         * */
        SCALE_ASPECT_FILL(2),

        /** Center aligned, displaying the entire content, different aspect ratio of view and the image may result in gaps,
         * Image default scale ratio SCALE_RATIO_FIT support panning */
        SCALE_ASPECT_BALANCED(1),

        /**
         * Center aligned, filled with the original dimensions of the image, image may be cropped,
         * Image default scale ratio SCALE_RATIO_ORIGINAL support panning
         * */
        SCALE_ASPECT_ADJUST(3);

        /**
         * The code is deliberately out of declaration order: ASPECT_FILL is 2 and ASPECT_BALANCED
         * is 1, so pass getValue() and not ordinal().
         */
        private int value;

        /**
         * Each constant stores its own code; ordinal position plays no part in what is sent.
         */
        ScalingType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Moves the visible area of a scaled image.
     * @param distanceX horizontal distance
     * @param distanceY vertical distance
     */
    void setMovingDistance (int distanceX, int distanceY);
    /**
     * Scale the image to a specified ratio around a focus point.
     * @param ratio The scaling ratio
     * @param centerX The abscissa of the focus in image coordinates
     * @param centerY The ordinate of the focus in image coordinates
     */
    void setScalingRatioWithFocus (float ratio, int centerX, int centerY);
    /**
     * Scale the image to a specified ratio.
     * @param ratio The ratio to be selected
     */
    void setScalingRatio (ScalingRatio ratio);
    /**
     * Sets the layout of the image on the view.
     * @param type The scaling type
     */
    void setScalingType(ScalingType type);
    /**
     * @return The current layout of the image on the view
     */
    ScalingType getScalingType();
    /**
     * Enables or disables mirror mode.
     * @param mirror true for mirror mode
     */
    void setMirror (boolean mirror);
    /**
     * @return Whether mirror mode is enabled
     */
    boolean getMirror ();

    /**
     * Callback of video image frame
     * @param videoFrame The frame to render
     */
    @Override
    void onFrame(VideoFrame videoFrame);
}
