/*
 * Shows a sticker and emoji picker panel that either builds its category tabs from StickerManager
 * or first fetches the sticker list through StickerLoader on a worker thread. Results come back
 * through the callback field and are posted to the main thread, where they switch the panel
 * between loading, empty, failed and normal states. Each tab button's view id equals its position,
 * so clicks, page changes reported by EmoticonView, and updateTabButton all address tabs by the
 * same index. View fields are bound in setupEmojView, which must have run before show builds tabs.
 */
package com.qiyukf.unicorn.ysfkit.uikit.session.emoji;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.netease.nimlib.sdk.RequestCallback;
import com.qiyukf.unicorn.ysfkit.R;
import com.qiyukf.unicorn.ysfkit.uikit.ImageLoader;
import com.qiyukf.unicorn.ysfkit.uikit.common.ui.imageview.CheckedImageButton;
import com.qiyukf.unicorn.ysfkit.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.ysfkit.unicorn.log.Logger;
import com.qiyukf.unicorn.ysfkit.unicorn.model.StickerInfo;
import com.qiyukf.unicorn.ysfkit.unicorn.request.StickerLoader;
import com.qiyukf.unicorn.ysfkit.unicorn.theme.ThemeManager;
import com.qiyukf.unicorn.ysfkit.unicorn.util.NetworkUtils;
import com.qiyukf.unicorn.ysfkit.unicorn.util.DensityUtils;

import java.util.List;

/**
 * 表情View
 */
public class EmoticonPickerView extends LinearLayout implements IEmoticonCategoryChanged {

  /**
   * Last category page index reported through onCategoryChanged; it starts at 0, so a first report
   * of page 0 is ignored.
   */
  private int categoryIndex;


  private Context context;

  /** 贴图分类包view */
  private LinearLayout tabView;

  private ViewPager currentEmojiPage;

  /**
   * Created lazily by showEmotPager and replaced whenever tab 0 is chosen.
   */
  private EmoticonView gifView;

  /** 水平滚动view **/
  private HorizontalScrollView scrollView;

  /** 分页view **/
  private LinearLayout pageNumberLayout;

  private IEmoticonSelectedListener listener;

  /**
   * Bound to the context's main looper so request results from the worker thread can touch views.
   */
  private Handler uiHandler;

  private TextView tvLoadingMessage;

  private TextView ysfTvNetworkErrorPic;

  private LinearLayout llLoadEmptyParent;

  private LinearLayout llLoadFailParent;

  private Button btnLoadFailReload;

  private View bottomDividerLine;


  /**
   * Set once tabs are built; a later show call with an already loaded listener returns early
   * instead of rebuilding tabs.
   */
  private boolean loaded = false;

  public EmoticonPickerView(Context context) {
    super(context);
    init(context);
  }

  public EmoticonPickerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public EmoticonPickerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  /**
   * Only inflates the children; looking them up happens in onFinishInflate, which the framework
   * calls when this view itself is inflated from a layout.
   */
  private void init(Context context) {
    this.context = context;

    uiHandler = new Handler(context.getMainLooper());

    final LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.ysf_emoji_layout, this);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    setupEmojView();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
  }

  /**
   * With the listener reporting emoji not loaded: no network gives the failed state right away,
   * otherwise the loading state is shown and the request runs on a new thread. With emoji already
   * loaded, tabs are built from StickerManager only on the first call and tab 0 is then selected.
   */
  public void show(IEmoticonSelectedListener selectedListener) {
    setListener(selectedListener);
    if (!selectedListener.isEmojiLoad()) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            loadFailModifyUI();
        } else {
            loadIngModifyUI();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    StickerLoader.requestStickers(callback);
                }
            }).start();
        }
        // Tabs are built later by callback.onSuccess, not here.
        return;
    } else {
        if (loaded) {
            return;
        }
        loadStickers();
        loaded = true;

        loadSuccessModifyUI();
        show();
    }
  }

  /**
   * Every method posts to uiHandler because the request is started from a worker thread. An empty
   * result clears the tab strip and the page indicator as well as showing the empty state.
   */
  RequestCallback<List<StickerInfo>> callback = new RequestCallback<List<StickerInfo>>() {
      @Override
      public void onSuccess(final List<StickerInfo> emoticons) {
          uiHandler.post(new Runnable() {
              @Override
              public void run() {
                  if (!isHaveEmoji(emoticons)) {
                      //提供有gif以外贴图，没有贴图
                      loadEmptyModifyUI();
                      tabView.removeAllViews();
                      pageNumberLayout.removeAllViews();
                  } else {
                      //提供有gif以外贴图，有贴图
                      loadSuccessModifyUI();
                      // Must come before loadStickers, which reads its categories back from
                      // StickerManager.
                      StickerManager.getInstance().loadStickerCategory(emoticons);
                      listener.onEmojiLoadSuccess(emoticons);
                      loadStickers();
                      loaded = true;
                      show();
                  }
              }
          });
      }

      @Override
      public void onFailed(int i) {
          uiHandler.post(new Runnable() {
              @Override
              public void run() {
                  loadFailModifyUI();
              }
          });
      }

      @Override
      public void onException(Throwable throwable) {
          uiHandler.post(new Runnable() {
              @Override
              public void run() {
                  loadFailModifyUI();
              }
          });
      }
  };


    /**
     * Empty list gives false; a single entry with id -1 and status 0 gives false, while a single
     * entry with id -1 and status 1 gives true; any list of two or more entries gives true.
     */
    public boolean isHaveEmoji(List<StickerInfo> emoticons) { //是否有有gif以外贴图
        if (emoticons.size() == 0) {
            return false;
        } else if (emoticons.size() == 1) {
            if (emoticons.get(0).getId() == -1 && emoticons.get(0).getStatus() == 0) {
                //只有默认文件并且已关闭
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }


  /**
   * A null argument is ignored with a warning, so the previous listener stays in place.
   */
  public void setListener(IEmoticonSelectedListener listener) {
    if (listener != null) {
      this.listener = listener;
    }else{
        Logger.warn("sticker", "listener is null");
    }
  }


  /**
   * 调整高度
   */
  public void refreshHeight() {
    if (gifView != null) {
      gifView.onSizeChanged();
    }
  }

  /**
   * Binds every view used by the state methods; until this runs, those methods return without
   * changing anything. The top divider is always made visible here.
   */
  protected void setupEmojView() {
    currentEmojiPage = findViewById(R.id.emotion_icon_pager);
    bottomDividerLine = findViewById(R.id.bottom_divider_line);
    pageNumberLayout = findViewById(R.id.layout_scr_bottom);
    tabView =  findViewById(R.id.emoj_tab_view);
    scrollView =  findViewById(R.id.emoj_tab_view_container);
    tvLoadingMessage =  findViewById(R.id.tv_load_and_fail_message);
    llLoadEmptyParent =  findViewById(R.id.ll_load_empty_parent);
    llLoadFailParent =  findViewById(R.id.ll_load_fail_parent);
    btnLoadFailReload =  findViewById(R.id.btn_load_fail_reload);
    ThemeManager.getInstance().applyButtonTheme(btnLoadFailReload);
    ysfTvNetworkErrorPic =  findViewById(R.id.ysf_tv_network_error_pic);
    findViewById(R.id.top_divider_line).setVisibility(VISIBLE);

  }


  /**
   * 加载贴图
   */
  private void loadStickers() {
    StickerManager stickerManager = StickerManager.getInstance();
    tabView.removeAllViews();
    int index = 0;
    if (stickerManager.isOpenDefaultEmojy()) {//添加默认表情按钮
      CheckedImageButton btn = addEmoticonTabBtn(index, tabCheckListener);
      btn.setNormalImageId(R.drawable.ysf_emoji_icon_inactive);
      btn.setCheckedImageId(R.drawable.ysf_emoji_icon);
      index++;
    }

    List<StickerCategory> list = stickerManager.getCategories();
    for (StickerCategory category : list) {
      CheckedImageButton btn = addEmoticonTabBtn(index, tabCheckListener);
      setCheckedButtomImage(btn, category);
      index++;
    }
  }


  /**
   * The id set here is read back by tabCheckListener as the tab index. The tab is 50 by 44 dp with
   * 7 dp padding; layout params exist only after addView assigns them.
   */
  private CheckedImageButton addEmoticonTabBtn(int index, View.OnClickListener listener) {
    CheckedImageButton btn = new CheckedImageButton(context);
    btn.setNormalBkResId(R.drawable.ysf_sticker_button_background_normal_layer_list);
    btn.setCheckedBkResId(R.drawable.ysf_sticker_button_background_pressed_layer_list);
    btn.setId(index);
    btn.setOnClickListener(listener);

    btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
    btn.setPaddingValue(DensityUtils.dpToPx(7.0F));

    int tabWidth = DensityUtils.dpToPx(50.0F);
    int tabHeight = DensityUtils.dpToPx(44.0F);

    tabView.addView(btn);

    // 设置大小，要在addView之后
    ViewGroup.LayoutParams params = btn.getLayoutParams();

    params.width = tabWidth;
    params.height = tabHeight;
    btn.setLayoutParams(params);
    return btn;
  }

  /**
   * 设置tab按钮图片
   */
  private void setCheckedButtomImage(final CheckedImageButton btn, StickerCategory category) {
    // Loads a 100 by 100 bitmap asynchronously and uses it for both states; on failure both states
    // fall back to the default emoji icons.
    ImageLoader.loadImage(category.getUrl(), 100, 100, new ImageLoaderListener() {
        @Override
        public void onLoadComplete(@NonNull Bitmap bitmap) {
            btn.setNormalImage(bitmap);
            btn.setCheckedImage(bitmap);
        }

        @Override
        public void onLoadFailed(Throwable e) {
            btn.setNormalImageId(R.drawable.ysf_emoji_icon_inactive);
            btn.setCheckedImageId(R.drawable.ysf_emoji_icon);
        }
    });
  }

  /**
   * Highlights the tab first, then shows its pages.
   */
  private void onEmoticonBtnChecked(int index) {
    updateTabButton(index);
    showEmotPager(index);
  }

  /**
   * Child position i matches tab index i because buttons are added in index order. A FrameLayout
   * child is unwrapped to its first child. Only buttons whose checked state differs from the
   * target are toggled.
   */
  private void updateTabButton(int index) {
    for (int i = 0; i < tabView.getChildCount(); i++) {
      View view = tabView.getChildAt(i);
      if (view instanceof FrameLayout) {
        view = ((FrameLayout) view).getChildAt(0);
      }

      if (view != null && view instanceof CheckedImageButton) {
        CheckedImageButton btn = (CheckedImageButton) view;
        if (btn.isChecked() && i != index) {
          btn.setChecked(false);
        } else if (!btn.isChecked() && i == index) {
          btn.setChecked(true);
        }
      }
    }
  }

  /**
   * 展示贴图
   */
  private void showEmotPager(int tabIndex) {
    // The new instance replaces the old one and is registered again for category change callbacks.
    if (gifView == null) {
      gifView = new EmoticonView(context, listener, currentEmojiPage, pageNumberLayout);
      gifView.setCategoryChangCheckedCallback(this);
    } else if (tabIndex == 0) {
        //如果是默认表情，重新创建gifView
      gifView = new EmoticonView(context, listener, currentEmojiPage, pageNumberLayout);
      gifView.setCategoryChangCheckedCallback(this);
    }

    gifView.showStickers(tabIndex);
  }

  /**
   * Always starts on tab 0 and scrolls the strip so that tab is visible.
   */
  private void show() {
    if (listener == null) {
        Logger.warn("sticker", "show picker view when listener is null");
    }
    onEmoticonBtnChecked(0);
    setSelectedVisible(0);
  }

  /**
   * 水平滚动条自动调整位置
   */
  private void setSelectedVisible(final int index) {
    // Runs 100 ms later; if the strip's content still has zero width, it reposts itself for
    // another 100 ms but still finishes the current run. If the tab's right edge is 600 px and the
    // scroll view is 480 px wide, it scrolls to 120.
    Runnable run = new Runnable() {

      @Override
      public void run() {
        if (scrollView.getChildAt(0).getWidth() == 0) {
          uiHandler.postDelayed(this, 100);
        }
        int position = -1;
        View childView = tabView.getChildAt(index);
        if (childView != null) {
          if (childView.getRight() > scrollView.getWidth()) {
            position = childView.getRight() - scrollView.getWidth();
          }
        }
        if (position != -1) {
          scrollView.smoothScrollTo(position, 0);
        }
      }
    };
    uiHandler.postDelayed(run, 100);
  }

  /**
   * Only moves the tab highlight; the pager is already on that page, so showEmotPager is not
   * called.
   */
  @Override
  public void onCategoryChanged(int pageIndex) {
    if (categoryIndex == pageIndex) {
      return;
    }
    categoryIndex = pageIndex;
      updateTabButton(pageIndex);
  }

  /**
   * Shared by every tab button; the clicked view's id is the tab index.
   */
  View.OnClickListener tabCheckListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      onEmoticonBtnChecked(v.getId());
    }
  };

  /**
   * The null guard covers the time before setupEmojView has bound the views.
   */
  private void loadIngModifyUI() { //加载中
      if (currentEmojiPage == null || tvLoadingMessage == null || llLoadFailParent == null || llLoadEmptyParent == null) {
          return;
      }
      currentEmojiPage.setVisibility(GONE);
      tvLoadingMessage.setVisibility(VISIBLE);
      llLoadFailParent.setVisibility(GONE);
      llLoadEmptyParent.setVisibility(GONE);
      bottomDividerLine.setVisibility(VISIBLE);
      tvLoadingMessage.setText("正在加载表情请稍后...");
  }



  private void loadEmptyModifyUI() { //暂无表情
      if (currentEmojiPage == null || tvLoadingMessage == null || llLoadFailParent == null || llLoadEmptyParent == null) {
          return;
      }
      currentEmojiPage.setVisibility(GONE);
      tvLoadingMessage.setVisibility(GONE);
      llLoadFailParent.setVisibility(GONE);
      bottomDividerLine.setVisibility(GONE);
      llLoadEmptyParent.setVisibility(VISIBLE);
  }

  /**
   * The network-unavailable text appears only when there is no network, the default emoji is off
   * and no categories are loaded; otherwise a generic reload text is shown. The reload handler is
   * set again on every failure and reissues the request on a new thread, with results going
   * through the same callback.
   */
  private void loadFailModifyUI() { //加载失败
      if (currentEmojiPage == null || tvLoadingMessage == null || llLoadFailParent == null || llLoadEmptyParent == null) {
          return;
      }
      currentEmojiPage.setVisibility(GONE);
      tvLoadingMessage.setVisibility(GONE);
      llLoadFailParent.setVisibility(VISIBLE);
      llLoadEmptyParent.setVisibility(GONE);
      bottomDividerLine.setVisibility(VISIBLE);
      StickerManager mStickerManager = StickerManager.getInstance();
      if (!NetworkUtils.isNetworkAvailable(context) && !mStickerManager.isOpenDefaultEmojy()
              && mStickerManager.getCategories().size() == 0) {  //切换成没网的时候
          ysfTvNetworkErrorPic.setText("当前网络不可用");
      } else {
          ysfTvNetworkErrorPic.setText("加载失败，请重新加载");
      }

      btnLoadFailReload.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View view) {
              new Thread(new Runnable() {
                  @Override
                  public void run() {
                      StickerLoader.requestStickers(callback);
                  }
              }).start();
          }
      });
  }

  //正常
  private void loadSuccessModifyUI() {
      // Shows the pager and hides the loading text, the failed panel and the empty panel.
      if (currentEmojiPage == null || tvLoadingMessage == null || llLoadFailParent == null || llLoadEmptyParent == null) {
          return;
      }
      currentEmojiPage.setVisibility(VISIBLE);
      tvLoadingMessage.setVisibility(GONE);
      bottomDividerLine.setVisibility(VISIBLE);
      llLoadEmptyParent.setVisibility(GONE);
      llLoadFailParent.setVisibility(GONE);
  }

}
