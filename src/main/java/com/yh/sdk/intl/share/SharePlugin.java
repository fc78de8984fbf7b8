/*
 * Registers the share module as the SHARE plugin, backed by the ShareManagerImpl singleton. init
 * prepares the share module's preferences first and then initializes the manager, but only if it
 * implements Initializable. onCreate clears cached share images each time an activity is created.
 */
package com.yh.sdk.intl.share;

import android.app.Activity;

import com.yh.sdk.intl.adapter.PluginAdapter;
import com.yh.sdk.intl.constant.PluginType;
import com.yh.sdk.intl.interfaze.Initializable;
import com.yh.sdk.intl.share.manager.impl.ShareManagerImpl;
import com.yh.sdk.intl.share.util.ImageCacheUtils;
import com.yh.sdk.intl.share.util.SpUtils;

public class SharePlugin extends PluginAdapter {

    @Override
    public PluginType getPluginType() {
        return PluginType.SHARE;
    }

    @Override
    public Object getManager() {
        return ShareManagerImpl.getInstance();
    }

    @Override
    public void init() {
        SpUtils.init();

        Object manager = getManager();
        if (manager instanceof Initializable) {
            ((Initializable) manager).init();
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        ImageCacheUtils.clearShareCache();
    }
}
