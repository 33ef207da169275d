/*
 * Bean for a phone-book entry: name, number, a status string and an account id.
 */
package com.drabetor.nimconn.bean;

public class LocalPhone extends BaseBean {

    private String name;

    private String phone;

    /**
     * Starts as "0", so a fresh instance returns a non-null status; setStatus can still replace it
     * with null.
     */
    private String status = "0";

    private String accid;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }
}
