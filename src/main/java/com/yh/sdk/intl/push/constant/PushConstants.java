/*
 * Groups the string keys for push payloads and stored preferences. It also holds two filters that
 * copy a push extras Bundle and strip the SDK's own entries, so the rest can be passed on.
 */
package com.yh.sdk.intl.push.constant;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * The constants for firebase push.
 */
public final class PushConstants {

    public static final class PayloadKeys {

        public static final String YH_LINK = "yh.n.link";
        public static final String YH_LINK_ANDROID = "yh.n.link_android";
        public static final String YH_CLICK_ACTION = "yh.n.click_action";

        /**
         * Works on a copy, so the caller's Bundle is left as it was; every key starting with "yh."
         * is dropped, so {yh.n.link, foo} yields {foo}.
         */
        public static Bundle extractDeveloperDefinedPayload(Bundle extras) {
            Bundle developerExtras = new Bundle();
            developerExtras.putAll(extras);

            // Iterate over a copy of the keys so removing entries does not disturb the iteration
            for (String key : new ArrayList<>(developerExtras.keySet())) {
                if (key != null && key.startsWith("yh.")) {
                    developerExtras.remove(key);
                }
            }

            return developerExtras;
        }

        /**
         * Like the developer filter, but it also drops a key equal to "uuid" in any letter case,
         * so {yh.n.link, UUID, foo} yields {foo}.
         */
        public static Bundle extractAnalytics(Bundle extras) {
            Bundle analytics = new Bundle();
            analytics.putAll(extras);
            for (String key : new ArrayList<>(analytics.keySet())) {
                if (key != null) {
                    if (key.startsWith("yh.") || key.equalsIgnoreCase("uuid")) {
                        analytics.remove(key);
                    }
                }
            }

            return analytics;
        }
    }

    /**
     * Key under which PushManagerImpl stores the latest registration id through SpUtils.
     */
    public static final class Sp{
        public static final String REG_ID = "regId";
    }
}
