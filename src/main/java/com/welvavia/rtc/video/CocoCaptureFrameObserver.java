/*
 * Runs GPU effects on camera frames that arrive as textures and can pass each frame on to a
 * texture filter supplied by the application. For each texture frame, onVideoFrameFilter holds
 * mFilterLock and runs two stages in order, each synchronously on one dedicated GL thread that
 * owns an offscreen pbuffer EGL context sharing mEglSharedContext. The first stage is the built-in
 * one: face beauty with an optional transform, or the transform alone, or brightness. The second
 * is the external filter, and any stage that yields a new texture writes its id and type RGB into
 * the frame buffer. Setters store values on the caller's thread and post updates to filters that
 * already exist, while filters are built lazily on the GL thread from the stored values. Either
 * setBuiltinTransformParameters overload rebuilds resultMat, and release posts teardown of every
 * GL object and of the thread.
 */
package com.welvavia.rtc.video;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;

import com.welvavia.coco.api.IVideoFrameFilter;
import com.welvavia.rtc.api.Constants;
import com.welvavia.rtc.api.RtcVideoTextureFilter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import video.pano.EglBase;
import video.pano.RendererCommon;
import video.pano.TextureBufferImpl;
import video.pano.ThreadUtils;
import video.pano.VideoFrame;
import video.pano.YuvHelper;
import video.pano.android.gpuimage.util.TextureRotationUtil;
import video.pano.rtc.impl.PLogger;

public class CocoCaptureFrameObserver implements IVideoFrameFilter {
    /**
     * Full-frame quad in clip space, corners ordered bottom-left, bottom-right, top-left,
     * top-right; used as the vertex positions whenever anchorTopLeft is false.
     */
    public static final float CUBE[] = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Same corner order as CUBE but spanning 0 to 1 on each axis, so it covers a quarter of clip
     * space; chosen instead of CUBE by the transform filters when anchorTopLeft is true.
     */
    public static final float CUBE_TL[] = {
        0.0f, 0.0f,
        1.0f, 0.0f,
        0.0f, 1.0f,
        1.0f, 1.0f,
    };

    /**
     * Filled once in the constructor and only read afterwards; they are direct, native-order
     * buffers because GL reads vertex data from native memory, and their position is reset to 0 so
     * reads start at the first vertex.
     */
    private final FloatBuffer gLCubeBuffer;
    private final FloatBuffer gLCubeBufferTL;
    private final FloatBuffer gLTextureBuffer;

    private static final String TAG = "CocoCaptureFrameObserver";
    /**
     * The thread and its handler are created by the first frame; release sets mEglHandler back to
     * null, so the next frame creates a fresh pair.
     */
    private HandlerThread mHandlerThread = null;
    private Handler mEglHandler = null;
    private EglBase mEglBase = null;
    /**
     * Taken by onVideoFrameFilter, enableInternalFilter and setExternalFilter, so a filter cannot
     * be enabled or swapped while a frame is passing through both stages.
     */
    private final Object mFilterLock = new Object();
    /**
     * Set whenever the filter setup changes; the next GL pass makes the EGL context current again
     * and clears the flag.
     */
    private boolean mNeedRemake = false;

    private boolean mInternalFilterEnabled = false;
    /**
     * Created on the GL thread the first time face beauty runs, and destroyed only by release.
     */
    private GPUImageInput mFaceBeautifyFilter;
    private float mBeautifyLevel = 0.5f;

    private RtcVideoTextureFilter mExternalFilter = null;
    /**
     * Decides whether an external filter may coexist with the internal one, and whether a camera
     * texture is converted to a 2D texture before it reaches the external filter.
     */
    private Constants.TextureType mExternalTextureType = Constants.TextureType.Texture2D;
    private boolean mCopyYuv = false;
    /**
     * Reused for every frame of the same size; with both at 460800 bytes for 640x480, a frame of
     * that size allocates nothing new.
     */
    private ByteBuffer mYuvBuffer = null;
    private byte[] mYuvArray = null;

    private boolean mDoFaceBeauty = false;
    private boolean mDoBuiltinTransform = false;
    /**
     * mTransFilterInput samples the camera texture directly through the OES shader, and
     * mInternalTransFilter samples the face-beauty output through the 2D shader, so each is built
     * from a different fragment shader.
     */
    private GPUImageExtTransformFilter mTransFilterInput;
    private GPUImageExtTransformFilter mInternalTransFilter;

    private boolean mDoBrightness = false;
    private GPUImageExtBrightnessFilter mExtBrightnessInput;
    private float mBrightness = 0.0f;
    /**
     * Starts at 8 and is replaced by 1 - smoothness on the first setSmoothness call.
     */
    private float mdistanceNormalizationFactor = 8;
    /**
     * Converts a non-RGB texture into a 2D texture for an external filter that requested
     * Texture2D; its fixed flip matrix is set once, when it is created.
     */
    private GPUImageExtTransformFilter mDummyFilter;

    /**
     * Running totals changed by setBuiltinTransformParameters: the scales multiply, while the
     * rotations (in degrees) and projections add.
     */
    private float mXScaling = 1.0f;
    private float mYScaling = 1.0f;
    private float mXRotation = 0.0f;
    private float mYRotation = 0.0f;
    private float mZRotation = 0.0f;
    private float mXProject = 0.0f;
    private float mYProject = 0.0f;
    /**
     * Final 4x4 column-major matrix handed to the transform filters on every frame; it starts as
     * identity, so transform filters built before any parameters are set leave the image geometry
     * as it is.
     */
    private float[] resultMat = new float[16];
    /**
     * Homography from calcMatRectToQuad for the current corner positions; it reaches resultMat
     * only through the corner overload of setBuiltinTransformParameters.
     */
    private float[] perspectiveMat = new float[16];

    private boolean mMirror = false;
    /**
     * Default corners of the quad that mOrigin maps onto; with these values calcMatRectToQuad
     * gives x' = x and y' = 1 - y, a vertical flip of the unit square.
     */
    private float mXTopLeft = 1.0f;
    private float mYTopLeft = 0.0f;
    private float mXTopRight = 0.0f;
    private float mYTopRight = 0.0f;
    private float mXBottomLeft = 1.0f;
    private float mYBottomLeft = 1.0f;
    private float mXBottomRight = 0.0f;
    private float mYBottomRight = 1.0f;
    /**
     * Read by calcMatRectToQuad as x origin, y origin, y extent, x extent; both extents are 1, so
     * the source rectangle is the unit square.
     */
    private float[] mOrigin = {0.0f, 0.0f, 1.0f, 1.0f};

    /**
     * False after the scale and rotation overload and true after the corner overload. The
     * transform filters receive it only when first built, while the choice between CUBE_TL and
     * CUBE reads it again on every frame.
     */
    private boolean anchorTopLeft = false;
    /**
     * Updated from every frame and read by changeQuadVertex; until the first frame arrives, corner
     * offsets are mapped as for 270 degrees.
     */
    private int mVideoRotation = 270;

    /**
     * Passed to EglBase.create so that the GL thread's context can sample the textures carried by
     * the incoming frames.
     */
    private EglBase.Context mEglSharedContext;

    public CocoCaptureFrameObserver(EglBase.Context eglSharedContext) {
        mEglSharedContext = eglSharedContext;
        // Four bytes per float, so the 8 floats of CUBE need 32 bytes.
        gLCubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) gLCubeBuffer.put(CUBE)).position(0);

        gLCubeBufferTL = ByteBuffer.allocateDirect(CUBE_TL.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
        ((Buffer) gLCubeBufferTL.put(CUBE_TL)).position(0);

        gLTextureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) gLTextureBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION)).position(0);

        // Identity starting values, so the transform filters have a usable matrix even if no
        // setter has run yet.
        Matrix.setIdentityM(resultMat, 0);
        Matrix.setIdentityM(perspectiveMat, 0);
    }

    /**
     * Each frame first gets a possible YUV copy, then the internal stage, then the external stage,
     * and the texture id and type may be rewritten in place on the frame's buffer. Only texture
     * buffers are processed; any other buffer passes through unchanged. The result is true in
     * every case.
     */
    @Override
    public boolean onVideoFrameFilter(VideoFrame frame) {
        // Runs on the first frame and again after release, because release clears mEglHandler.
        if (mEglHandler == null) {
            mHandlerThread = new HandlerThread("VideoFrameFilterThread");
            mHandlerThread.start();
            mEglHandler = new Handler(mHandlerThread.getLooper());
        }

        VideoFrame.Buffer buffer = frame.getBuffer();
        // Stored before processing so that later corner adjustments in changeQuadVertex follow the
        // rotation of the latest frame.
        mVideoRotation = frame.getRotation();
        if (buffer instanceof TextureBufferImpl) {
            synchronized (mFilterLock) {
                byte[] yuvBuffer = null;
                // The byte copy is made only when an external filter exists and asked for YUV;
                // otherwise that filter receives null.
                if (null != mExternalFilter && mCopyYuv) {
                    VideoFrame.I420Buffer i420Buffer = buffer.toI420();
                    // Chroma planes are half size rounded up, so a 641x481 frame has 321x241 U and
                    // V planes; for 640x480 the total is 307200 + 2 * 76800 = 460800 bytes.
                    int widthU = (i420Buffer.getWidth() + 1) / 2;
                    int heightU = (i420Buffer.getHeight() + 1) / 2;
                    int bufferSize = i420Buffer.getWidth() * i420Buffer.getHeight()
                            + widthU * 2 * heightU;
                    // Both buffers are replaced together whenever the frame size changes, which
                    // keeps mYuvArray exactly as long as mYuvBuffer's limit.
                    if (null == mYuvBuffer || mYuvBuffer.limit() != bufferSize) {
                        mYuvBuffer = ByteBuffer.allocateDirect(bufferSize);
                        mYuvArray = new byte[bufferSize];
                    }
                    // Packs the Y, U and V planes one after another into mYuvBuffer, dropping any
                    // stride padding, so the layout is width*height bytes of Y followed by the two
                    // chroma planes.
                    YuvHelper.I420Copy(i420Buffer.getDataY(), i420Buffer.getStrideY(),
                            i420Buffer.getDataU(), i420Buffer.getStrideU(),
                            i420Buffer.getDataV(), i420Buffer.getStrideV(),
                            mYuvBuffer,
                            i420Buffer.getWidth(), i420Buffer.getHeight());
                    // A direct buffer may have no backing array, or one with an offset, so the
                    // copy is read out into a plain array of exactly bufferSize bytes.
                    ((Buffer) mYuvBuffer).position(0);
                    mYuvBuffer.get(mYuvArray);
                    yuvBuffer = mYuvArray;
                    // The I420 conversion is released as soon as its bytes have been copied, so it
                    // is not held across the GL stages.
                    i420Buffer.release();
                }

                // Internal before external, so the external filter sees the texture the internal
                // stage produced.
                internalFilterProcess((TextureBufferImpl) buffer);
                externalFilterProcess((TextureBufferImpl) buffer, frame.getRotation(), yuvBuffer);
            }
        }

        // Frames are never dropped here.
        return true;
    }

    /**
     * The GL objects are destroyed on the GL thread because they belong to the EGL context current
     * there. Clearing mEglHandler at once makes the setters stop posting, and it makes the next
     * frame start a new thread and EGL context.
     */
    public void release() {
        if (null != mEglHandler) {
            CocoCaptureFrameObserver observer = this;
            // The thread the teardown is posted to is the one it quits, even when a later frame
            // has already started a new one.
            HandlerThread handlerThread = mHandlerThread;
            // Everything posted to the handler before this task still runs first, in order, before
            // the teardown.
            mEglHandler.post(() -> {
                if (null != observer.mFaceBeautifyFilter) {
                    observer.mFaceBeautifyFilter.destroy();
                    observer.mFaceBeautifyFilter = null;
                }
                if (null != observer.mTransFilterInput) {
                    observer.mTransFilterInput.destroy();
                    observer.mTransFilterInput = null;
                }
                if (null != observer.mInternalTransFilter) {
                    observer.mInternalTransFilter.destroy();
                    observer.mInternalTransFilter = null;
                }
                if (null != observer.mDummyFilter) {
                    observer.mDummyFilter.destroy();
                    observer.mDummyFilter = null;
                }
                if (null != observer.mExternalFilter) {
                    observer.mExternalFilter.releaseOnGlThread();
                    observer.mExternalFilter = null;
                }
                if (null != observer.mExtBrightnessInput) {
                    observer.mExtBrightnessInput.destroy();
                    observer.mExtBrightnessInput = null;
                }

                // The EGL base is released last, so every filter above is destroyed while its
                // context is still current.
                if (null != observer.mEglBase) {
                    observer.mEglBase.release();
                    observer.mEglBase = null;
                }

                // Quitting inside the task ends the thread only after the teardown has run.
                handlerThread.quit();
            });
            // Cleared straight away rather than inside the task, so new calls do not queue work
            // behind the teardown.
            mEglHandler = null;
        }
    }

    /**
     * Read on the GL thread by the next frame, and it has effect only while
     * enableInternalFilter(true) is in force.
     */
    public void setDoFaceBeauty(boolean doFaceBeauty) {
        mDoFaceBeauty = doFaceBeauty;
    }

    /**
     * Brightness is applied only when neither face beauty nor the builtin transform is on, because
     * those branches come first in internalFilterProcess.
     */
    public void setDoExtBrightness(boolean doBrightness) {
        mDoBrightness = doBrightness;
    }

    /**
     * Switching off restores every scale, rotation, projection and corner to its default. The
     * perspective matrix is recomputed either way, but resultMat changes only in the two
     * setBuiltinTransformParameters overloads.
     */
    public void setDoBuiltinTransform(boolean doBuiltinTransform) {
        mDoBuiltinTransform = doBuiltinTransform;
        if (!mDoBuiltinTransform) {
            mXScaling = 1.0f;
            mYScaling = 1.0f;
            mXRotation = 0.0f;
            mYRotation = 0.0f;
            mZRotation = 0.0f;
            mXProject = 0.0f;
            mYProject = 0.0f;
            mXTopLeft = 1.0f;
            mYTopLeft = 0.0f;
            mXTopRight = 0.0f;
            mYTopRight = 0.0f;
            mXBottomLeft = 1.0f;
            mYBottomLeft = 1.0f;
            mXBottomRight = 0.0f;
            mYBottomRight = 1.0f;
        }

        calcMatRectToQuad(perspectiveMat, mOrigin,
                mXTopLeft, mYTopLeft,
                mXBottomLeft, mYBottomLeft,
                mXTopRight, mYTopRight,
                mXBottomRight, mYBottomRight);
    }

    /**
     * The level is clamped to 0..1, so 1.7 becomes 1 and -0.2 becomes 0. If the filter does not
     * exist yet, the stored level is applied when it is created.
     */
    public void setBeautifyIntensity(float intensity) {
        if (intensity > 1) {
            intensity = 1;
        } else if (intensity < 0) {
            intensity = 0;
        }
        mBeautifyLevel = intensity;

        // Posting is skipped before the first frame, since there is no GL thread yet; the stored
        // value still takes effect later.
        if (null != mEglHandler) {
            CocoCaptureFrameObserver observer = this;
            mEglHandler.post(() -> {
                if (null != observer.mFaceBeautifyFilter) {
                    observer.mFaceBeautifyFilter.setBeautyLevel(observer.mBeautifyLevel);
                }
            });
        }
    }

    /**
     * The brightness is clamped to -1..1, so 2.5 becomes 1; like the beautify level, a filter
     * built later picks up the stored value.
     */
    public void setBrightness(float brightness) {
        if (brightness > 1) {
            brightness = 1;
        } else if (brightness < -1) {
            brightness = -1;
        }
        mBrightness = brightness;

        if (null != mEglHandler) {
            CocoCaptureFrameObserver observer = this;
            mEglHandler.post(() -> {
                if (null != observer.mExtBrightnessInput) {
                    observer.mExtBrightnessInput.setBrightness(observer.mBrightness);
                }
            });
        }
    }

    /**
     * The input is not clamped: a smoothness of 0.3 gives a factor of 0.7, and 1.5 gives -0.5.
     */
    public void setSmoothness(float smoothness) {
        mdistanceNormalizationFactor = 1.0f - smoothness;
        if (null != mEglHandler) {
            CocoCaptureFrameObserver observer = this;
            mEglHandler.post(() -> {
                if (null != observer.mExtBrightnessInput) {
                    observer.mExtBrightnessInput.setDistanceNormalizationFactor(observer.mdistanceNormalizationFactor);
                }
            });
        }
    }

    /**
     * A zero scale leaves that scale unchanged, and every other value compounds onto the running
     * totals. Two calls with xScaling 2 give 4, and two with zRotation 10 give 20 degrees.
     * resultMat is rebuilt only while the builtin transform is on, but the totals are kept either
     * way.
     */
    public void setBuiltinTransformParameters(boolean reset,
                                              float xScaling, float yScaling,
                                              float xRotation, float yRotation, float zRotation,
                                              float xProject, float yProject) {
        if (reset) {
            mXScaling = 1.0f;
            mYScaling = 1.0f;
            mXRotation = 0.0f;
            mYRotation = 0.0f;
            mZRotation = 0.0f;
            mXProject = 0.0f;
            mYProject = 0.0f;
        }

        // Multiplying by zero would collapse the axis for good, since later calls also multiply;
        // zero therefore means "no change".
        if (xScaling != 0) {
            mXScaling *= xScaling;
        }
        if (yScaling != 0) {
            mYScaling *= yScaling;
        }
        mXRotation += xRotation;
        mYRotation += yRotation;
        mZRotation += zRotation;
        mXProject += xProject;
        mYProject += yProject;

        // Clearing the anchor makes the transform filters draw with CUBE instead of CUBE_TL from
        // the next frame on.
        anchorTopLeft = false;
        if (mDoBuiltinTransform) {
                float[] transMatrix = new float[16];
                Matrix.setIdentityM(transMatrix, 0);

                // rotateM multiplies on the right, so the matrix is Rx(180 + x) * Ry(y) * Rz(z) *
                // S. The fixed 180 degrees about x flips the image vertically even when all angles
                // are zero.
                Matrix.rotateM(transMatrix, 0, 180.0f + mXRotation, 1, 0, 0);
                Matrix.rotateM(transMatrix, 0, mYRotation, 0, 1, 0);
                Matrix.rotateM(transMatrix, 0, mZRotation, 0, 0, 1);

                // The scales go on swapped axes: mYScaling scales x and mXScaling scales y.
                Matrix.scaleM(transMatrix, 0, mYScaling, mXScaling, 1.0f);

                // A local matrix, separate from the perspectiveMat field, so the corner homography
                // is not overwritten.
                float[] perspectiveMat = new float[16];
                Matrix.setIdentityM(perspectiveMat, 0);
                // In column-major order, entries 3 and 7 are the bottom row, so w' = mYProject * x
                // + mXProject * y + 1 and the divide by w gives the projection effect.
                perspectiveMat[3] = mYProject;
                perspectiveMat[7] = mXProject;



                // The result, rotation*scale times projection, replaces resultMat completely.
                Matrix.multiplyMM(
                        resultMat,
                        0,
                        transMatrix,
                        0,
                        perspectiveMat,
                        0);
            }
    }

    /**
     * Corner offsets are added to the stored corners, so calls without reset accumulate. When the
     * builtin transform is on, resultMat becomes just the corner homography, and any rotation or
     * scale from the other overload is replaced.
     */
    public void setBuiltinTransformParameters(boolean reset, boolean mirror,
                                              float xTopLeft, float yTopLeft,
                                              float xTopRight, float yTopRight,
                                              float xBottomLeft, float yBottomLeft,
                                              float xBottomRight, float yBottomRight) {
        if (reset) {
            mXTopLeft = 1.0f;
            mYTopLeft = 0.0f;
            mXTopRight = 0.0f;
            mYTopRight = 0.0f;
            mXBottomLeft = 1.0f;
            mYBottomLeft = 1.0f;
            mXBottomRight = 0.0f;
            mYBottomRight = 1.0f;
        }
        // Stored before changeQuadVertex because it selects which corner receives which offset.
        mMirror = mirror;
        anchorTopLeft = true;

        // Offsets are given in the caller's view of the frame and remapped through the latest
        // frame rotation and the mirror flag.
        changeQuadVertex(xTopLeft, yTopLeft,
                xTopRight, yTopRight,
                xBottomLeft, yBottomLeft,
                xBottomRight, yBottomRight);

        // Runs even when the builtin transform is off, so perspectiveMat always matches the
        // current corners.
        calcMatRectToQuad(perspectiveMat, mOrigin,
                mXTopLeft, mYTopLeft,
                mXBottomLeft, mYBottomLeft,
                mXTopRight, mYTopRight,
                mXBottomRight, mYBottomRight);

        // Identity times perspectiveMat, so resultMat ends up equal to perspectiveMat.
        if (mDoBuiltinTransform) {
            float[] transMatrix = new float[16];
            Matrix.setIdentityM(transMatrix, 0);
            Matrix.multiplyMM(
                    resultMat,
                    0,
                    transMatrix,
                    0,
                    perspectiveMat,
                    0);
        }
    }

    /**
     * Each caller-side corner offset is added to, or subtracted from, a stored corner that depends
     * on rotation and mirror. At 0 degrees without mirror, xTopLeft 0.1 raises mYTopRight by 0.1
     * and yTopLeft 0.1 raises mXTopRight. A rotation other than 0, 90, 180 or 270 leaves every
     * corner unchanged.
     */
    private void changeQuadVertex(float xTopLeft, float yTopLeft,
                                  float xTopRight, float yTopRight,
                                  float xBottomLeft, float yBottomLeft,
                                  float xBottomRight, float yBottomRight) {
        // Uses the rotation of the most recent frame, or 270 if no frame has arrived yet.
        switch (mVideoRotation) {
            case 0:
                if (!mMirror) {
                    mYTopRight += xTopLeft;
                    mXTopRight += yTopLeft;
                    mYBottomRight += xTopRight;
                    mXBottomRight += yTopRight;
                    mYBottomLeft += xBottomRight;
                    mXBottomLeft += yBottomRight;
                    mYTopLeft += xBottomLeft;
                    mXTopLeft += yBottomLeft;
                } else {
                    mYBottomRight -= xTopLeft;
                    mXBottomRight += yTopLeft;
                    mYTopRight -= xTopRight;
                    mXTopRight += yTopRight;
                    mYTopLeft -= xBottomRight;
                    mXTopLeft += yBottomRight;
                    mYBottomLeft -= xBottomLeft;
                    mXBottomLeft += yBottomLeft;
                }
                break;
            case 90:
                if (!mMirror) {
                    mXTopLeft -= xTopLeft;
                    mYTopLeft += yTopLeft;
                    mXTopRight -= xTopRight;
                    mYTopRight += yTopRight;
                    mXBottomRight -= xBottomRight;
                    mYBottomRight += yBottomRight;
                    mXBottomLeft -= xBottomLeft;
                    mYBottomLeft += yBottomLeft;
                } else {
                    mXTopRight += xTopLeft;
                    mYTopRight += yTopLeft;
                    mXTopLeft += xTopRight;
                    mYTopLeft += yTopRight;
                    mXBottomLeft += xBottomRight;
                    mYBottomLeft += yBottomRight;
                    mXBottomRight += xBottomLeft;
                    mYBottomRight += yBottomLeft;
                }
                break;
            case 180:
                if (!mMirror) {
                    mYBottomLeft -= xTopLeft;
                    mXBottomLeft -= yTopLeft;
                    mYTopLeft -= xTopRight;
                    mXTopLeft -= yTopRight;
                    mYTopRight -= xBottomRight;
                    mXTopRight -= yBottomRight;
                    mYBottomRight -= xBottomLeft;
                    mXBottomRight -= yBottomLeft;
                } else {
                    mYTopLeft += xTopLeft;
                    mXTopLeft -= yTopLeft;
                    mYBottomLeft += xTopRight;
                    mXBottomLeft -= yTopRight;
                    mYBottomRight += xBottomRight;
                    mXBottomRight -= yBottomRight;
                    mYTopRight += xBottomLeft;
                    mXTopRight -= yBottomLeft;
                }
                break;
            case 270:
                if (!mMirror) {
                    mXBottomRight += xTopLeft;
                    mYBottomRight -= yTopLeft;
                    mXBottomLeft += xTopRight;
                    mYBottomLeft -= yTopRight;
                    mXTopLeft += xBottomRight;
                    mYTopLeft -= yBottomRight;
                    mXTopRight += xBottomLeft;
                    mYTopRight -= yBottomLeft;
                } else {
                    mXBottomLeft -= xTopLeft;
                    mYBottomLeft -= yTopLeft;
                    mXBottomRight -= xTopRight;
                    mYBottomRight -= yTopRight;
                    mXTopRight -= xBottomRight;
                    mYTopRight -= yBottomRight;
                    mXTopLeft -= xBottomLeft;
                    mYTopLeft -= yBottomLeft;
                }
                break;
        }
    }

    /**
     * Enabling is refused with InvalidState, and no state changes, while an external filter uses
     * the OES texture. Disabling always succeeds, and either outcome that succeeds marks the GL
     * setup for remaking.
     */
    public Constants.QResult enableInternalFilter(boolean enable) {
        synchronized (mFilterLock) {
            if (enable && null != mExternalFilter && mExternalTextureType == Constants.TextureType.TextureOES) {
                PLogger.e(TAG, "Face beautify open failed. The external video filter is using OES texture");
                return Constants.QResult.InvalidState;
            }

            mInternalFilterEnabled = enable;
            // The flag is read by the next GL pass; it is not acted on here.
            mNeedRemake = true;
            return Constants.QResult.OK;
        }
    }

    /**
     * A filter that wants OES is refused while the internal filter is on, because the log reports
     * the OES texture as taken. Null is accepted and removes the external filter. Passing the
     * current filter again updates the type and copy flag without releasing it.
     */
    public Constants.QResult setExternalFilter(RtcVideoTextureFilter filter, Constants.TextureType type, boolean copyYuv) {
        synchronized (mFilterLock) {
            if (null != filter && type == Constants.TextureType.TextureOES && mInternalFilterEnabled) {
                PLogger.e(TAG, "External video filter set failed. The OES texture is occupied by internal filter.");
                return Constants.QResult.InvalidState;
            }

            // The old filter is released on the GL thread before it is replaced, and this call
            // blocks until that finishes. Before the first frame there is no GL thread, so the old
            // filter is dropped without releaseOnGlThread.
            if (null != mExternalFilter && mExternalFilter != filter) {
                if (null != mEglHandler) {
                    ThreadUtils.invokeAtFrontUninterruptibly(mEglHandler, () -> {
                        mExternalFilter.releaseOnGlThread();
                        mExternalFilter = null;
                    });
                }
            }

            // Runs after the blocking release, so the null written by the GL task is overwritten
            // with the new filter.
            mExternalFilter = filter;
            mExternalTextureType = type;
            mCopyYuv = copyYuv;
            mNeedRemake = true;
            return Constants.QResult.OK;
        }
    }

    /**
     * Runs synchronously on the GL thread, placed at the front of its queue and ahead of any
     * posted setter updates. The branches are checked in priority order: face beauty (with an
     * optional transform after it), then the transform alone, then brightness. At most one branch
     * runs per frame, and brightness never combines with the others.
     */
    private void internalFilterProcess(TextureBufferImpl buffer) {
        if (mInternalFilterEnabled) {
            CocoCaptureFrameObserver observer = this;
            ThreadUtils.invokeAtFrontUninterruptibly(mEglHandler, () -> {
                // The EGL context is created on first use by whichever stage runs first. It
                // renders to a dummy pbuffer, so all drawing is offscreen into filter
                // framebuffers.
                if (null == observer.mEglBase) {
                    observer.mEglBase = EglBase.create(
                            observer.mEglSharedContext,
                            EglBase.CONFIG_PIXEL_BUFFER);
                    observer.mEglBase.createDummyPbufferSurface();
                    observer.mEglBase.makeCurrent();
                }

                // A remake request only makes the context current again; filters built earlier are
                // kept.
                if (observer.mNeedRemake) {
                    observer.mEglBase.makeCurrent();
                    observer.mNeedRemake = false;
                }
                // The beauty filter reads the camera texture together with the frame's own
                // transform matrix, and writes to a 2D texture.
                if (observer.mDoFaceBeauty) {
                    if (null == observer.mFaceBeautifyFilter) {
                        observer.mFaceBeautifyFilter = new GPUImageInput(
                                observer.LoadVertexShader(),
                                observer.LoadFragmentShader(),
                                true
                        );

                        observer.mFaceBeautifyFilter.onInit();
                        observer.mFaceBeautifyFilter.setBeautyLevel(observer.mBeautifyLevel);
                    }

                    // Size and framebuffer are refreshed on every frame, so a change in resolution
                    // reaches the filter without rebuilding it.
                    observer.mFaceBeautifyFilter.onInputSizeChanged(buffer.getWidth(), buffer.getHeight());

                    // The frame's android.graphics.Matrix is converted into the 4x4 float layout
                    // that GL shaders take.
                    android.graphics.Matrix matrix = new android.graphics.Matrix(buffer.getTransformMatrix());
                    float[] transformMatrix = RendererCommon.convertMatrixFromAndroidGraphicsMatrix(matrix);
                    observer.mFaceBeautifyFilter.initGPUImageInputFrameBuffer(buffer.getWidth(), buffer.getHeight());
                    observer.mFaceBeautifyFilter.setTextureTransformMatrix(transformMatrix);

                    int outputTexture = observer.mFaceBeautifyFilter.onDrawToTexture(
                            buffer.getTextureId(),
                            observer.gLCubeBuffer,
                            observer.gLTextureBuffer
                    );

                    // The transform runs on the beauty output, which is why mInternalTransFilter
                    // uses the plain 2D fragment shader.
                    if (observer.mDoBuiltinTransform) {
                        if (null == observer.mInternalTransFilter) {
                            observer.mInternalTransFilter = new GPUImageExtTransformFilter(
                                    observer.LoadTransformVertexShader(),
                                    observer.LoadTransformFragmentShader()
                            );

                            observer.mInternalTransFilter.onInit();
                            // The anchor is fixed when the filter is created; later changes to
                            // anchorTopLeft only switch the vertex buffer.
                            observer.mInternalTransFilter.setIgnoreAspectRatio(anchorTopLeft);
                            observer.mInternalTransFilter.setAnchorTopLeft(anchorTopLeft);
                            observer.mInternalTransFilter.onOutputSizeChanged(buffer.getWidth(), buffer.getHeight());
                        }
                        // The framebuffer follows each frame's size, as for the other filters.
                        observer.mInternalTransFilter.initGPUImageInputFrameBuffer(buffer.getWidth(), buffer.getHeight());
                        observer.mInternalTransFilter.setTransform3D(resultMat);

                        outputTexture = observer.mInternalTransFilter.onDrawToFBO(
                            outputTexture,
                            observer.anchorTopLeft ? observer.gLCubeBufferTL : observer.gLCubeBuffer,
                            observer.gLTextureBuffer
                        );
                        // The output size is set again after drawing, and it matches the size of
                        // the next frame only when the frame size stays the same.
                        observer.mInternalTransFilter.onOutputSizeChanged(buffer.getWidth(), buffer.getHeight());
                    }

                    // Downstream consumers now receive the filter's 2D texture instead of the
                    // camera texture, so the type must change together with the id.
                    buffer.setTextureId(outputTexture);
                    buffer.setType(VideoFrame.TextureBuffer.Type.RGB);
                } else if (observer.mDoBuiltinTransform) {
                    if (null == observer.mTransFilterInput) {
                        observer.mTransFilterInput = new GPUImageExtTransformFilter(
                                observer.LoadTransformVertexShader(),
                                observer.LoadTransformOesFragmentShader());

                        observer.mTransFilterInput.onInit();
                        observer.mTransFilterInput.setIgnoreAspectRatio(anchorTopLeft);
                        observer.mTransFilterInput.setAnchorTopLeft(anchorTopLeft);
                        observer.mTransFilterInput.onOutputSizeChanged(buffer.getWidth(), buffer.getHeight());
                    }
                    observer.mTransFilterInput.initGPUImageInputFrameBuffer(buffer.getWidth(), buffer.getHeight());
                    observer.mTransFilterInput.setTransform3D(resultMat);
                    int outputTexture = observer.mTransFilterInput.onDrawToTexture(buffer.getTextureId(),
                        observer.anchorTopLeft ? observer.gLCubeBufferTL : observer.gLCubeBuffer,
                        observer.gLTextureBuffer
                    );
                    observer.mTransFilterInput.onOutputSizeChanged(buffer.getWidth(), buffer.getHeight());

                    buffer.setTextureId(outputTexture);
                    buffer.setType(VideoFrame.TextureBuffer.Type.RGB);

                } else if (observer.mDoBrightness) {
                    if (null == observer.mExtBrightnessInput) {
                        // Built from two vertex and fragment shader pairs, produced with arguments
                        // 1 and 2; the stored brightness and factor are applied immediately after
                        // init.
                        observer.mExtBrightnessInput = new GPUImageExtBrightnessFilter(
                                observer.LoadExtBrightnessVertexShader(1),
                                observer.LoadExtBrightnessOesFragmentShader(1),
                                observer.LoadExtBrightnessVertexShader(2),
                                observer.LoadExtBrightnessOesFragmentShader(2),
                                true
                        );

                        observer.mExtBrightnessInput.onInit();
                        observer.mExtBrightnessInput.setBrightness(observer.mBrightness);
                        observer.mExtBrightnessInput.setDistanceNormalizationFactor(observer.mdistanceNormalizationFactor);
                    }

                    // As with face beauty, the frame's texture matrix is handed to the filter so
                    // that it samples the camera texture with the right orientation.
                    android.graphics.Matrix matrix = new android.graphics.Matrix(buffer.getTransformMatrix());
                    float[] transformMatrix = RendererCommon.convertMatrixFromAndroidGraphicsMatrix(matrix);
                    observer.mExtBrightnessInput.initGPUImageInputFrameBuffer(buffer.getWidth(), buffer.getHeight());
                    observer.mExtBrightnessInput.setTextureTransformMatrix(transformMatrix);
                    observer.mExtBrightnessInput.onOutputSizeChanged(buffer.getWidth(), buffer.getHeight());

                    int outputTexture = observer.mExtBrightnessInput.onDrawToTexture(
                            buffer.getTextureId(),
                            observer.gLCubeBuffer,
                            observer.gLTextureBuffer
                    );

                    buffer.setTextureId(outputTexture);
                    buffer.setType(VideoFrame.TextureBuffer.Type.RGB);
                }

                // Swapping the pbuffer surface ends the GL pass for this frame.
                observer.mEglBase.swapBuffers();
            });
        }
    }

    /**
     * Runs synchronously on the GL thread after the internal stage. A camera texture is first
     * turned into a 2D texture when the external filter asked for Texture2D. The external filter's
     * output replaces the frame's texture only when it returns a new id.
     */
    private void externalFilterProcess(TextureBufferImpl buffer, int rotation, byte[] yuvFrame) {
        if (null != mExternalFilter) {
            CocoCaptureFrameObserver observer = this;
            ThreadUtils.invokeAtFrontUninterruptibly(mEglHandler, () -> {
                // The same lazy EGL setup as in internalFilterProcess; whichever stage runs first
                // creates the context.
                if (null == observer.mEglBase) {
                    observer.mEglBase = EglBase.create(
                            observer.mEglSharedContext,
                            EglBase.CONFIG_PIXEL_BUFFER);
                    observer.mEglBase.createDummyPbufferSurface();
                    observer.mEglBase.makeCurrent();
                }

                if (observer.mNeedRemake) {
                    observer.mEglBase.makeCurrent();
                    observer.mNeedRemake = false;
                }

                // This is needed only when the internal stage left the camera texture in place,
                // either because it is disabled or because none of its branches ran.
                if (buffer.getType() != VideoFrame.TextureBuffer.Type.RGB &&
                        observer.mExternalTextureType == Constants.TextureType.Texture2D) {
                    if(null == observer.mDummyFilter) {
                        observer.mDummyFilter = new GPUImageExtTransformFilter(
                                observer.LoadTransformVertexShader(),
                                observer.LoadTransformOesFragmentShader()
                        );

                        observer.mDummyFilter.onInit();
                        observer.mDummyFilter.setIgnoreAspectRatio(false);
                        observer.mDummyFilter.setAnchorTopLeft(false);
                        float[] transMatrix = new float[16];
                        Matrix.setIdentityM(transMatrix, 0);
                        // A 180-degree turn about x flips the image vertically, offsetting the
                        // flip the transform shader applies to it.
                        Matrix.rotateM(transMatrix, 0, 180.0f, 1, 0, 0);
                        float[] perspectiveMat = new float[16];
                        Matrix.setIdentityM(perspectiveMat, 0);

                        // The flip goes into its own matrix, so the shared resultMat keeps the
                        // builtin transform.
                        float[] dummyMat = new float[16];
                        Matrix.multiplyMM(
                                dummyMat,
                                0,
                                transMatrix,
                                0,
                                perspectiveMat,
                                0);
                        observer.mDummyFilter.setTransform3D(dummyMat);
                    }

                    // The framebuffer and output size follow each frame, so the converted texture
                    // always has the frame's dimensions.
                    observer.mDummyFilter.initGPUImageInputFrameBuffer(buffer.getWidth(), buffer.getHeight());
                    observer.mDummyFilter.onOutputSizeChanged(buffer.getWidth(), buffer.getHeight());
                    int outputTexture = observer.mDummyFilter.onDrawToTexture(buffer.getTextureId(),
                        observer.gLCubeBuffer,
                        observer.gLTextureBuffer
                    );

                    buffer.setTextureId(outputTexture);
                    buffer.setType(VideoFrame.TextureBuffer.Type.RGB);
                }

                // The filter receives the current texture id, size and rotation, plus the packed
                // YUV bytes or null.
                int outputTexture = observer.mExternalFilter.onVideoFrame(
                        buffer.getTextureId(),
                        buffer.getWidth(),
                        buffer.getHeight(),
                        rotation,
                        yuvFrame
                );
                // Blocks until all GL work on this thread has completed, so the texture is
                // finished before the frame leaves this stage.
                GLES20.glFinish();

                // A return of -1, or the same id, leaves the frame untouched; any other id
                // replaces the texture and marks it RGB.
                if (outputTexture != -1 && outputTexture != buffer.getTextureId()) {
                    buffer.setTextureId(outputTexture);
                    buffer.setType(VideoFrame.TextureBuffer.Type.RGB);
                }
            });
        }
    }

    // Builds the perspective matrix that maps the origin rectangle onto the given quad.
    private void calcMatRectToQuad(float[] mat,
                                   float[] origin,
                                   float topLeftX, float topLeftY,
                                   float bottomLeftX, float bottomLeftY,
                                   float topRightX, float topRightY,
                                   float bottomRightX, float bottomRightY) {
        // Index 2 is read as the y extent and index 3 as the x extent; mOrigin has 1 in both, so
        // the order changes nothing for it.
        float xOrigin = origin[0];
        float yOrigin = origin[1];
        float yMaxOrigin = origin[2];
        float xMaxOrigin = origin[3];

        // Edge and diagonal differences of the target quad, shared by the numerators and the
        // denominator below.
        float leftDx = bottomLeftX - topLeftX;
        float diagDx = topRightX - bottomLeftX;
        float rightDx = bottomRightX - topRightX;
        float topDx = topRightX - topLeftX;
        float bottomDx = bottomRightX - bottomLeftX;
        // With the default corners (TL 1,0; BL 1,1; TR 0,0; BR 0,1), productA and productB are 0,
        // sumA is -1, sumB is 0 and the denominator is 1.
        float productA = bottomLeftY * topRightY * (topLeftX - bottomRightX);
        float productB = topLeftY * bottomRightY * diagDx;
        float sumA = productA + bottomLeftY * bottomRightY * topDx - productB + topLeftY * topRightY * bottomDx;
        float m0Num = -xMaxOrigin * sumA;
        float sumB = productA + topRightY * bottomRightY * leftDx + productB + topLeftY * bottomLeftY * rightDx;
        float m4Num = yMaxOrigin * sumB;
        float originX = xMaxOrigin * xOrigin;
        float topRightYBottomDx = topRightY * bottomDx;
        float bottomLeftYRightDx = bottomLeftY * rightDx;
        float originY = yMaxOrigin * yOrigin;
        float m12Num = sumA * originX
                - xMaxOrigin * yMaxOrigin * topLeftY * (bottomRightY * diagDx - topRightYBottomDx + bottomLeftYRightDx)
                - sumB * originY;
        float blYTlXRightDx = bottomLeftY * topLeftX * rightDx;
        float tlYBlX = topLeftY * bottomLeftX;
        float trYTlX = topRightY * topLeftX;
        float trYBlX = topRightY * bottomLeftX;
        float brYBlX = bottomRightY * bottomLeftX;
        float blYTopDx = bottomLeftY * topDx;
        float m5Num = (brYBlX * topDx - trYTlX * bottomDx - blYTopDx * bottomRightX
                + topLeftY * topRightX * bottomDx) * yMaxOrigin;
        float m1Num = (-bottomRightY * leftDx * topRightX + blYTlXRightDx - tlYBlX * rightDx
                - trYTlX * bottomRightX + trYBlX * bottomRightX) * xMaxOrigin;
        float brYLeftDx = bottomRightY * leftDx;
        float trYLeftDx = topRightY * leftDx;
        float m13Num = -((bottomRightY * (yOrigin * bottomLeftX * topDx + xMaxOrigin * topLeftX * diagDx)
                - (xMaxOrigin + yOrigin) * topRightY * topLeftX * bottomDx
                + xMaxOrigin * bottomLeftY * topLeftX * rightDx
                + bottomLeftY * yOrigin * (topLeftX - topRightX) * bottomRightX
                + yOrigin * topLeftY * topRightX * (-bottomLeftX + bottomRightX)) * yMaxOrigin
                - originX * (brYLeftDx * topRightX - blYTlXRightDx + (topLeftX - bottomLeftX) * topRightY * bottomRightX
                + tlYBlX * (-topRightX + bottomRightX)));
        float m3Num = (trYLeftDx - brYLeftDx + (-topLeftY + bottomLeftY) * rightDx) * xMaxOrigin;
        float brYTopDx = bottomRightY * topDx;
        float m7Num = (-bottomLeftY * topDx + brYTopDx + (topLeftY - topRightY) * bottomDx) * yMaxOrigin;
        // One denominator is shared by every entry, so the homography is defined only up to this
        // common scale.
        float denominator = originY * (blYTopDx - brYTopDx - topLeftY * bottomDx + topRightYBottomDx) + xMaxOrigin
                * (xOrigin * (-trYLeftDx + brYLeftDx + topLeftY * rightDx - bottomLeftYRightDx)
                + yMaxOrigin * (-trYBlX + brYBlX + bottomLeftY * topRightX - bottomRightY * topRightX
                - bottomLeftY * bottomRightX + topRightY * bottomRightX));

        // Values near zero are pushed out to plus or minus 0.0001 to avoid dividing by zero:
        // 0.00003 becomes 0.0001 and -0.00002 becomes -0.0001, and an exact 0 becomes -0.0001.
        if (Math.abs(denominator) < 0.0001f) {
            denominator = (denominator > 0 ? 1.0f : -1.0f) * 0.0001f;
        }

        // Entries are column-major: 0, 1, 4, 5 hold the linear part, 12 and 13 the translation,
        // and 3 and 7 the projective terms in w. Default corners give 1, 0, 0, -1 with translation
        // 0, 1, so x' = x and y' = 1 - y.
        mat[0] = m0Num / denominator;
        mat[1] = m1Num / denominator;
        mat[2] = 0.0f;
        mat[3] = m3Num / denominator;

        mat[4] = m4Num / denominator;
        mat[5] = m5Num / denominator;
        mat[6] = 0.0f;
        mat[7] = m7Num / denominator;

        // The z column and row stay identity, so z passes through and the matrix acts as a 2D
        // homography.
        mat[8] = 0.0f;
        mat[9] = 0.0f;
        mat[10] = 1f;
        mat[11] = 0.0f;

        mat[12] = m12Num / denominator;
        mat[13] = m13Num / denominator;
        mat[14] = 0.0f;
        mat[15] = 1.0f;
    }

    // native methods
    private native String LoadVertexShader();
    /**
     * Shader sources come from native code: this pair feeds the face-beauty filter, and the
     * brightness loaders take the argument described at their use.
     */
    private native String LoadFragmentShader();

    private native String LoadExtBrightnessVertexShader(int layoutLocation);
    private native String LoadExtBrightnessOesFragmentShader(int textureRegister);

    /**
     * The plain transform fragment shader samples a 2D texture (the beauty output), and the Oes
     * variant samples the camera texture directly (mTransFilterInput and mDummyFilter).
     */
    private native String LoadTransformVertexShader();
    private native String LoadTransformFragmentShader();
    private native String LoadTransformOesFragmentShader();
}
