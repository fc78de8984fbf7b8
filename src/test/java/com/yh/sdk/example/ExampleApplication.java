package com.yh.sdk.example;

import android.app.Application;

import com.yh.sdk.intl.YHPlatform;

/**
 * The example host's Application: starts the SDK as a game does.
 */
public class ExampleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        YHPlatform.onAppCreate(this);
    }
}
