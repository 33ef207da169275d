/*
 * Declares annotation drawing on a whiteboard view: startAnnotation takes the RtcWbView to draw
 * on, stopAnnotation ends it, and the setters in between choose tool, colour, size, style, scaling
 * and role. Every method except getToolType reports its outcome as a Constants.QResult. Callback
 * methods default to no-ops, so listeners override only the events they need.
 */
package com.welvavia.rtc.api;

public interface PanoAnnotation {
    interface Callback {
        default void onSnapshotComplete(Constants.QResult ret, String imagePath) {}
        default void onAnnoRoleChanged(Constants.WBRoleType roleType) {}
    }

    public enum AnnoScalingMode {
        Fit(0),
        /**
         * CropFill takes 2 and no constant takes 1, so getValue, not ordinal, gives the code.
         */
        CropFill(2),;

        private int value;

        AnnoScalingMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    Constants.QResult startAnnotation(RtcWbView wbView);
    Constants.QResult stopAnnotation();
    Constants.QResult setLineWidth(int lineWidth);
    Constants.QResult setColor(float red, float green, float blue, float alpha);
    /**
     * Takes the colour as a single int instead of four float components.
     */
    Constants.QResult setColor(int color);
    Constants.QResult setFontSize(int fontSize);
    Constants.QResult setFontStyle(Constants.WBFontStyle style);
    Constants.QResult setToolType(Constants.WBToolType toolType);
    Constants.QResult setScalingMode(AnnoScalingMode scalingMode);
    Constants.QResult setVisible(boolean bVisible);
    Constants.QResult setAspectSize(int aspectWidth, int aspectHeight);
    Constants.QResult enableLocalRender(boolean bEnable);
    Constants.QResult setRoleType(Constants.WBRoleType roleType);
    Constants.QResult clearContents();
    Constants.QResult clearUserContents(long userId);
    Constants.QResult undo();
    Constants.QResult redo();
    Constants.QResult snapshot(String folderPath);
    Constants.WBToolType getToolType();
    Constants.QResult setCallback(Callback callback);
}
