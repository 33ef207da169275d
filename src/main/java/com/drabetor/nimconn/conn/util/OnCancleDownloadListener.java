/*
 * Declares one callback method that takes no arguments and returns nothing.
 */
package com.drabetor.nimconn.conn.util;

public interface OnCancleDownloadListener {
	public void cancleListener();
}
