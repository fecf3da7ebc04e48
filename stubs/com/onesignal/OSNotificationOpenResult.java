// Stand-in for the OneSignal 3.x push SDK's com.onesignal.OSNotificationOpenResult: only the field the app reads.
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
