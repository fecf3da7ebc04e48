// Stand-in for the OneSignal 3.x push SDK's com.onesignal.OneSignal (no push service here): only the members the app calls.
package com.onesignal;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the tags the app sends and the opened-handler that init registers. Nothing is sent
 * anywhere; handleNotificationOpened hands an opened notification to the handler as the SDK
 * would.
 */
public class OneSignal {

    public enum OSInFocusDisplayOption { Notification }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    private static final Map<String, String> tags = new HashMap<>();
    private static NotificationOpenedHandler openedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        /** Registers the handler; a later init replaces it. */
        public void init() {
            openedHandler = handler;
        }
    }

    /** Callable from any thread (LocationModule tags from a worker thread). */
    public static void sendTag(String key, String value) {
        synchronized (tags) {
            tags.put(key, value);
        }
    }

    public static void deleteTag(String key) {
        synchronized (tags) {
            tags.remove(key);
        }
    }

    /** A copy of the tags sent and not deleted since the process started. */
    public static Map<String, String> getTags() {
        synchronized (tags) {
            return new HashMap<>(tags);
        }
    }

    /**
     * What the SDK does when the user opens a push notification: the handler registered by init,
     * if any, gets the result on the calling thread.
     */
    public static void handleNotificationOpened(OSNotificationOpenResult result) {
        if (openedHandler != null) openedHandler.notificationOpened(result);
    }
}
