/*
 * Bean for a message template: an id, a name, a type and a list of property entries.
 * CustomAttachParser builds one from a custom message's JSON and wraps it in
 * MessageTemplateAttachment.
 */
package com.drabetor.nimconn.bean;

import java.util.List;

public class MessageTemplate extends BaseBean {

    private String templateid;

    private String templatename;

    private String templatetype;

    /**
     * Null until set; each entry is a MessageTemplateProp.
     */
    private List<MessageTemplateProp> props;

    public String getTemplateid() {
        return templateid;
    }

    public void setTemplateid(String templateid) {
        this.templateid = templateid;
    }

    public String getTemplatename() {
        return templatename;
    }

    public void setTemplatename(String templatename) {
        this.templatename = templatename;
    }

    public String getTemplatetype() {
        return templatetype;
    }

    public void setTemplatetype(String templatetype) {
        this.templatetype = templatetype;
    }

    public List<MessageTemplateProp> getProps() {
        return props;
    }

    public void setProps(List<MessageTemplateProp> props) {
        this.props = props;
    }
}
