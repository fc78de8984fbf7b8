/*
 * Hooks attribution into the SDK plugin system: reports the ATTRIBUTION type and, after the base
 * onAppCreate handling, starts both attribution platforms.
 */
package com.yh.sdk.attribution;

import android.app.Application;

import com.yh.sdk.intl.adapter.PluginAdapter;
import com.yh.sdk.intl.constant.PluginType;

public class AttributionPlugin extends PluginAdapter {

    @Override
    public PluginType getPluginType() {
        return PluginType.ATTRIBUTION;
    }

    @Override
    public void onAppCreate(Application application) {
        super.onAppCreate(application);
        YHAttribution.init();
    }
}
