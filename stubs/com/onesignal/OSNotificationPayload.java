// Stand-in for the OneSignal 3.x push SDK's com.onesignal.OSNotificationPayload: only the fields the app reads.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String launchURL;
    /** The notification's custom data, e.g. {"station_id": 42}. */
    public JSONObject additionalData;
}
