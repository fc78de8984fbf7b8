// Stand-in for Firebase Cloud Messaging's RemoteMessage (push service): a received message built
// from the delivery intent's extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Map;

/**
 * Data excludes reserved keys; a notification exists only when gcm.n.title or gcm.n.body is a
 * String extra.
 */
public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    RemoteMessage(Bundle extras) {
        data = Constants.MessagePayloadKeys.extractDeveloperDefinedPayload(extras);
        String title = extras.getString("gcm.n.title");
        String body = extras.getString("gcm.n.body");
        notification = title != null || body != null ? new Notification(title, body) : null;
    }

    public Map<String, String> getData() {
        return data;
    }

    /** Null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
