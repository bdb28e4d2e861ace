/*
 * Share result callback: onSuccess when ret is 0, otherwise onFailure with ret.
 */
package com.alsania.share;

/**
 * 分享结果回调。
 */
public interface ShareListener {
	public void onSuccess();
	
	public void onFailure(int ret);
}
