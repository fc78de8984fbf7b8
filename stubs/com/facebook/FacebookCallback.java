// Stand-in for the Facebook SDK's FacebookCallback: the listener login and share results come back to.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
