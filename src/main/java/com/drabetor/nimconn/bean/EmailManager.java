/*
 * Bean for one mail: time, mail type, sender, receiver, subject and status name.
 * EmailManagerAdapter takes a list of these as the rows of the inbox and sent lists. All fields
 * are plain getters and setters with no checks.
 */
package com.drabetor.nimconn.bean;

public class EmailManager extends BaseBean {

    private long time;

    private int mailtype;

    private String sender;

    private String receiver;

    private String subject;

    private String statusname;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getMailtype() {
        return mailtype;
    }

    public void setMailtype(int mailtype) {
        this.mailtype = mailtype;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getStatusname() {
        return statusname;
    }

    public void setStatusname(String statusname) {
        this.statusname = statusname;
    }
}
