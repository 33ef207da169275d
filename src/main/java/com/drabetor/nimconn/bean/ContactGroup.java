/*
 * Bean for a contact group, holding an id, a name and a friend list whose entries are ContactGroup
 * objects too. One class therefore serves as both the group and its entries, so an instance may
 * carry group fields, entry fields or both.
 */
package com.drabetor.nimconn.bean;

import java.util.List;

public class ContactGroup extends BaseBean {

    private String nfgid;

    private String group_name;

    /**
     * The nested entries are the same type; this is null until set, so it must be checked before
     * iterating.
     */
    private List<ContactGroup> friendList;

    private String faccid;

    /**
     * Both flags default to false until set and carry check-box state alongside the bean's data.
     */
    private boolean showCheck;

    private boolean checked;

    public String getNfgid() {
        return nfgid;
    }

    public void setNfgid(String nfgid) {
        this.nfgid = nfgid;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public List<ContactGroup> getFriendList() {
        return friendList;
    }

    public void setFriendList(List<ContactGroup> friendList) {
        this.friendList = friendList;
    }

    public String getFaccid() {
        return faccid;
    }

    public void setFaccid(String faccid) {
        this.faccid = faccid;
    }

    public boolean isShowCheck() {
        return showCheck;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
