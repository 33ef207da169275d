/*
 * Bean for one post of the moment feed, the item type MomentListAdapter is built over. It holds
 * the author's account and name, the modification time and the content, all as strings.
 */
package com.drabetor.nimconn.bean;

public class MomentItem extends BaseBean {

    private String accid;

    private String name;

    private String modifytime;

    private String content;

    /**
     * All images are kept in a single string; any splitting is up to the reader.
     */
    private String imgs;

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModifytime() {
        return modifytime;
    }

    public void setModifytime(String modifytime) {
        this.modifytime = modifytime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }
}
