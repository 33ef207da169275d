/*
 * Binds one moment post to a list row: the poster's avatar and name, the time, the text, and its
 * pictures in a three-column grid. inflate sets up a SimpleAdapter over a map list owned by this
 * holder, with a binder that loads each picture URL through Glide into a square cell. refresh
 * rebuilds that list from the moment's comma-separated image string and sizes the grid to fit its
 * rows. Tapping the avatar opens the profile of the moment's account.
 */
package com.drabetor.main.viewholder;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.drabetor.R;
import com.drabetor.contact.activity.UserProfileActivity;
import com.drabetor.nimconn.bean.MomentItem;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MomentItemViewHolder extends TViewHolder implements View.OnClickListener {

    private MomentItem momentItem;

    private HeadImageView vHeadImgView;
    private TextView vUserNameView;
    private TextView vDateTimeView;
    private TextView vContentView;
    private GridView vImgGridView;

    /**
     * Backing data for gridviewAdapter; refresh mutates this same list in place, so the adapter
     * sees new pictures after notifyDataSetChanged.
     */
    private List<HashMap<String, Object>> gridviewList = new ArrayList<HashMap<String, Object>>();
    private SimpleAdapter gridviewAdapter;

    @Override
    protected int getResId() {
        return R.layout.moment_item_layout;
    }

    @Override
    protected void inflate() {
        vHeadImgView = findView(R.id.moment_item_userhead_view);
        vUserNameView = findView(R.id.moment_item_username_view);
        vDateTimeView = findView(R.id.moment_item_datetime_view);
        vContentView = findView(R.id.moment_item_content_view);
        vImgGridView = findView(R.id.moment_item_image_gridview);

        // Only the "imgbitmap" key is bound, to the picture view of each grid cell.
        gridviewAdapter = new SimpleAdapter(getAdapter().getContext(), gridviewList
                , R.layout.activity_moment_add_imgitem
                , new String[]{"imgbitmap"}
                , new int[]{R.id.moment_add_imgitem_img});
        gridviewAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Object objValue, String s) {
                // Returning true tells SimpleAdapter this binder set the view; false makes it fall
                // back to its default binding.
                if (view.getId() == R.id.moment_add_imgitem_img && objValue instanceof String) {
                    ImageView imgView = (ImageView) view;
                    Glide.with(getAdapter().getContext())
                            .asBitmap()
                            .load(String.valueOf(objValue))
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(5)))
                            .into(imgView);
                    // The cell side is a third of the display width after 26 dp; on a 1080-pixel
                    // screen where 26 dp is 78 pixels that is (1080 - 78) / 3 = 334 pixels, with
                    // integer division dropping the remainder.
                    int itemWidth = (ScreenUtil.getDisplayWidth() - ScreenUtil.dip2px(26)) / 3;
                    RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
                    imgView.setLayoutParams(imgLayoutParams);
                    return true;
                }
                if (view.getId() == R.id.moment_add_imgitem_del && objValue instanceof Boolean) {
                    view.setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });
        vImgGridView.setAdapter(gridviewAdapter);
        // The null check covers a tap before the first refresh or after a null item.
        vHeadImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (momentItem != null) {
                    UserProfileActivity.start(getAdapter().getContext(), momentItem.getAccid());
                }
            }
        });
    }

    @Override
    protected void refresh(Object item) {
        momentItem = (MomentItem) item;
        if (momentItem == null) {
            return;
        }
        // get userInfo
        NimUserInfo userInfo = NimUserInfoCache.getInstance().getUserInfo(momentItem.getAccid());
        // set ui (without cached user info the head loads by the moment's account)
        vHeadImgView.loadBuddyAvatar(userInfo == null ? momentItem.getAccid() : userInfo.getAccount());
        vUserNameView.setText(momentItem.getName());
        vDateTimeView.setText(momentItem.getModifytime());
        vContentView.setText(momentItem.getContent());
        // A null or empty string yields no pictures; otherwise each comma-separated part becomes
        // one cell.
        String imgs = momentItem.getImgs();
        // Cleared first because the row is reused; otherwise the previous moment's pictures would
        // stay.
        gridviewList.clear();
        String[] imgArr = StringUtil.isEmpty(imgs) ? new String[0] : imgs.split(",");
        // Rows are the picture count divided by three, rounded up: 7 pictures give 2 full rows
        // plus 1 for the remainder, so 3.
        int rows = imgArr.length / 3;
        if (imgArr.length % 3 > 0) {
            rows += 1;
        }
        for (String img : imgArr) {
            HashMap<String, Object> temp = new HashMap<String, Object>();
            temp.put("imgbitmap", img);
            temp.put("iscandel", false);
            gridviewList.add(temp);
        }
        gridviewAdapter.notifyDataSetChanged();

        // The height allows a third of the display width per row, so 0 pictures collapse the grid
        // to 0 height; on a 1080-pixel screen 3 rows make it 1080 pixels tall.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenUtil.getDisplayWidth(), ScreenUtil.getDisplayWidth() / 3 * rows);
        vImgGridView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {

    }

}
