/*
 * Shows one contact group row in a list adapter and handles taps on its name according to the
 * hosting activity. When the group's show-check flag is set, the row shows a check image, and a
 * tap asks a ContactGroupSelectorActivity host to select the group's id. Otherwise the row shows
 * the name with a friend count, a tap in a ContactGroupListActivity opens the group's detail, and
 * a long press offers edit and delete. refresh stores the bound group, and every handler reads it
 * afterwards.
 */
package com.drabetor.contact.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetor.R;
import com.drabetor.contact.activity.ContactGroupListActivity;
import com.drabetor.contact.activity.ContactGroupSelectorActivity;
import com.drabetor.contact.activity.ContactsGroupDetailActivity;
import com.drabetor.contact.activity.GroupEditActivity;
import com.drabetor.nimconn.bean.ContactGroup;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;

public class ContactGroupViewHolder extends TViewHolder implements View.OnClickListener {
    private TextView vTextName;
    private ImageView vImgCheck;
    private ContactGroup contactGroup;

    @Override
    protected int getResId() {
        return R.layout.contactgroup_item_layout;
    }

    @Override
    protected void inflate() {
        vImgCheck = findView(R.id.contactgroup_item_checkview);
        vTextName = findView(R.id.contactgroup_item_nameview);
        // Only the name view takes clicks and long clicks; the check image has no listener, so a
        // group is selected by tapping its name.
        vTextName.setOnClickListener(this);
        vTextName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showLongClickMenu();
                return true;
            }
        });
    }

    @Override
    protected void refresh(Object item) {
        this.contactGroup = (ContactGroup) item;
        // A null item returns early and leaves the views with the text and check state from the
        // previous binding.
        if (contactGroup == null) {
            return;
        }
        if (contactGroup.isShowCheck()) {
            vImgCheck.setVisibility(View.VISIBLE);
            if (contactGroup.isChecked()) {
                vImgCheck.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_green);
            } else {
                vImgCheck.setBackgroundResource(R.drawable.nim_checkbox_not_checked);
            }
            vTextName.setText(contactGroup.getGroup_name());
        } else {
            vImgCheck.setVisibility(View.GONE);
            // The count is zero when the friend list is null; for example, a group named Work with
            // 3 friends shows "Work (3) " with a trailing space.
            int icount = 0;
            if(contactGroup.getFriendList() != null)
                icount = contactGroup.getFriendList().size();
            vTextName.setText(String.format("%s (%d) ", contactGroup.getGroup_name(), icount));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.contactgroup_item_nameview) {
            if (this.contactGroup.isShowCheck()) {
                // Selection happens only when the adapter's context is a
                // ContactGroupSelectorActivity; in any other host the tap does nothing.
                if (getAdapter().getContext() instanceof ContactGroupSelectorActivity) {
                    ((ContactGroupSelectorActivity) getAdapter().getContext()).selectPosition(contactGroup.getNfgid());
                }
            } else {
                if (getAdapter().getContext() instanceof ContactGroupListActivity) {
                    ContactsGroupDetailActivity.start(getAdapter().getContext(), this.contactGroup.getFriendList(), this.contactGroup.getGroup_name());
                }
            }
        }
    }

    private void showLongClickMenu() {
        // In selection mode no menu appears, but the long-click listener still returns true, so
        // the press is consumed either way.
        if (this.contactGroup.isShowCheck()) {
            return;
        }
        CustomAlertDialog alertDialog = new CustomAlertDialog(getAdapter().getContext());
        alertDialog.setTitle("分组 " + this.contactGroup.getGroup_name());
        alertDialog.addItem(getAdapter().getContext().getString(R.string.groupedit_title), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                GroupEditActivity.start(getAdapter().getContext(),contactGroup.getGroup_name(),contactGroup.getNfgid());
            }
        });
        alertDialog.addItem(getAdapter().getContext().getString(R.string.groupdel_title), new CustomAlertDialog.onSeparateItemClickListener() {
            @Override
            public void onClick() {
                delGroup();
            }
        });
        alertDialog.show();
    }

    private void delGroup() {
        if (this.contactGroup == null) {
            return;
        }
        // A group that still has at least one friend is refused with a toast; a null or empty list
        // lets deletion go ahead, which only a ContactGroupListActivity host carries out, by group
        // id.
        if (this.contactGroup.getFriendList() != null && this.contactGroup.getFriendList().size() > 0) {
            ToastHelper.showToast(getAdapter().getContext(), "分组下还有好友，不可删除");
            return;
        }
        if (getAdapter().getContext() instanceof ContactGroupListActivity) {
            ((ContactGroupListActivity) getAdapter().getContext()).delGroup(contactGroup.getNfgid());
        }
    }

}
