/*
 * Collects the string pairs that CommonRequest reads.
 */
package okhttp.request;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Form fields, query parameters or headers of one request.
 */
public class RequestParams {
    public ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<>();

    public void put(String key, String value) {
        // ConcurrentHashMap throws on a null key or value, so such pairs are dropped silently; a
        // repeated key overwrites the earlier value.
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }
}
