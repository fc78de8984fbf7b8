/*
 * Adapts the network ResponseCallback so that subclasses receive a successful response body
 * already split by UrlUtils.getKeyValuePair into a string map. The start and finish hooks do
 * nothing unless a subclass overrides them.
 */
package com.yh.sdk.intl.user.callback;

import com.yh.sdk.common.network.callback.ResponseCallback;
import com.yh.sdk.intl.user.util.UrlUtils;

import java.util.Map;

public abstract class KeyValuePairResponseCallback implements ResponseCallback {

	@Override
	public void onStart() {
		
	}

	@Override
	public void onSucceed(String result) {
		onSucceed(UrlUtils.getKeyValuePair(result));
	}

	@Override
	public void onFinish() {
		
	}

	protected abstract void onSucceed(Map<String, String> data);

}
