/*
 * Video view extending SurfaceViewRenderer that implements IVideoRender by translating
 * IVideoRender enums into RendererCommon ones and caching scaling type and mirror for the getters.
 * init loads the native libraries, then initializes the renderer with the context from
 * EglSharedContextHelper, a plain EGL config and a GlRectDrawer. Touch events go to a user
 * listener, the base view and an RTC listener, in that order.
 */
package com.welvavia.rtc.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welvavia.rtc.impl.RtcEngineImpl;

import video.pano.EglBase;
import video.pano.GlRectDrawer;
import video.pano.RendererCommon;
import video.pano.rtc.impl.EglSharedContextHelper;
import video.pano.rtc.render.SurfaceViewRenderer;

public
class RtcView extends SurfaceViewRenderer implements IVideoRender {

    /**
     * Cached so getScalingType returns the last requested IVideoRender value; starts at fit.
     */
    private IVideoRender.ScalingType mScaleType = IVideoRender.ScalingType.SCALE_ASPECT_FIT;
    private boolean mMirror = false;

    private View.OnTouchListener mRtcTouchListener;
    private View.OnTouchListener mUserTouchListener;

    public RtcView(Context context) {
        super(context);
    }

    public RtcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final RendererCommon.RendererEvents rendererEvents) {
        RtcEngineImpl.initNativeLibs();

        EglBase.Context sharedContext = EglSharedContextHelper.getEglSharedContext();
        init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, new GlRectDrawer());

        // Reapplies the cached type, so a scaling type chosen before init also reaches the
        // renderer after it is set up.
        setScalingType(mScaleType);
    }

    @Override
    public void setScalingType(IVideoRender.ScalingType scalingType) {
        mScaleType = scalingType;

        RendererCommon.ScalingType type;
        switch (scalingType) {
            case SCALE_ASPECT_FIT:
                type = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
                break;
            case SCALE_ASPECT_FILL:
                type = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
                break;
            case SCALE_ASPECT_BALANCED:
                type = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
                break;
            case SCALE_ASPECT_ADJUST:
                type = RendererCommon.ScalingType.SCALE_ASPECT_ADJUST;
                break;
            // Any other value falls back to fit.
            default:
                type = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        }
        super.setScalingType(type);
    }

    @Override
    public void setMirror(boolean mirror) {
        mMirror = mirror;
        super.setMirror(mirror);
    }
    @Override
    public void setScalingRatioWithFocus(float ratio, int focusX, int focusY) {
        // Zero is dropped because 1.0f/0 would give infinity; otherwise the ratio is inverted,
        // e.g. 2.0 is passed on as 0.5 and 0.5 as 2.0.
        if (ratio == 0.0f) {
            return;
        }
        // 调用父类是反向的
        super.setScalingRatioWithFocus(1.0f/ratio, focusX, focusY);
    }

    @Override
    public void setScalingRatio(IVideoRender.ScalingRatio ratio) {
        RendererCommon.ScalingRatio r;
        switch (ratio) {
            case SCALE_RATIO_FIT:
                r = RendererCommon.ScalingRatio.SCALE_RATIO_FIT;
                break;
            case SCALE_RATIO_ORIGINAL:
                r = RendererCommon.ScalingRatio.SCALE_RATIO_ORIGINAL;
                break;
            // Any value other than fit or original maps to SCALE_RATIO_NONE, unlike
            // setScalingType, whose fallback is fit; the ratio is not cached.
            default:
                r = RendererCommon.ScalingRatio.SCALE_RATIO_NONE;
                break;
        }

        super.setScalingRatio(r);
    }

    @Override
    public void setMovingDistance(int dx, int dy) {
        // A zero move is skipped; any nonzero component, e.g. (0, 5), is passed on.
        if (dx == 0 && dy == 0) {
            return;
        }

        super.setMovingDistance(dx, dy);
    }

    @Override
    public IVideoRender.ScalingType getScalingType() {
        return mScaleType;
    }

    @Override
    public boolean getMirror() {
        return mMirror;
    }

    @Override
    public void release()
    {
        super.release();
    }

    /**
     * The user listener's answer sets the result first; super.onTouchEvent always runs but its
     * return value is discarded; the RTC listener runs even when the user listener consumed and
     * can only turn the result to true. E.g. user false and RTC true returns true; with neither
     * listener set it returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consume = false;
        if (mUserTouchListener != null) {
            consume = mUserTouchListener.onTouch(this, event);
        }

        super.onTouchEvent(event);

        if (mRtcTouchListener != null && mRtcTouchListener.onTouch(this, event)) {
            consume = true;
        }

        return consume;
    }

    /**
     * Only stores the listener instead of registering it with View, so it is called solely from
     * onTouchEvent; a later call replaces the earlier one and null removes it.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        mUserTouchListener = listener;
    }

    /**
     * Separate slot consulted after the user listener and the base view; it can mark an event
     * consumed but never clears consumption.
     */
    public void setRtcTouchListener(View.OnTouchListener listener) {
        mRtcTouchListener = listener;
    }
}
