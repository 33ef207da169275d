/*
 * Runs a Request through HttpUtil.sendData on whatever thread executes it, then posts the result
 * to the main looper of the given Context. There the cache task is handed the result first, and
 * only then the observer callback. Either callback may be null and is then skipped. The Handler is
 * built in the constructor, so the Context must be non-null when the task is created.
 */
package com.drabetor.nimconn.conn.async;

import android.content.Context;
import android.os.Handler;

import com.drabetor.nimconn.conn.Request;
import com.drabetor.nimconn.conn.Response;
import com.drabetor.nimconn.conn.util.HttpUtil;

public class AsyncRunnable implements Runnable {
	private Request request;
	private AsyncObserverCallback asyncObserverCallback;
	private AsyncCacheTask asyncCacheTask;
	private Context context;
	private Handler uiHandler;


	public AsyncRunnable(Context mCtx, Request mRequest,   AsyncObserverCallback mAsyncObserverCallback,   AsyncCacheTask mAsyncCacheTask) {
		this.context=mCtx;
		this.request =mRequest;
		this.asyncObserverCallback=mAsyncObserverCallback;
		this.asyncCacheTask=mAsyncCacheTask;
		uiHandler=new Handler(context.getMainLooper());
	}

	@Override
	public void run() {
		// Blocks until the HTTP exchange completes or times out, which is why this runs on a pool
		// thread and not on the main looper.
		final Response  result=HttpUtil.sendData(request);
		uiHandler.post(new Runnable(){
			@Override
			public void run() {

				if(asyncCacheTask!=null&&result!=null){     //先执行缓存数据

					asyncCacheTask.cacheTask(result);

				}

				if(asyncObserverCallback!=null){     //然在执行返回

					asyncObserverCallback.response(result);
				}

			}
		});

	}

}
