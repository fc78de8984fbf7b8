/*
 * Callbacks an SDK plugin implements to follow the app's lifecycle: onAppCreate receives the
 * Application, onCreate and onKeyDown receive the Activity, the other Activity-style events carry
 * no Activity argument, and onKeyDown reports whether it handled the key.
 */
package com.yh.sdk.intl.interfaze;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * SDK Application/Activity 生命周期回调接口；
 * <p>
 * 需要接收 App 生命周期回调的 SDK 插件实现该接口；
 */
public interface ILifecycle {

    void onAppCreate(Application application);

    void onCreate(Activity activity);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);
}
