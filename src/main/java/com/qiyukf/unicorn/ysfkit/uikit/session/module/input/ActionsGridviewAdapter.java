/*
 * Supplies a grid with one cell per action in the list passed in, reading that list live so later
 * changes to it show on the next refresh. getView reuses a recycled cell or inflates a new one,
 * then binds the icon either from a drawable resource or from a URL loaded through ImageLoader. It
 * binds the title either from a string resource or from a literal. The cell's tag holds the bound
 * action, so an icon that arrives late only lands on a cell still showing that action.
 */
package com.qiyukf.unicorn.ysfkit.uikit.session.module.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qiyukf.unicorn.ysfkit.R;
import com.qiyukf.unicorn.ysfkit.uikit.ImageLoader;
import com.qiyukf.unicorn.ysfkit.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.ysfkit.unicorn.api.customization.action.BaseAction;

import java.util.List;

public class ActionsGridviewAdapter extends BaseAdapter {

    private Context context;

    private List<BaseAction> baseActions;

    /**
     * The list is kept by reference, not copied, so getCount and getView see whatever the owner
     * has put in it since.
     */
    public ActionsGridviewAdapter(Context context, List<BaseAction> baseActions) {
        this.context = context;
        this.baseActions = baseActions;
    }

    @Override
    public int getCount() {
        return baseActions.size();
    }

    @Override
    public Object getItem(int position) {
        return baseActions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids only stay meaningful while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemlayout = convertView;
        if (itemlayout == null) {
            // A new cell is inflated only when no recycled view is offered; otherwise the old cell
            // is rebound in full below.
            itemlayout = LayoutInflater.from(context).inflate(R.layout.ysf_actions_item_layout, null);
        }
        final BaseAction action = baseActions.get(position);
        // A reused cell first loses the old icon. An icon resource of 0 means the icon comes from
        // getImageUrl and is loaded asynchronously into the captured cell view, unless the cell
        // has since been bound to another action. A failed load leaves no icon.
        itemlayout.setTag(action);
        ((ImageView) itemlayout.findViewById(R.id.imageView)).setImageBitmap(null);
        if (action.getIconResId() == 0) {
            // The cell is captured so the callback can compare its current tag against this
            // action; for example, if the cell is reused for position 5 before the URL for
            // position 0 returns, the tag check rejects that bitmap.
            final View view = itemlayout;
            ((ImageView) view.findViewById(R.id.imageView)).setBackgroundResource(0);
            ImageLoader.loadImage(action.getImageUrl(), new ImageLoaderListener() {
                @Override
                public void onLoadComplete(@NonNull Bitmap bitmap) {
                    if (view.getTag() == action) {
                        ((ImageView) view.findViewById(R.id.imageView)).setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(Throwable e) {

                }
            });
        } else {
            ((ImageView) itemlayout.findViewById(R.id.imageView)).setBackgroundResource(action.getIconResId());
        }

        // A title id of 0 falls back to the literal title; any other value is resolved through the
        // context's string resources.
        if (action.getTitleId() == 0) {
            ((TextView) itemlayout.findViewById(R.id.textView)).setText(action.getTitle());
        } else {
            ((TextView) itemlayout.findViewById(R.id.textView)).setText(context.getString(action.getTitleId()));
        }
        ((TextView) itemlayout.findViewById(R.id.textView)).setTextColor(action.getActionFontColor());
        return itemlayout;
    }
}
