// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (push service): issues its own token,
// records what it is asked, no network.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static Exception sTokenFailure;

    private final List<String> topics = new ArrayList<>();
    private boolean autoInitEnabled = true;
    private String token;

    public static synchronized FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Tests only: makes the next getToken calls fail with e (null: succeed again). */
    public static void setTokenFailure(Exception e) {
        sTokenFailure = e;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    /** Answers this device's token, making one on first use or after deleteToken. */
    public synchronized Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        if (sTokenFailure != null) {
            source.setException(sTokenFailure);
        } else {
            if (token == null) {
                token = "fcm-" + UUID.randomUUID();
            }
            source.setResult(token);
        }
        return source.getTask();
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** Topics subscribed so far, in call order. */
    public synchronized List<String> getSubscribedTopics() {
        return new ArrayList<>(topics);
    }
}
