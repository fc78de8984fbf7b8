/*
 * Callback with separate success and failure notifications for a logout, carrying no error
 * details.
 */
package com.yh.sdk.intl.user.callback;

public interface LogoutCallback {

	void onLogoutSuccess();

	void onLogoutFailure();

}
