/*
 * Holds one account permission record as four string fields: id, name, memo and status. It also
 * defines string constants naming permissions such as adding a friend or creating a team, though
 * nothing in the class ties the constants to the fields.
 */
package com.drabetor.nimconn.bean;

public class AccountPermission {

    /**
     * 权限字段
     */
    public static final String PERMISSION_MYPHONE = "MyPhone";

    /**
     * The constants are compile-time strings, so any comparison with them is by exact,
     * case-sensitive text.
     */
    public static final String PERMISSION_SEARCHTEAM = "SearchTeam";

    public static final String PERMISSION_ADDFRIEND = "AddFriend";

    public static final String PERMISSION_CREATETEAM = "CreateTeam";

    public static final String PERMISSION_CREARETEMPTEAM = "CreateTempTeam";


    /*
權限標識.編號
    */
    private String pemid;

    /*
    名稱
    */
    private String pemname;

    /*
    Memo  說明
    */
    private String memo;

    /*
     --Status    狀態
    */
    private String status;


    /**
     * Each accessor reads or writes its field unchecked, and all four fields start null.
     */
    public String getPemid() {
        return pemid;
    }

    public void setPemid(String pemid) {
        this.pemid = pemid;
    }

    public String getPemname() {
        return pemname;
    }

    public void setPemname(String pemname) {
        this.pemname = pemname;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
