package com.velnetor.normallib.rp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.velnetor.normallib.R;
import com.velnetor.normallib.base.utils.SPManager;
import com.velnetor.normallib.rp.widget.ActionBarView;

/**
 * Base of the library's screens: shows getLayoutId(), takes the user from the intent's extras
 * ("userid", "thirdToken", "username", "usericon"), then runs initView, initListener and
 * initData(extras). Clicks on views that use it as listener arrive at onClick(id).
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected Activity context;
    protected ActionBarView actionBarView;
    protected String userid, thirdToken, username, usericon;
    /** The highest total of a packet, in yuan. */
    protected double maxLimitMoney = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity itself, set before any init step runs.
        context = this;
        setContentView(getLayoutId());
        // Every layout needs a view with id actionbar, or this field is null.
        actionBarView = findViewById(R.id.actionbar);
        Bundle extras = getIntent().getExtras();
        // Without extras the user fields stay null, and initData gets null.
        if (extras != null) {
            userid = extras.getString("userid");
            thirdToken = extras.getString("thirdToken");
            username = extras.getString("username");
            usericon = extras.getString("usericon");
        }
        // Fixed order: views are bound before listeners, and data comes last.
        initView();
        initListener();
        initData(extras);
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initListener();

    protected abstract void initData(Bundle bundle);

    /**
     * Gets the id of the clicked view.
     */
    public abstract void onClick(int viewId);

    @Override
    public final void onClick(View v) {
        onClick(v.getId());
    }

    /** Keeps the user in the library's preferences. */
    protected void saveUserId() {
        // Stores the fields as they are; a null value removes the key.
        SPManager.getInstance().putString(context, "userid", userid);
        SPManager.getInstance().putString(context, "thirdToken", thirdToken);
    }

    /** Turns the view on or off; an off one shows faded. */
    protected void setClickable(View view, boolean clickable) {
        view.setEnabled(clickable);
        // A disabled view shows at half opacity; enabling it restores full opacity.
        view.setAlpha(clickable ? 1f : 0.5f);
    }
}
