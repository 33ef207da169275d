/*
 * Sets a grid's adapter to show the actions. A tapped cell runs onClick of the action at the same
 * position in the list.
 */
package com.qiyukf.unicorn.ysfkit.uikit.session.module.input;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.qiyukf.unicorn.ysfkit.unicorn.api.customization.action.BaseAction;

import java.util.List;

/**
 * Fills the "more" panel's grid with the actions; a tapped cell runs its action.
 */
public class ActionsPanel {

    public static void init(View actionsLayout, final List<BaseAction> actions) {
        // The view passed in must be a GridView, or this cast throws ClassCastException.
        GridView gridView = (GridView) actionsLayout;
        gridView.setAdapter(new ActionsGridviewAdapter(actionsLayout.getContext(), actions));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                actions.get(position).onClick();
            }
        });
    }
}
