package main;

import android.content.Context;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * This class is used to cache data locally
 * 1. It will check if the given url is saved in HashMap
 * 2. If the memory reference was cleared, it will check the SDCard cache
 *    a. If the SDCard cache has an etag, return the cached response
 *    b. Otherwise return "" and the new request should be sent.
 * 3. If the url was never cached in memory, null is returned
 */
public class CachedData {

    private String TAG = CachedData.class.getSimpleName();
    /**
     * Soft references let the collector drop cached text under memory pressure while the key
     * stays. isCached uses such a cleared entry as its cue to read the SD store.
     */
    private HashMap<String, SoftReference<String>> _memoryCache; //HashMap used as a memory cache
    private CachedNetwork _sdCardCache;

    public CachedData(Context ctx) {
        _memoryCache = new HashMap<>();
        _sdCardCache = new CachedNetwork(ctx);
    }

// MAIN METHODS
    /**
     * Method used to check if request is cached.
     * Check first HashMap, if its reference was cleared maybe it's in SDCard */
    public String isCached(String url) {
        // The same md5 key is used for the SD store, so both layers are keyed by hash, not by the
        // raw url.
        String key = Utils.md5(url); //md5 to keep up to 32 chars length on HashMap Key
        if (_memoryCache.containsKey(key)) {
            String data = _memoryCache.get(key).get();
            if (data != null) {
                if (Data.DEBUG) Log.d(TAG, "[Memory Cache] Request " + url);
                return data;
            } else {    //there is cache inside the deviceCache
                // An empty etag in the SD store yields "", which callers read as a request not yet
                // cached.
                if (_sdCardCache.getLocalHash(key).equalsIgnoreCase("")) {
                    if (Data.DEBUG) Log.d(TAG, "A Download Already started for : " + url);
                    return "";
                } else {
                    // Unlike getSDCached, this does not refill the memory entry.
                    return _sdCardCache.getJson(key);
                }
            }
        } else return null;
    }
    /**
     * Method used to retrieve data from SDCard */
    public String getSDCached(String url) {
        String key = Utils.md5(url);
        if (_sdCardCache.getLocalHash(key).equalsIgnoreCase("")) {
            if (Data.DEBUG) Log.d(TAG, "Error: Request not cached : " + url);
            return "";
        } else {
            // Refills the memory cache so later isCached calls are served from memory.
            _memoryCache.put(key, new SoftReference<String>(_sdCardCache.getJson(key)));
            return _sdCardCache.getJson(key);
        }
    }
    /**
     * Method used to add cache to memory and SDCard */
    public void addCacheData(String url , String etag , String data) {
        // Hashed before both stores so keys match those used by isCached.
        url = Utils.md5(url);
        _memoryCache.put(url, new SoftReference<>(data));
        _sdCardCache.addOrUpdateResource(url, etag, data);
    }
    /**
     * Method used in order to get the ETag hash */
    public String getCachedEtag(String url) {
        url = Utils.md5(url);
        return _sdCardCache.getLocalHash(url);
    }
    /**
     * Method used to remove FROM REFS all Data */
    public void clearCache() {
        _memoryCache.clear();
        // When CachedNetwork has no open database this returns early, and its in-memory fallback
        // map is not cleared.
        _sdCardCache.clearCachedNetwork();
    }
}
