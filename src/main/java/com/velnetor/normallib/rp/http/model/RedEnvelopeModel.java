package com.velnetor.normallib.rp.http.model;

/**
 * The reply to a sent packet: its id, and "1" in isVailPwd when paying it asks for the password.
 */
public class RedEnvelopeModel extends BaseModel {
    public String envelopeId;
    /**
     * A string compared with "1", not a boolean.
     */
    public String isVailPwd;
}
