// Stand-in for the Smart AdServer SDK's com.smartadserver.android.library.util.SASConfiguration (no ad server here): only the members the app calls.
package com.smartadserver.android.library.util;

import android.content.Context;

/**
 * Accepts the app's configuration and does nothing with it.
 */
public class SASConfiguration {

    private static final SASConfiguration sharedInstance = new SASConfiguration();

    public static SASConfiguration getSharedInstance() {
        return sharedInstance;
    }

    public void setLoggingEnabled(boolean enabled) {
    }

    public void configure(Context context, int siteId, String baseUrl) {
    }
}
