/*
 * A frame layout that lays one of several state views (loading, empty, error, no network or
 * custom) over its own XML children. Layout ids come from XML attributes at construction; every
 * state except custom falls back to a built-in layout. Each show method records the status,
 * inflates and adds its view the first time it is needed, and then calls showViewByStatus. That
 * call makes the chosen view VISIBLE and every other inflated state view GONE. The inflater is
 * only set in onFinishInflate, so the show methods that inflate depend on that having run first.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.qiyukf.unicorn.ysfkit.R;
import com.qiyukf.unicorn.ysfkit.unicorn.theme.ThemeManager;

/**
 * ClassName   ：MultipleStatusLayout
 * Description  ：多种状态布局的切换
 */

public class MultipleStatusLayout extends FrameLayout {

    /**
     * Status codes passed to showViewByStatus and returned by getViewStatus. STATUS_CONTENT
     * matches no state view, so all of them are hidden and only the layout's own children remain.
     */
    public static final int STATUS_CONTENT = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_EMPTY = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_NO_NETWORK = 4;
    public static final int STATUS_CUSTOM = 5;
    /**
     * Holds the status chosen by the last show method. It starts at 0, which is STATUS_CONTENT,
     * through the Java default.
     */
    private int mViewStatus;

    /**
     * Layout ids resolved from XML attributes. The custom id stays NULL_RESOURCE_ID when no
     * attribute is given.
     */
    private int mEmptyViewResId;
    private int mErrorViewResId;
    private int mLoadingViewResId;
    private int mNoNetworkViewResId;
    private int mCustomViewResId;

    /**
     * State views stay null until their show method first inflates them. showViewByStatus skips
     * the null ones.
     */
    private View mEmptyView;
    private View mErrorView;
    private View mLoadingView;
    private View mNoNetworkView;
    private View mCustomView;

    /**
     * Marks that no custom layout was configured, so showCustom then adds nothing.
     */
    private static final int NULL_RESOURCE_ID = -1;
    /**
     * Read only when the error or no-network view is first inflated. It must therefore be set
     * before that first call to reach the retry button.
     */
    private View.OnClickListener mOnRetryClickListener;
    /**
     * Shared match-parent params, so each added state view covers the whole frame.
     */
    private final ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    private LayoutInflater mInflater;
    private int mRequestViewResId;
    private Button ysfBtnMslFailReload;
    private Button ysfBtnMslNoNetworkReload;

    public MultipleStatusLayout(Context context) {
        this(context, null);
    }

    public MultipleStatusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the layout ids from the styleable attributes. The TypedArray is recycled only after
     * every read, because it is returned to a shared pool.
     */
    public MultipleStatusLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultipleStatusLayout, defStyle, 0);

        mEmptyViewResId = a.getResourceId(R.styleable.MultipleStatusLayout_emptyView, R.layout.ysf_layout_msl_default_empty);
        mErrorViewResId = a.getResourceId(R.styleable.MultipleStatusLayout_errorView, R.layout.ysf_layout_msl_default_error);
        mLoadingViewResId = a.getResourceId(R.styleable.MultipleStatusLayout_loadingView, R.layout.ysf_layout_msl_default_loading);
        mNoNetworkViewResId = a.getResourceId(R.styleable.MultipleStatusLayout_noNetworkView, R.layout.ysf_layout_msl_default_no_network);
        mCustomViewResId = a.getResourceId(R.styleable.MultipleStatusLayout_customView, NULL_RESOURCE_ID);

        a.recycle();
    }

    /**
     * 设置重试事件监听
     */
    public void setRetryClickListener(View.OnClickListener onRetryClickListener) {
        mOnRetryClickListener = onRetryClickListener;
    }

    /**
     * 布局加载完成后初始化 LayoutInflater 并显示内容视图
     */
    @Override
    protected void onFinishInflate() {
        // Runs after the XML children are attached. No state view exists yet, so showContent only
        // records STATUS_CONTENT here.
        super.onFinishInflate();

        mInflater = LayoutInflater.from(getContext());

        showContent();
    }


    /**
     * 显示内容视图，隐藏其他状态视图。
     */
    public final void showContent() {
        mViewStatus = STATUS_CONTENT;
        showViewByStatus(mViewStatus);
    }

    /**
     * 按显示类型切换各状态视图的可见性
     *
     * @param status 加载布局显示类型
     */
    public void showViewByStatus(int status) {
        // Example: status 3 makes an inflated error view VISIBLE and any inflated loading, empty,
        // no-network or custom view GONE. Status 0 or any unknown value hides them all.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(status == STATUS_LOADING ? View.VISIBLE : View.GONE); //当前是什么状态，什么状态就显示出来，其他隐藏
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(status == STATUS_EMPTY ? View.VISIBLE : View.GONE);
        }
        if (mErrorView != null) {
            mErrorView.setVisibility(status == STATUS_ERROR ? View.VISIBLE : View.GONE);
        }
        if (mNoNetworkView != null) {
            mNoNetworkView.setVisibility(status == STATUS_NO_NETWORK ? View.VISIBLE : View.GONE);
        }
        if (mCustomView != null) {
            mCustomView.setVisibility(status == STATUS_CUSTOM ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示网络错误
     */
    public final void showNoNetWorkView() {
        mViewStatus = STATUS_NO_NETWORK;
        if (mNoNetworkView == null) {
            // Inflated without a parent and then added with mLayoutParams, so the root's own XML
            // size attributes are not applied.
            mNoNetworkView = mInflater.inflate(mNoNetworkViewResId, null);
            ysfBtnMslNoNetworkReload = mNoNetworkView.findViewById(R.id.ysf_btn_msl_no_network_reload);
            ThemeManager.getInstance().applyButtonTheme(ysfBtnMslNoNetworkReload);
            // The retry listener is attached only here, once per view. The button check covers
            // layouts that lack the reload id.
            if (mOnRetryClickListener != null && ysfBtnMslNoNetworkReload != null) {
                ysfBtnMslNoNetworkReload.setOnClickListener(mOnRetryClickListener);
            }
            // Added after the XML children, so it is drawn above them within the frame.
            addView(mNoNetworkView, mLayoutParams);
        }
        showViewByStatus(mViewStatus);
    }

    /**
     * 显示请求失败错误状态视图。
     */
    public final void showLoadErrorView() {
        mViewStatus = STATUS_ERROR;
        if (mErrorView == null) {
            // Same lazy pattern as the no-network view: inflate, theme the reload button, attach
            // the retry listener, then add it once.
            mErrorView = mInflater.inflate(mErrorViewResId, null);
            ysfBtnMslFailReload = mErrorView.findViewById(R.id.ysf_btn_msl_fail_reload);
            ThemeManager.getInstance().applyButtonTheme(ysfBtnMslFailReload);
            if (mOnRetryClickListener != null && ysfBtnMslFailReload != null) {
                ysfBtnMslFailReload.setOnClickListener(mOnRetryClickListener);
            }
            addView(mErrorView, mLayoutParams);
        }
        showViewByStatus(mViewStatus);
    }

    /**
     * 显示空数据状态视图。
     */
    public final void showLoadEmptyView() {
        mViewStatus = STATUS_EMPTY;
        if (mEmptyView == null) {
            mEmptyView = mInflater.inflate(mEmptyViewResId, null);
            addView(mEmptyView, mLayoutParams);
        }
        showViewByStatus(mViewStatus);
    }

    /**
     * 显示加载中状态视图。
     */
    public final void showLoadingView() {
        mViewStatus = STATUS_LOADING;
        if (mLoadingView == null) {
            mLoadingView = mInflater.inflate(mLoadingViewResId, null);
            addView(mLoadingView, mLayoutParams);
        }
        showViewByStatus(mViewStatus);
    }

    //显示自定义布局
    public final void showCustom() {
        mViewStatus = STATUS_CUSTOM;
        // With no custom layout configured, mCustomView stays null, and the call only hides the
        // other state views.
        if (mCustomView == null && mCustomViewResId != NULL_RESOURCE_ID) {
            mCustomView = mInflater.inflate(mCustomViewResId, null);
            addView(mCustomView, mLayoutParams);
        }
        showViewByStatus(mViewStatus);
    }

    /**
     * Same as showCustom() but adds the view with the caller's params. Those params apply only on
     * first inflation, and later calls ignore them.
     */
    public final void showCustom(FrameLayout.LayoutParams layoutParams) {
        mViewStatus = STATUS_CUSTOM;
        if (mCustomView == null && mCustomViewResId != NULL_RESOURCE_ID) {
            mCustomView = mInflater.inflate(mCustomViewResId, null);
            addView(mCustomView, layoutParams);
        }
        showViewByStatus(mViewStatus);
    }

    /**
     * 获取当前布局显示状态
     *
     * @return 当前显示类型
     */
    public int getViewStatus() {
        return mViewStatus;
    }


    /**
     * 获取指定状态视图
     *
     * @param status 加载布局显示类型
     * @return 视图
     */
    public View getView(int status) {
        // Statuses without a case here, STATUS_CONTENT and STATUS_NO_NETWORK, return null. So does
        // any status whose view has not been inflated yet.
        switch (status) {
            case STATUS_LOADING:
                return mLoadingView;
            case STATUS_EMPTY:
                return mEmptyView;
            case STATUS_ERROR:
                return mErrorView;
            case STATUS_CUSTOM:
                return mCustomView;
            default:
                return null;
        }
    }

}
