package com.google.firebase.messaging;

/**
 * Stand-in for Firebase's RemoteMessage (the push server is not reachable from the host): a push
 * message with its sender and a notification of a title and a body, or none when it carries data
 * only.
 */
public class RemoteMessage {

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

    private final String from;
    private final Notification notification;

    public RemoteMessage(String from, String title, String body) {
        this.from = from;
        this.notification = new Notification(title, body);
    }

    /** A message with a data payload only: it has no notification part. */
    public RemoteMessage(String from) {
        this.from = from;
        this.notification = null;
    }

    public String getFrom() {
        return from;
    }

    public Notification getNotification() {
        return notification;
    }
}
