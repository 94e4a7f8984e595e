/*
 * Builds string keys that identify a request and keeps the keys of requests in flight in one
 * shared static queue, so HttpRequestTask can refuse duplicates and cancel by key. A key joins the
 * method name, "/", the API base, the interface name and the URL-encoded parameters. Every queue
 * operation locks on the queue itself.
 */
package com.wu.main.tools.haochang.http.request;

import android.app.Activity;
import android.text.TextUtils;

import com.wu.main.JiaoChangApplication;
import com.wu.main.tools.haochang.http.HttpConfig;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class HttpRequestUtils {

    /**
     * Bounds the number of keys in flight; per the BlockingQueue contract, add on a full queue
     * throws IllegalStateException.
     */
    private static final int CAPACITY_COUNT = 64;

    /**
     * Used only as a set of keys (contains, add, remove), so queue order doesn't matter.
     */
    public static BlockingQueue<String> apiBlockingQueue = new LinkedBlockingQueue<String>(CAPACITY_COUNT);

    public static String generateRequestKey(HttpRequestBuilder builder) {
        if (builder == null) {
            return "";
        }
        return generateRequestKey(builder.interfaceName, builder.paramMap,
                builder.httpMethodEnum);
    }

    public static String generateRequestKey(String interfaceName, HttpMethodEnum httpMethodEnum) {
        return generateRequestKey(interfaceName, null, httpMethodEnum);
    }

    /**
     * Example: interface "user/info" with parameters id=7 and _time=123 gives "<method
     * name>/<apiBase>user/info?id=7&". _time and _sign are skipped, and the trailing "&" is kept.
     * An empty interface name or a null method gives "".
     */
    public static String generateRequestKey(String interfaceName,
                                               HashMap<String, String> paramMap,
                                               HttpMethodEnum httpMethodEnum) {
        String requestUrl = interfaceName;
        if (TextUtils.isEmpty(requestUrl)
                || httpMethodEnum == null) {
            return "";
        }
        requestUrl = HttpConfig.apiBase() + requestUrl;
        if (paramMap != null && paramMap.size() > 0) {
            String urlParams = "?";
            Iterator<Map.Entry<String, String>> iter = paramMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                if (key.equals("_time") || key.equals("_sign")) {
                    continue;
                }
                String value = entry.getValue();
                // One parameter with an empty key or null value voids the whole key, and an empty
                // key can't be queued.
                if (TextUtils.isEmpty(key) || value == null) {
                    return "";
                }
                //拼接参数
                try {
                    urlParams += String.format(Locale.ENGLISH, "%s=%s&", key, URLEncoder.encode(value, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    requestUrl = "";
                    urlParams = "";
                }
            }
            requestUrl += urlParams;
        }
        // The method prefix is added only to a non-empty result, so a failed key stays "".
        if (!TextUtils.isEmpty(requestUrl)) {
            String prefix = httpMethodEnum.getName() + "/";
            requestUrl = prefix + requestUrl;
        }
        return requestUrl;
    }

    /**
     * Returns true only for a non-empty key that wasn't already queued. Checking and adding under
     * one lock keeps two threads from both adding the same key.
     */
    public static boolean addToBlockingQueue(HttpRequestBuilder builder) {
        boolean isAdd = false;
        synchronized (apiBlockingQueue) {
            if (builder != null) {
                String requestKey = generateRequestKey(builder);
                if (!TextUtils.isEmpty(requestKey)
                        && !apiBlockingQueue.contains(requestKey)) {
                    isAdd = apiBlockingQueue.add(requestKey);
                }
            }
            return isAdd;
        }
    }

    /**
     * Does nothing when the key is absent or empty.
     */
    public static void removeFromBlockingQueue(HttpRequestBuilder builder) {
        synchronized (apiBlockingQueue) {
            if (builder != null) {
                String requestKey = generateRequestKey(builder);
                if (!TextUtils.isEmpty(requestKey)
                        && apiBlockingQueue.contains(requestKey)) {
                    apiBlockingQueue.remove(requestKey);
                }
            }
        }
    }

    /**
     * Returns the key only while it is queued, and "" otherwise; callers treat "" as "not in
     * flight".
     */
    public static String getFromBlockingQueue(HttpRequestBuilder builder) {
        String value = "";
        synchronized (apiBlockingQueue) {
            String requestKey = generateRequestKey(builder);
            if (!TextUtils.isEmpty(requestKey)
                    && apiBlockingQueue.contains(requestKey)) {
                value = requestKey;
            }
            return value;
        }
    }

    /**
     * Skips an activity that is already finishing.
     */
    public static void cancelRequestTaskByActivity(Activity activity) {
        if (activity == null
                || activity.isFinishing()) {
            return;
        }
        if (JiaoChangApplication.appHttpClient != null) {
            JiaoChangApplication.appHttpClient.cancelRequests(activity, true);
        }
    }

    /**
     * Returns true only when the builder's request is still queued and the client exists. A
     * builder with no context is never cancelled here.
     */
    public static boolean cancelRequestTask(HttpRequestBuilder builder) {
        boolean isCancel = false;
        if (builder == null
                || builder.context == null) {
            return isCancel;
        }
        String requestTag = getFromBlockingQueue(builder);
        if (TextUtils.isEmpty(requestTag)) {
            return isCancel;
        }
        if (JiaoChangApplication.appHttpClient != null) {
            JiaoChangApplication.appHttpClient.cancelRequest(requestTag);
            isCancel = true;
        }
        return isCancel;
    }

}
