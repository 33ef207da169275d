/*
 * Base activity for the screens. A subclass sets its content layout, then calls one setToolBar
 * form to install the toolbar as the action bar, with a title and an optional back icon. It also
 * wraps view lookup, the soft keyboard for the focused view, and fragment placement by each
 * fragment's own container id.
 */
package com.netease.nim.uikit.common.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.netease.nim.uikit.common.fragment.TFragment;

/**
 * Base of the screens: toolbar set-up, view lookup, keyboard and fragment helpers.
 */
public abstract class UI extends AppCompatActivity {

    /**
     * Uses the toolbar's own title.
     */
    public void setToolBar(int toolBarId, ToolBarOptions options) {
        Toolbar toolbar = findViewById(toolBarId);
        // When both are set, titleString is applied second and wins; when neither is set, the
        // toolbar title is left as it was.
        if (options.titleId != 0) {
            toolbar.setTitle(options.titleId);
        }
        if (options.titleString != null) {
            toolbar.setTitle(options.titleString);
        }
        setSupportActionBar(toolbar);
        setNavigation(toolbar, options);
    }

    /**
     * Shows the title in the given TextView inside the toolbar instead.
     */
    public void setToolBar(int toolBarId, int titleViewId, ToolBarOptions options) {
        Toolbar toolbar = findViewById(toolBarId);
        TextView titleView = findViewById(titleViewId);
        if (options.titleId != 0) {
            titleView.setText(options.titleId);
        }
        if (options.titleString != null) {
            titleView.setText(options.titleString);
        }
        // Emptying the toolbar's own title leaves the title only in titleView.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setNavigation(toolbar, options);
    }

    private void setNavigation(Toolbar toolbar, ToolBarOptions options) {
        // Zero means no icon and no listener; otherwise tapping the icon acts like the back key.
        if (options.navigateId != 0) {
            toolbar.setNavigationIcon(options.navigateId);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    protected <T extends View> T findView(int resId) {
        return findViewById(resId);
    }

    protected void showKeyboard(boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // Without a focused view there is nothing to show the keyboard for or hide it from, so the
        // method returns silently.
        if (focus == null) {
            return;
        }
        if (isShow) {
            imm.showSoftInput(focus, 0);
        } else {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public boolean isDestroyedCompatible() {
        return isDestroyed();
    }

    /**
     * Adds the fragment to its container, unless one of its class is there already: then that
     * one is returned.
     */
    public TFragment addFragment(TFragment fragment) {
        // Only the fragment currently in the container is checked, and only by exact class; a
        // different class there gets the new fragment added on top.
        Fragment existing = getSupportFragmentManager().findFragmentById(fragment.getContainerId());
        if (existing != null && existing.getClass() == fragment.getClass()) {
            return (TFragment) existing;
        }
        // commitAllowingStateLoss does not throw after onSaveInstanceState, but a change committed
        // then may be lost when state is restored.
        getSupportFragmentManager().beginTransaction().add(fragment.getContainerId(), fragment).commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Replaces what its container shows with the fragment.
     */
    public void switchFragmentContent(TFragment fragment) {
        // Unlike addFragment, this always replaces, even with a fragment of the same class.
        getSupportFragmentManager().beginTransaction().replace(fragment.getContainerId(), fragment).commitAllowingStateLoss();
    }
}
