// Stand-in for the 3D transform GL pass (no GL here): it draws into its own output texture, whose
// id it hands back.
package com.welvavia.rtc.video;

import java.nio.FloatBuffer;

class GPUImageExtTransformFilter {
    private int outputTexture;

    GPUImageExtTransformFilter(String vertexShader, String fragmentShader) {
    }

    void onInit() {
        outputTexture = GPUImageInput.newTexture();
    }

    void setIgnoreAspectRatio(boolean ignore) {
    }

    void setAnchorTopLeft(boolean anchor) {
    }

    void initGPUImageInputFrameBuffer(int width, int height) {
    }

    void onOutputSizeChanged(int width, int height) {
    }

    void setTransform3D(float[] matrix) {
    }

    int onDrawToFBO(int texture, FloatBuffer cube, FloatBuffer textureCoords) {
        return outputTexture;
    }

    int onDrawToTexture(int texture, FloatBuffer cube, FloatBuffer textureCoords) {
        return outputTexture;
    }

    void destroy() {
        outputTexture = 0;
    }
}
