/*
 * Negative failure codes passed to push callbacks together with a PushErrorMessage string; each
 * value is distinct.
 */
package com.yh.sdk.intl.push.constant;

public class YHPushCode {
    public static final int REGID_INVALID = -3001;
    public static final int ALIAS_INVALID = -3002;
    public static final int TAG_INVALID = -3003;
    public static final int ALIAS_UNBIND = -3004;
    public static final int CHANNEL_UNSUPPORTED = -3005;
    public static final int REGISTER_FAILURE = -3006;
    public static final int DEVICE_UNSUPPORTED = -3007;
}
