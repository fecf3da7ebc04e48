// Stand-in for the OneSignal 3.x push SDK's com.onesignal.OSNotification: only the fields the app reads.
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
    /** True when the notification was opened while the app was in the foreground. */
    public boolean isAppInFocus;
}
