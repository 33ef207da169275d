// Stand-in for the two-pass brightness GL filter (no GL here): it draws into its own output
// texture, whose id it hands back.
package com.welvavia.rtc.video;

import java.nio.FloatBuffer;

class GPUImageExtBrightnessFilter {
    private int outputTexture;

    GPUImageExtBrightnessFilter(String vertexShader1, String fragmentShader1, String vertexShader2,
                                String fragmentShader2, boolean oesInput) {
    }

    void onInit() {
        outputTexture = GPUImageInput.newTexture();
    }

    void setBrightness(float brightness) {
    }

    void setDistanceNormalizationFactor(float factor) {
    }

    void initGPUImageInputFrameBuffer(int width, int height) {
    }

    void setTextureTransformMatrix(float[] matrix) {
    }

    void onOutputSizeChanged(int width, int height) {
    }

    int onDrawToTexture(int texture, FloatBuffer cube, FloatBuffer textureCoords) {
        return outputTexture;
    }

    void destroy() {
        outputTexture = 0;
    }
}
