/*
 * Drives screen capture for native code. start builds a ScreenCapturerAndroid from the consent
 * intent stored by PanoScreenCaptureAssistantActivity, and stop tears the capture down. Each
 * captured frame is converted to I420 and passed with its planes and strides to
 * nativeOnFrameCaptured. The status field gates delivery, so pause and resume only stop and
 * restart forwarding while capture keeps running. getCaptureSize derives the capture size from the
 * real screen size and the limits from setMaxCaptureSize, and it runs on start, on each change of
 * rotation axis and on each setCaptureFps.
 */
package video.pano.rtc.impl.screen;

import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.nio.ByteBuffer;

import video.pano.CapturerObserver;
import video.pano.EglBase;
import video.pano.ScreenCapturerAndroid;
import video.pano.SurfaceTextureHelper;
import video.pano.VideoCapturer;
import video.pano.VideoFrame;
import video.pano.rtc.base.annotation.CalledByNative;
import video.pano.rtc.impl.GlobalRef;

public class ScreenCapturer {

    private enum Status {
        IDLE,//停止或者未开始状态
        RUNNING,//采集中
        PAUSED//暂停中
    }

    /**
     * Carries per-frame layout to native code: onFrameCaptured fills pxfmt, the size and the three
     * plane strides in Y, U, V order, while rotation stays 0.
     */
    public static class ImageFormat {
        int pxfmt = 0;
        int width = 0;
        int height = 0;
        int[] stride;
        int rotation = 0;
    }

    private static native void nativeCapturerStarted(long nativeCapturerObserver, boolean success);
    private static native void nativeCapturerStopped(long nativeCapturerObserver);
    private static native void nativeCapturerError(long nativeCapturerObserver, int code);
    private static native void nativeOnFrameCaptured(
            long nativeCapturerObserver, ByteBuffer[] data, ImageFormat imageFormat, long timestampNs);

    public static Intent screenCaptureIntent = null;
    /**
     * Handle supplied by native code and passed back unchanged in every native callback.
     */
    private final long nativeHandle;
    private Status status = Status.IDLE;
    private int lastRotation;

    private int captureWidth;
    private int captureHeight;
    private int captureFps;
    /**
     * Both stay 0 until setMaxCaptureSize runs.
     */
    private int maxWidth;
    private int maxHeight;
    private final Display display;

    private VideoCapturer capturer; //video.pano.VideoCapturer
    private EglBase eglBase;
    private SurfaceTextureHelper surfaceTextureHelper;

    public ScreenCapturer(long nativeHandle) {
        this.nativeHandle = nativeHandle;
        WindowManager windowManager = (WindowManager)GlobalRef.applicationContext.getSystemService(GlobalRef.applicationContext.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    @CalledByNative
    public int start() {

        //android 5.0之前不支持此功能
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return -9;
        }

        //重复start屏幕采集
        if (status == Status.RUNNING) {
            return -4;
        }
        // The paused capturer and its projection are stopped before a new one replaces them.
        if (status == Status.PAUSED) {
            stop();
        }

        // Seeds the rotation baseline that checkRotationChange compares each frame against.
        lastRotation = display.getRotation();

        capturer = new ScreenCapturerAndroid(screenCaptureIntent,new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // When the projection ends the capturer is dropped, so setCaptureFps skips the
                // format change and stop() returns -9.
                capturer = null;
            }
        });
        CapturerObserver capturerObserver = new CapturerObserver() {
            @Override
            public void onCapturerStarted(boolean success) {
                nativeCapturerStarted(nativeHandle, success);
            }

            @Override
            public void onCapturerStopped() {
                nativeCapturerStopped(nativeHandle);
            }

            @Override
            public void onFrameCaptured(VideoFrame videoFrame) {
                //若停止，不在回调数据
                if (status != Status.RUNNING) {
                    return;
                }
                checkRotationChange();
                // toI420 returns a buffer that must be released, and it is released only after
                // nativeOnFrameCaptured returns, so its planes stay valid throughout the native
                // call.
                VideoFrame.I420Buffer i420Buffer = videoFrame.getBuffer().toI420();
                ByteBuffer[] bbs = {i420Buffer.getDataY(), i420Buffer.getDataU(), i420Buffer.getDataV()};
                ImageFormat imageFormat = new ImageFormat();
                imageFormat.pxfmt = 8;
                imageFormat.width = videoFrame.getBuffer().getWidth();
                imageFormat.height = videoFrame.getBuffer().getHeight();
                imageFormat.stride = new int[]{i420Buffer.getStrideY(), i420Buffer.getStrideU(), i420Buffer.getStrideV()};
                // The timestamp argument is always 0 here, not the frame's own timestamp.
                nativeOnFrameCaptured(nativeHandle, bbs, imageFormat, 0l);
                i420Buffer.release();
            }
        };

        eglBase = EglBase.create();
        surfaceTextureHelper = SurfaceTextureHelper.create(
            "PanoCaptureThread", eglBase.getEglBaseContext());

        capturer.initialize(surfaceTextureHelper,GlobalRef.applicationContext,capturerObserver);

        // Must run before startCapture, since it fills captureWidth and captureHeight from the
        // current screen and limits.
        getCaptureSize();

        //开始采集屏幕
        capturer.startCapture(captureWidth,captureHeight,captureFps);
        status = Status.RUNNING;
        return 0;
    }

    // 每帧检查屏幕方向，横竖屏切换时重新设置采集分辨率
    private void checkRotationChange() {
        int curRotation = display.getRotation();
        //一个为horizontal，一个为vertical时(横屏改竖屏或者竖屏改横屏)
        if ((lastRotation + curRotation) % 2 == 1) {
            getCaptureSize();
            capturer.changeCaptureFormat(captureWidth, captureHeight, captureFps);
        }
        lastRotation = curRotation;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private void getCaptureSize() {
        DisplayMetrics dm = new DisplayMetrics();
        display.getRealMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        // In landscape maxWidth bounds the width; in portrait the limits swap, so maxWidth bounds
        // the longer, vertical side.
        if (screenWidth >= screenHeight) {//横屏
            captureWidth = Math.min(maxWidth, screenWidth);
            captureHeight = Math.min(maxHeight, screenHeight);
        }
        else {//竖屏
            captureWidth = Math.min(maxHeight, screenWidth);
            captureHeight = Math.min(maxWidth, screenHeight);
        }

        float widthRatio = 1.0f * screenWidth / captureWidth;
        float heightRatio = 1.0f * screenHeight / captureHeight;
        //按屏幕宽高比缩小采集尺寸
        if (widthRatio >= heightRatio) {
            // The larger ratio marks the tighter limit: that side keeps its clamped value and the
            // other is scaled down to match.
            captureHeight = (int)(1.0f * screenHeight * captureWidth / screenWidth);
        }
        else {
            captureWidth = (int)(1.0f * screenWidth * captureHeight / screenHeight);
        }
    }


    @CalledByNative
    public int pause() {
        // Only the flag changes: frames keep arriving and are dropped in onFrameCaptured until
        // resume.
        status = Status.PAUSED;
        return 0;
    }

    @CalledByNative
    public int resume() {
        status = Status.RUNNING;
        return 0;
    }

    @CalledByNative
    public int stop() {
        // Status is cleared first, so frames arriving during stopCapture are no longer forwarded.
        status = Status.IDLE;
        if (capturer != null) {
            try {
                capturer.stopCapture();
            } catch (InterruptedException e) {
                return -2;
            }
            // The texture helper and EGL context made by start() go with the capture; the cleared
            // capturer makes a later stop() return -9, as when nothing was started.
            surfaceTextureHelper.dispose();
            eglBase.release();
            capturer = null;
        } else {
            //若未开始录屏，则stop返回-9
            return -9;
        }
        return 0;
    }

    // 设置帧率、采集格式
    @CalledByNative
    public int setCaptureFps(int fps) {
        captureFps = fps;
        getCaptureSize();
        //采集器存在时立即应用新格式
        if (capturer != null) {
            capturer.changeCaptureFormat(captureWidth, captureHeight, captureFps);
        }
        return 0;
    }

    @CalledByNative
    public int setMaxCaptureSize(int width, int height) {
        // New limits do not touch a running capture until a rotation-axis change or setCaptureFps
        // recomputes the size.
        maxWidth = width;
        maxHeight = height;
        return 0;
    }

}
