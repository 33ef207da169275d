package com.velnetor.normallib.rp.http.model;

import java.io.Serializable;

/**
 * A reply of the backend: whether it agreed, and its message.
 */
public class BaseModel implements Serializable {
    /**
     * Set from the reply, not parsed from its data.
     */
    public boolean success;
    public String respmsg;

    public boolean isSuccess() {
        return success;
    }
}
