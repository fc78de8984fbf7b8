// Stand-in for Firebase Cloud Messaging's Constants (push service): the payload-key helper only.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class Constants {
    private Constants() {
    }

    public static final class MessagePayloadKeys {
        private MessagePayloadKeys() {
        }

        /**
         * The developer's own data: String values whose keys are not reserved (google.* / gcm.*
         * prefixes, from, message_type, collapse_key).
         */
        public static Map<String, String> extractDeveloperDefinedPayload(Bundle bundle) {
            Map<String, String> data = new HashMap<>();
            if (bundle == null) {
                return data;
            }
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (key == null || !(value instanceof String) || key.startsWith("google.") || key.startsWith("gcm.")
                        || key.equals("from") || key.equals("message_type") || key.equals("collapse_key")) {
                    continue;
                }
                data.put(key, (String) value);
            }
            return data;
        }
    }
}
