package com.drabetor.nimconn.conn.async;

import android.content.Context;

import com.drabetor.nimconn.conn.Request;

public class AsyncHttpRequest {
	/**
	 * 
	 * @param mCtx
	 * @param mAsyncObserverCallback 算数据返回
	 * @param mAsyncCacheTask 分同步数据返回
	 * @param mRequest 数据请求
	 */
	public static void sendData(final Context mCtx, final Request mRequest, final AsyncObserverCallback mAsyncObserverCallback, final AsyncCacheTask mAsyncCacheTask) {
		// Returns at once; the request runs on the pool and both callbacks are later posted to the
		// main looper of the given context.
		AsyncThreadPoolUtils.execute(new AsyncRunnable(mCtx, mRequest, mAsyncObserverCallback, mAsyncCacheTask));
	}

}
