/*
 * Callback with one no-argument hook, called when a share finishes.
 */
package com.alsania.share;

/**
 * 用于分享完成后响应。
 */
public interface ShareCompletion {

	public void onDone();

}
