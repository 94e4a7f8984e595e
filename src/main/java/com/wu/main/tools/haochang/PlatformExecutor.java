/*
 * Builds and sends one HTTP GET or POST request with every parameter encoded into the query
 * string, and reports the outcome through IWechatRequestListener. Callers chain the setters, fill
 * a Params created from an executor instance, then call execute. execute builds the URL on the
 * calling thread and runs the request on a new single-thread executor, so the listener's callbacks
 * arrive on that worker thread. A missing host or an empty parameter set fails before any request
 * is made.
 */
package com.wu.main.tools.haochang;

import android.net.Uri;
import android.text.TextUtils;

import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PlatformExecutor {

    private String host = "";
    private String api = "";
    /**
     * POST by default; only POST and GET produce a request object.
     */
    private HttpMethodEnum methodEnum = HttpMethodEnum.POST;
    private Params params;
    private IWechatRequestListener requestListener;

    public PlatformExecutor setApi(String api) {
        this.api = api;
        return this;
    }

    public PlatformExecutor setHost(String host) {
        this.host = host;
        return this;
    }

    public PlatformExecutor setMethodEnum(HttpMethodEnum methodEnum) {
        this.methodEnum = methodEnum;
        return this;
    }

    public PlatformExecutor setParams(Params params) {
        this.params = params;
        return this;
    }

    public PlatformExecutor setRequestListener(IWechatRequestListener requestListener) {
        this.requestListener = requestListener;
        return this;
    }

    public void execute() {
        final String url = buildHttpUrl();
        // buildHttpUrl has already reported "api null" on invalid input, so in that case the
        // listener receives two failure calls.
        if (TextUtils.isEmpty(url)) {
            if (requestListener != null) {
                requestListener.onRequestFail("url illegal");
            }
            return;
        }
        // A fresh executor is created for each call, so separate execute calls run in parallel.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HttpUriRequest request = null;
                // Even for POST the parameters travel in the URL; no entity body is set.
                if (methodEnum == HttpMethodEnum.POST) {
                    request = new HttpPost(url);
                } else if (methodEnum == HttpMethodEnum.GET) {
                    request = new HttpGet(url);
                }
                HttpClient httpClient = new DefaultHttpClient();
                try {
                    HttpResponse httpResponse = httpClient.execute(request);
                    if (httpResponse != null) {
                        int statusCode = httpResponse.getStatusLine().getStatusCode();
                        switch (statusCode) {
                            // Only status 200 counts as success, and the body is read as UTF-8 and
                            // passed on unparsed. Any other status, including other 2xx codes,
                            // reports "response error".
                            case 200:
                                String responseJson = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
                                if (requestListener != null) {
                                    requestListener.onRequestSuccess(responseJson);
                                }
                                break;
                            default:
                                if (requestListener != null) {
                                    requestListener.onRequestFail("response error");
                                }
                                break;
                        }
                    } else {
                        if (requestListener != null) {
                            requestListener.onRequestFail("response null");
                        }
                    }
                } catch (Exception e) {
                    // Network errors, body-reading errors and exceptions thrown by the listener's
                    // own success callback all land here and are reported as a failure.
                    e.printStackTrace();
                    if (requestListener != null) {
                        requestListener.onRequestFail("http exception " + e.toString());
                    }
                }
            }
        };
        executorService.submit(runnable);
    }

    private String buildHttpUrl() {
        // An empty api is allowed, but a host and at least one parameter are required.
        if (TextUtils.isEmpty(host) || params == null || params.getParam() == null || params.getParam().isEmpty()) {
            if (requestListener != null) {
                requestListener.onRequestFail("api null");
            }
            return null;
        }

        // Each key and value is percent-encoded and joined with '&', and the trailing '&' is
        // trimmed. With host H, api /p and k mapped to "v w", the result is H/p?k=v%20w. The
        // HashMap gives no fixed parameter order.
        String url = host + api + "?";
        Iterator<Map.Entry<String, String>> iterator = params.getParam().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            url += Uri.encode(entry.getKey()) + "=";
            url += Uri.encode(entry.getValue()) + "&";
        }
        if (url.endsWith("&")) {
            url = url.substring(0, url.length() - 1);
        }

        return url;
    }

    /**
     * Inner non-static class, so it is created from an executor instance. param is always null
     * when the constructor runs, so each Params starts with a new empty map.
     */
    public class Params {
        private HashMap<String, String> param = null;

        public Params() {
            if (param == null) {
                param = new HashMap<>();
            } else {
                param.clear();
            }
        }

        public HashMap<String, String> getParam() {
            return param;
        }

        /**
         * Empty or null keys are ignored and a null value is stored as an empty string, so every
         * stored entry can be encoded. Adding a key twice keeps the last value.
         */
        public void add(String key, String value) {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            if (value == null) {
                value = "";
            }
            param.put(key, value);
        }
    }

    public interface IWechatRequestListener {
        public void onRequestSuccess(String responseJson);

        public void onRequestFail(String failContent);
    }
}
