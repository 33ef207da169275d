package com.velnetor.normallib.base.http;

/**
 * The answer to a library request, on the main thread: the reply's model, or why none came.
 */
public abstract class OkHttpModelCallBack<T> {

    public abstract void onSuccess(T model);

    /**
     * error is the reply's return message when no model could be parsed.
     */
    public abstract void onFail(String error);
}
