/*
 * Receives each result from AsyncRunnable on the main looper, after the cache hook runs.
 */
package com.drabetor.nimconn.conn.async;

import com.drabetor.nimconn.conn.Response;

public interface AsyncObserverCallback {
	/**
	 * 数据返回接口
	 * @param response
	 */
	public void response(final Response response);

}
