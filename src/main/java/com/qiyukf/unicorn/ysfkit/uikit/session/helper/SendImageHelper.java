package com.qiyukf.unicorn.ysfkit.uikit.session.helper;

public class SendImageHelper {

    /**
     * Receives the image picked for sending.
     */
    public interface Callback {
    }
}
