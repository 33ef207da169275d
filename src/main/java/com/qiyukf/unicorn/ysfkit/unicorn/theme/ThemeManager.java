package com.qiyukf.unicorn.ysfkit.unicorn.theme;

import android.widget.Button;

/**
 * The kit's look. No custom theme is set, so the kit's own styles apply and the action list is
 * copied, not shared.
 */
public class ThemeManager {

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final ThemeManager instance = new ThemeManager();

    /**
     * Null means no custom theme; nothing in this class sets it.
     */
    private ThemeConfig themeConfig;

    /**
     * Stays false unless set elsewhere; nothing in this class sets it.
     */
    private boolean shareActionList;

    public static ThemeManager getInstance() {
        return instance;
    }

    public boolean hasCustomTheme() {
        return themeConfig != null;
    }

    public ThemeConfig getThemeConfig() {
        return themeConfig;
    }

    public boolean isShareActionList() {
        return shareActionList;
    }

    /**
     * Gives the button the theme colour; a null button is ignored.
     */
    public void applyButtonTheme(Button button) {
        // Without a custom theme the button keeps its own background.
        if (button != null && hasCustomTheme()) {
            button.setBackgroundDrawable(ThemeUtils.createButtonBackground(themeConfig.getThemeColor()));
        }
    }

    public static class ThemeConfig {
        private int themeColor;

        public int getThemeColor() {
            return themeColor;
        }
    }
}
