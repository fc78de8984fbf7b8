/*
 * Registers push support as a PUSH-type plugin, exposing the shared PushManagerImpl singleton as
 * its manager and forwarding init to it.
 */
package com.yh.sdk.intl.push;

import com.yh.sdk.intl.adapter.PluginAdapter;
import com.yh.sdk.intl.constant.PluginType;
import com.yh.sdk.intl.push.manager.impl.PushManagerImpl;

public class PushPlugin extends PluginAdapter {
    @Override
    public PluginType getPluginType() {
        return PluginType.PUSH;
    }

    @Override
    public Object getManager() {
        return PushManagerImpl.getInstance();
    }

    @Override
    public void init() {
        PushManagerImpl.getInstance().init();
    }
}
