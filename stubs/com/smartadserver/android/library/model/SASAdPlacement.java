// Stand-in for the Smart AdServer SDK's com.smartadserver.android.library.model.SASAdPlacement: only the constructor the app calls.
package com.smartadserver.android.library.model;

/**
 * Names an ad slot; with no ad server nothing reads it.
 */
public class SASAdPlacement {

    public SASAdPlacement(long siteId, String pageId, long formatId, String keywordTargeting) {
    }
}
