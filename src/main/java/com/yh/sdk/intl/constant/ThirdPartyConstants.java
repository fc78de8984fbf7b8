/*
 * Setting names for the Facebook, Google, LINE and Twitter integrations, grouped by provider; each
 * value is a yh_-prefixed identifier, not an ID or key itself.
 */
package com.yh.sdk.intl.constant;

public class ThirdPartyConstants {
    /**
     * FACEBOOK
     */
    public static final String FACEBOOK_APP_ID = "yh_facebook_app_id";
    public static final String FACEBOOK_SHARE_PROVIDER = "yh_facebook_share_provider";
    public static final String FACEBOOK_LOGIN_PROTOCOL_SCHEME = "yh_facebook_login_protocol_scheme";

    /**
     * GOOGLE
     */
    public static final String GOOGLE_CLIENT_ID = "yh_google_client_id";

    /**
     * LINE
     */
    public static final String LINE_CHANNEL_ID = "yh_line_channel_id";

    /**
     * TWITTER
     */
    public static final String TWITTER_CONSUMER_KEY = "yh_twitter_consumer_key";
    /**
     * Like the rest, this holds only the name "yh_twitter_consumer_secret", not a secret value.
     */
    public static final String TWITTER_CONSUMER_SECRET = "yh_twitter_consumer_secret";
    public static final String TWITTER_CALLBACK_URL = "yh_twitter_callback_url";
}
