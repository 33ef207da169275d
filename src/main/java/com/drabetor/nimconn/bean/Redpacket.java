/*
 * Bean with a name and a message string and their plain getters and setters.
 */
package com.drabetor.nimconn.bean;

/**
 * A red packet as the server describes it.
 */
public class Redpacket extends BaseBean {

    private String name;

    private String message;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
