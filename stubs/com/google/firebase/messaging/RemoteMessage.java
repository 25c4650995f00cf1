// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging) RemoteMessage: the served
// firebase-messaging (20.0.1+) is androidx-era and needs a Firebase project, so this small version reads
// the message from the intent extras FCM delivers.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A message, read from the extras of the intent it came in: "from", the notification payload under
 * "gcm.notification.*", and every other string extra (not reserved by FCM) as data.
 */
public final class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    /** The sender of the message. */
    public String getFrom() {
        return bundle.getString("from");
    }

    /** The data payload. */
    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> map = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.equals("from") && !key.equals("message_type")
                        && !key.equals("collapse_key") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                    map.put(key, (String) value);
                }
            }
            data = Collections.unmodifiableMap(map);
        }
        return data;
    }

    /** The notification payload, or null when the message has none. */
    public Notification getNotification() {
        if (notification == null && (bundle.containsKey("gcm.notification.title") || bundle.containsKey("gcm.notification.body"))) {
            notification = new Notification(bundle);
        }
        return notification;
    }

    /** The notification payload of a message. */
    public static class Notification {
        private final String title;
        private final String body;
        private final String sound;
        private final String color;

        private Notification(Bundle bundle) {
            this.title = bundle.getString("gcm.notification.title");
            this.body = bundle.getString("gcm.notification.body");
            String sound2 = bundle.getString("gcm.notification.sound2");
            this.sound = sound2 != null ? sound2 : bundle.getString("gcm.notification.sound");
            this.color = bundle.getString("gcm.notification.color");
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        public String getSound() {
            return sound;
        }

        /** The colour as #rrggbb, or null. */
        public String getColor() {
            return color;
        }
    }
}
