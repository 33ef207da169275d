/*
 * Infers soft-keyboard visibility and height from size changes of this root frame and passes them
 * to the first MessageBottomContainer and EmoticonPickerView found in its subtree. onMeasure
 * compares successive measured heights to hide or re-show the bottom container. onLayout compares
 * the bottom edge with the largest bottom seen to set the keyboard flag. onGlobalLayout reports
 * large height jumps to BottomLayoutHelper as the keyboard height. Changes no larger than the
 * status plus navigation bar heights count as bar changes, and configuration changes reset every
 * baseline.
 */
package com.qiyukf.unicorn.ysfkit.uikit.session.module.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.qiyukf.unicorn.ysfkit.uikit.session.emoji.EmoticonPickerView;
import com.qiyukf.unicorn.ysfkit.unicorn.util.DensityUtils;

public class MessageRootLayout extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private static final String TAG = "CustomRootLayout";

    private boolean isKeyboardShowing;

    private MessageBottomContainer bottomContainer;
    private EmoticonPickerView emoticonPickerView;

    private int navBarHeight;
    private int statusBarHeight;
    private int systemUiHeight;

    /**
     * Baselines for the three size checks; -1 or 0 means none recorded yet, so the next call only
     * stores a value.
     */
    private int oldHeight;
    private int maxBottom;
    private int lastHeight;

    public MessageRootLayout(Context context) {
        super(context);
        init();
    }

    public MessageRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MessageRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MessageRootLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        isKeyboardShowing = false;
        oldHeight = -1;
        maxBottom = 0;
        lastHeight = 0;

        getViewTreeObserver().addOnGlobalLayoutListener(this);

        statusBarHeight = DensityUtils.getStatusBarHeight();
        navBarHeight = DensityUtils.getNavBarHeight();
        systemUiHeight = statusBarHeight + navBarHeight;
    }

    /**
     * The stored flag is read by onMeasure, which re-shows the bottom container only while the
     * keyboard is considered up.
     */
    protected void onKeyboardShowing(boolean isShowing) {
        isKeyboardShowing = isShowing;
        MessageBottomContainer bottomContainer = getBottomContainer(this);
        if (bottomContainer != null) {
            bottomContainer.setKeyboardShowing(isShowing);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (height >= 0) {
            if (oldHeight < 0) {
                oldHeight = height;
            } else {
                int deltaY = oldHeight - height;
                oldHeight = height;

                if (deltaY != 0) {
                    MessageBottomContainer bottomContainer = getBottomContainer(this);
                    if (bottomContainer != null) {
                        // With status 24 and nav 48, systemUiHeight is 72; a drop from 1800 to
                        // 1000 gives deltaY 800, so the container hides, while a rise back gives
                        // -800 and shows it only if the keyboard flag is set.
                        if (deltaY > systemUiHeight) {
                            bottomContainer.setHide(true);
                        } else if (deltaY < -systemUiHeight && isKeyboardShowing) {
                            bottomContainer.show();
                        }
                    }
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // A bottom shift that is not explained by the status or navigation bar means the keyboard is up
        if (maxBottom != 0) {
            int deltaY = Math.abs(maxBottom - bottom);
            // For example, with maxBottom 1920 and bottom 1896 on a 24-pixel status bar, deltaY is
            // 24, so the keyboard is reported hidden.
            if (deltaY == 0 ||
                deltaY == statusBarHeight ||
                deltaY == navBarHeight ||
                deltaY == systemUiHeight) {
                onKeyboardShowing(false);
            } else {
                onKeyboardShowing(true);
            }
        }

        // The baseline only rises by more than the bar heights, so the first layout sets it from 0
        // and small bar toggles leave it alone.
        if ((maxBottom + systemUiHeight) < bottom) {
            maxBottom = bottom;
        }
    }

    @Override
    public void onGlobalLayout() {
        int height = getHeight();

        // The first pass after construction or a configuration reset only records the height.
        if (lastHeight == 0) {
            lastHeight = height;
            return;
        }

        if (lastHeight == height) {
            return;
        }

        int deltaY = Math.abs(lastHeight - height);
        // Bar-sized changes return before updating lastHeight, so later jumps are still measured
        // from the older baseline.
        if (deltaY <= systemUiHeight) {
            return;
        }

        lastHeight = height;

        // deltaY is the jump size whether the frame shrank or grew; the views refresh only when
        // BottomLayoutHelper.setKeyboardHeight returns true.
        if (BottomLayoutHelper.setKeyboardHeight(deltaY)) {
            MessageBottomContainer bottomContainer = getBottomContainer(this);
            if (bottomContainer != null) bottomContainer.refreshHeight();
            EmoticonPickerView emoticonPickerView = getEmoticonPickerView(this);
            if (emoticonPickerView != null) emoticonPickerView.refreshHeight();
        }
    }

    /**
     * The view is cached after the first successful lookup; a null result is searched again on the
     * next call.
     */
    private MessageBottomContainer getBottomContainer(View root) {
        if (bottomContainer == null) {
            bottomContainer = findView(MessageBottomContainer.class, root);
        }
        return bottomContainer;
    }

    private EmoticonPickerView getEmoticonPickerView(View root) {
        if (emoticonPickerView == null) {
            emoticonPickerView = findView(EmoticonPickerView.class, root);
        }
        return emoticonPickerView;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T findView(Class<T> clazz, View root) {
        if (clazz.isInstance(root)) {
            return (T) root;
        }

        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); ++i) {
                View child = ((ViewGroup) root).getChildAt(i);
                T result = findView(clazz, child);
                if (result != null) {
                    return result;
                }
            }
        }

        return null;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Clearing the baselines lets the next measure, layout and global-layout passes rebuild
        // them for the new configuration, with bar heights re-read.
        oldHeight = -1;
        maxBottom = 0;
        lastHeight = 0;

        statusBarHeight = DensityUtils.getStatusBarHeight();
        navBarHeight = DensityUtils.getNavBarHeight();
        systemUiHeight = statusBarHeight + navBarHeight;
    }
}
