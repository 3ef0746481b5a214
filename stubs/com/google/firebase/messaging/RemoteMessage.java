// Stand-in for Firebase Cloud Messaging's RemoteMessage: a notification with a title and a body.
package com.google.firebase.messaging;

public class RemoteMessage {
    private final Notification notification;

    /** Made by the host when it delivers a message. */
    public RemoteMessage(String title, String body) {
        this.notification = new Notification(title, body);
    }

    /**
     * This is never null here, while the real RemoteMessage gives null for data-only messages.
     */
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
