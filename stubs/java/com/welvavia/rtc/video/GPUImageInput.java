// Stand-in for the face-beauty GL pass (no GL here): it draws into its own output texture, whose
// id it hands back.
package com.welvavia.rtc.video;

import java.nio.FloatBuffer;

class GPUImageInput {
    private static int nextTexture = 1000;
    private int outputTexture;

    GPUImageInput(String vertexShader, String fragmentShader, boolean oesInput) {
    }

    static synchronized int newTexture() {
        return ++nextTexture;
    }

    void onInit() {
        outputTexture = newTexture();
    }

    void setBeautyLevel(float level) {
    }

    void onInputSizeChanged(int width, int height) {
    }

    void initGPUImageInputFrameBuffer(int width, int height) {
    }

    void setTextureTransformMatrix(float[] matrix) {
    }

    int onDrawToTexture(int texture, FloatBuffer cube, FloatBuffer textureCoords) {
        return outputTexture;
    }

    void destroy() {
        outputTexture = 0;
    }
}
