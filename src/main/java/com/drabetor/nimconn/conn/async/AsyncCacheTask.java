/*
 * AsyncRunnable calls this on the main looper with each non-null response, before the observer.
 */
package com.drabetor.nimconn.conn.async;

import com.drabetor.nimconn.conn.Response;

public interface AsyncCacheTask {
	/**
	 * 对同步数据提供同步化数据缓存方法
	 * @param response
	 */
	public void cacheTask(final Response response);

}
