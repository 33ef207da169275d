package com.drabetor.nimconn.bean;

/**
 * A red packet as the server describes it.
 */
public class Redpacket extends BaseBean {
}
