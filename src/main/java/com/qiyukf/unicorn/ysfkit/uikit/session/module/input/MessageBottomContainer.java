/*
 * Provides a FrameLayout for the emoji area that takes its height from BottomLayoutHelper's
 * clamped keyboard height and controls its own visibility. While the keyboard is marked as
 * showing, requests to become visible are ignored, and show() is the way around that rule. A hide
 * flag makes the next measure pass collapse the view to nothing and set it GONE.
 */
package com.qiyukf.unicorn.ysfkit.uikit.session.module.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MessageBottomContainer extends FrameLayout {

    private static final String TAG = "CustomBottomContainer";

    /**
     * While true, setVisibility(VISIBLE) is ignored, so the panel cannot appear on top of an open
     * keyboard; show() bypasses this.
     */
    private boolean isKeyboardShowing = false;

    /**
     * Set through setHide and acted on in onMeasure; any request to become visible clears it, even
     * one that is then ignored.
     */
    private boolean isHide = false;

    public MessageBottomContainer(Context context) {
        super(context);
        init();
    }

    public MessageBottomContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageBottomContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MessageBottomContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        refreshHeight();
    }

    public void refreshHeight() {
        // Layout previews skip the resize because the helper reads stored preferences.
        if (isInEditMode()) {
            return;
        }
        if (getHeight() == BottomLayoutHelper.getValidBottomHeight()) {
            return;
        }
        // Posted so the layout params given by the parent exist by the time the height is applied;
        // if there are still none, full-width params with the valid height are created.
        post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, BottomLayoutHelper.getValidBottomHeight());
                } else {
                    params.height = BottomLayoutHelper.getValidBottomHeight();
                }
                setLayoutParams(params);
            }
        });
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            isHide = false;
        }
        // A repeat of the current state is dropped before the keyboard check.
        if (visibility == getVisibility()) {
            return;
        }
        if (isKeyboardShowing && visibility == View.VISIBLE) {
            return;
        } else {
            super.setVisibility(visibility);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (isHide) {
            setVisibility(GONE);
            // When hiding, the view is measured as 0 by 0 during this same pass, so it takes no
            // space even before the GONE state is laid out.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setKeyboardShowing(boolean keyboardShowing) {
        isKeyboardShowing = keyboardShowing;
    }

    public void setHide(boolean hide) {
        isHide = hide;
    }

    public void show() {
        // 外部显示时直接调用父类的函数，绕过自己的setVisibility函数
        super.setVisibility(View.VISIBLE);
    }
}
