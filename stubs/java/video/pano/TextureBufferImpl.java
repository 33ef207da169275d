// Stand-in for the video library's GL texture buffer. No GL here: toI420 cannot read the texture
// back and returns a blank frame of the same size.
package video.pano;

import android.graphics.Matrix;

public class TextureBufferImpl implements VideoFrame.TextureBuffer {
    private final int width;
    private final int height;
    private final Matrix transformMatrix;
    private Type type;
    private int id;

    public TextureBufferImpl(int width, int height, Type type, int id, Matrix transformMatrix) {
        this.width = width;
        this.height = height;
        this.type = type;
        this.id = id;
        this.transformMatrix = transformMatrix;
    }

    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    @Override public Type getType() { return type; }
    @Override public int getTextureId() { return id; }
    @Override public Matrix getTransformMatrix() { return transformMatrix; }
    @Override public VideoFrame.I420Buffer toI420() { return new I420BufferImpl(width, height); }
    @Override public void release() {}

    public void setTextureId(int id) {
        this.id = id;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
