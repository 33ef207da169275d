/*
 * Builds the emoticon ViewPager from StickerManager's state at construction time. The pages are
 * the default emoji set first if it is open, then one page per sticker category, each shown as a
 * centred TextView of its text. Paging redraws the row of dots and reports the new index to the
 * category callback. The page list is fixed here, so StickerManager must be loaded before this is
 * built.
 */
package com.qiyukf.unicorn.ysfkit.uikit.session.emoji;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.qiyukf.unicorn.ysfkit.uikit.session.module.input.BottomLayoutHelper;
import com.qiyukf.unicorn.ysfkit.unicorn.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages the emoticon panel: one page per tab (the default emoji set when open, then each sticker
 * category), with a dot per page below; paging reports the new tab.
 */
public class EmoticonView {

    /**
     * Text of the default emoji page.
     */
    private static final String DEFAULT_EMOJI = "\uD83D\uDE00 \uD83D\uDE02 \uD83D\uDE09 \uD83D\uDE0A \uD83D\uDE0D \uD83D\uDE22 \uD83D\uDE21 \uD83D\uDC4D";

    private final Context context;
    private final ViewPager pager;
    private final LinearLayout pageNumberLayout;
    /**
     * One entry per page, holding its text. The page index is the tab index, so with the default
     * set open, category 0 is page 1.
     */
    private final List<String> pages = new ArrayList<>();
    /**
     * Optional; paging and dots work without it.
     */
    private IEmoticonCategoryChanged categoryChanged;

    public EmoticonView(Context context, IEmoticonSelectedListener listener, ViewPager pager, LinearLayout pageNumberLayout) {
        this.context = context;
        this.pager = pager;
        this.pageNumberLayout = pageNumberLayout;
        StickerManager manager = StickerManager.getInstance();
        // Added before the categories so that it becomes page 0.
        if (manager.isOpenDefaultEmojy()) {
            pages.add(DEFAULT_EMOJI);
        }
        for (StickerCategory category : manager.getCategories()) {
            pages.add(category.getName());
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as the key.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                TextView page = new TextView(EmoticonView.this.context);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(20);
                page.setText(pages.get(position));
                // The pager expects the page to be added to the container before it is returned.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Pages are not cached. One the pager drops is rebuilt from pages when it is
                // needed again.
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPageNumber(position);
                if (categoryChanged != null) {
                    categoryChanged.onCategoryChanged(position);
                }
            }
        });
        // Applies the stored panel height right away, if it is known.
        onSizeChanged();
    }

    public void setCategoryChangCheckedCallback(IEmoticonCategoryChanged categoryChanged) {
        this.categoryChanged = categoryChanged;
    }

    public void showStickers(int tabIndex) {
        // false skips the scroll animation. The dots are drawn here because selecting the page
        // that is already current fires no page change.
        pager.setCurrentItem(tabIndex, false);
        showPageNumber(tabIndex);
    }

    /**
     * Fits the pages to the panel height that follows the keyboard's.
     */
    public void onSizeChanged() {
        int height = BottomLayoutHelper.getEmotionPagerHeight();
        // A value of 0 or less means the height is not known yet, so the layout keeps its own
        // height.
        if (height > 0) {
            ViewGroup.LayoutParams params = pager.getLayoutParams();
            params.height = height;
            pager.setLayoutParams(params);
        }
    }

    private void showPageNumber(int current) {
        // Rebuilt each time, so the number of dots always equals pages.size().
        pageNumberLayout.removeAllViews();
        // Each dot is 6 dp square with a 6 dp margin on every side, so neighbouring dots sit 12 dp
        // apart.
        int size = DensityUtils.dpToPx(6);
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(context);
            dot.setBackgroundColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size, size, size, size);
            pageNumberLayout.addView(dot, params);
        }
    }
}
