/*
 * Data holder for one label entry of a message template. It ties an account, message, template and
 * label type together with the label's names, tip and value. It extends BaseBean, so printing it
 * gives JSON, and its getter/setter pairs let fastjson fill it from a response.
 */
package com.drabetor.nimconn.bean;

/**
 * 设置
 */
public class MessageTemplateProp extends BaseBean {

	private String accountid;

	private String elname;

	private String labelname;

	private String typename;

	public String getAccountid() {
		return accountid;
	}

	public void setAccountid(String accountid) {
		this.accountid = accountid;
	}

	public int getTemplatetype() {
		return templatetype;
	}

	public void setTemplatetype(int templatetype) {
		this.templatetype = templatetype;
	}

	/**
	 * Every int id here defaults to 0 when never set or absent from parsed JSON, so an explicit 0
	 * and a missing value look the same.
	 */
	private int templatetype;

	private String typetip;

	private int iswrite;

	private int messageid;

	private String templatename;

	private int typeid;

	/**
	 * The only camel-cased property; fastjson takes its JSON key from the accessor name
	 * getLabelValue, giving labelValue rather than a lowercase key.
	 */
	private String labelValue;

	private int templateid;

	public String getTypetip() {
		return typetip;
	}

	public void setTypetip(String typetip) {
		this.typetip = typetip;
	}

	public int getIswrite() {
		return iswrite;
	}

	public void setIswrite(int iswrite) {
		this.iswrite = iswrite;
	}

	public int getMessageid() {
		return messageid;
	}

	public void setMessageid(int messageid) {
		this.messageid = messageid;
	}

	public String getTemplatename() {
		return templatename;
	}

	public void setTemplatename(String templatename) {
		this.templatename = templatename;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public String getLabelValue() {
		return labelValue;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public int getTemplateid() {
		return templateid;
	}

	public void setTemplateid(int templateid) {
		this.templateid = templateid;
	}

	public String getElname() {
		return elname;
	}

	public void setElname(String elname) {
		this.elname = elname;
	}

	public String getLabelname() {
		return labelname;
	}

	public void setLabelname(String labelname) {
		this.labelname = labelname;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}
}
