/*
 * Points the Facebook SDK's native app lookup at the Facebook app's package and its proxy login
 * activity.
 */
package com.yh.sdk.intl.share.manager.impl

import com.facebook.internal.NativeProtocol

internal class KatanaAppInfo : NativeProtocol.NativeAppInfo() {

    override fun getLoginActivity(): String {
        return "com.facebook.katana.ProxyAuth"
    }

    override fun getPackage(): String {
        return "com.facebook.katana"
    }
}
