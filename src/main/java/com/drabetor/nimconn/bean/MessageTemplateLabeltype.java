/*
 * Plain data holder for a template label definition: a name, element name, type id, type tip,
 * remark and a write flag. It extends BaseBean, so toString yields its JSON.
 */
package com.drabetor.nimconn.bean;

/**
 * 定义
 */
public class MessageTemplateLabeltype extends BaseBean {

    private String name;
    /**
     * The int fields iswrite and typeid default to 0 when never set or absent from parsed JSON, so
     * 0 cannot be told apart from missing.
     */
    private int iswrite;
    private String remark;
    private int typeid;
    private String elname;

    private String typetip;


    public String getTypetip() {
        return typetip;
    }

    public void setTypetip(String typetip) {
        this.typetip = typetip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIswrite() {
        return iswrite;
    }

    public void setIswrite(int iswrite) {
        this.iswrite = iswrite;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public String getElname() {
        return elname;
    }

    public void setElname(String elname) {
        this.elname = elname;
    }
}
