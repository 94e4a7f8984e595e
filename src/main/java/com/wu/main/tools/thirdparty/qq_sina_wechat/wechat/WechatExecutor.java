/*
 * Sends one HTTP GET or POST to a WeChat-style endpoint and reports the outcome through a
 * listener. Callers configure it with the chained setters and then call execute. execute builds a
 * URL of host + api + query string from Params, then runs the request on a newly created
 * single-thread executor using Apache HttpClient, switching to an https-capable client for https
 * URLs. The background task reads the fields when it runs, so setHost and setParams (with at least
 * one entry) must come before execute.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat.wechat;

import android.net.Uri;
import android.text.TextUtils;

import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.log.LogFile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WechatExecutor {
    /**
     * host and api start empty. An empty host makes buildHttpUrl reject the request, but api may
     * stay empty.
     */
    private String host = "";

    private String api = "";

    private HttpMethodEnum methodEnum;

    private Params params;

    private IWechatRequestListener requestListener;

    /**
     * POST is the default until setMethodEnum changes it.
     */
    public WechatExecutor() {
        methodEnum = HttpMethodEnum.POST;
    }

    public WechatExecutor setApi(String api) {
        this.api = api;
        return this;
    }

    public WechatExecutor setHost(String host) {

        this.host = host;

        return this;
    }

    public WechatExecutor setMethodEnum(HttpMethodEnum methodEnum) {
        this.methodEnum = methodEnum;
        return this;
    }

    public WechatExecutor setParams(Params params) {
        this.params = params;
        return this;
    }

    public WechatExecutor setRequestListener(IWechatRequestListener requestListener) {
        this.requestListener = requestListener;
        return this;
    }

    /**
     * Registers an https scheme on port 443, using the default SSL socket factory with
     * browser-compatible hostname checks, on the base client's connection manager. It then builds
     * a new client sharing that manager and the base params. Any exception yields null, and the
     * later client.execute call then fails inside the try and reaches onRequestFail.
     */
    private HttpClient wrapClient(HttpClient base) {
        DefaultHttpClient client = null;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            //校验主机名
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            ClientConnectionManager ccm = base.getConnectionManager();
            //注册模式为https，端口为443的Scheme
            ccm.getSchemeRegistry().register(new Scheme("https", sf, 443));
            //创建自定义的HttpClient
            client = new DefaultHttpClient(ccm, base.getParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Validation failures are reported on the caller's thread. When buildHttpUrl already reported
     * "api null", the listener also gets "url illegal".
     */
    public void execute() {

        final String url = buildHttpUrl();//设置url

        if (TextUtils.isEmpty(url)) {

            if (requestListener != null) {

                requestListener.onRequestFail("url illegal");
            }

            return;
        }

        // Each call creates its own single-thread executor, so the request and every later
        // callback run off the caller's thread.
        ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
        singleThreadExecutor.submit(new Runnable() {
            @Override
            public void run() {

                HttpUriRequest request = null;

                // For any method other than POST or GET, request stays null.
                if (methodEnum == HttpMethodEnum.POST) {
                    request = new HttpPost(url);
                } else if (methodEnum == HttpMethodEnum.GET) {
                    request = new HttpGet(url);
                }

                HttpClient client = new DefaultHttpClient();

                if (url.startsWith("https://")) {
                    client = wrapClient(client);
                }

                try {
                    HttpResponse httpResponse = client.execute(request);
                    if (httpResponse != null) {//响应不为null

                        int statusCode = httpResponse.getStatusLine().getStatusCode();

                        // Only status 200 counts as success. Any other code, including other 2xx
                        // codes, reports "response error".
                        switch (statusCode) {
                            case HttpStatus.SC_OK:
                                //响应成功
                                //获取返回信息
                                HttpEntity entity = httpResponse.getEntity();
                                // The body is decoded as UTF-8; only the api and body length
                                // are logged before the callback.
                                String result = EntityUtils.toString(entity, "utf-8");

                                LogFile.writeLog(api + "----" + (result == null ? 0 : result.length()));

                                if (requestListener != null) {
                                    requestListener.onRequestSuccess(result);
                                }

                                break;
                            default:
                                if (requestListener != null) {

                                    requestListener.onRequestFail("response error");
                                }
                                break;
                        }

                    } else {
                        //response为null
                        if (requestListener != null) {
                            requestListener.onRequestFail("response null");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (requestListener != null) {
                        requestListener.onRequestFail("http exception " + e.toString());
                    }
                }
            }
        });
    }

    /**
     * 建立请求url
     */
    private String buildHttpUrl() {

        // null is returned when the host or params are missing, which execute treats as an illegal
        // URL.
        String url = null;

        if (TextUtils.isEmpty(host) || (params == null) || (params.getParam() == null) || (params.getParam().isEmpty())) {

            if (requestListener != null) {

                requestListener.onRequestFail("api null");
            }
        } else {
            // Parameters always go in the query string, even for POST. For example, host "h", api
            // "/a" and params {k: "v w"} give "h/a?k=v%20w&", keeping the trailing ampersand. The
            // order follows HashMap iteration, not insertion order.
            url = host + api + "?";

            Iterator iterator = params.getParam().entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();

                url += Uri.encode((String) entry.getKey()) + "=";
                url += Uri.encode((String) entry.getValue()) + "&";
            }
        }

        return url;
    }

    /**
     * This is a non-static inner class, so it is created through an executor instance
     * (executor.new Params()). Each instance starts with an empty map.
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
         * A null or empty key is ignored. A null value is stored as "", so it is sent as "key=".
         */
        public void add(String key, String value) {

            if (!TextUtils.isEmpty(key)) {
                param.put(key, (value == null) ? "" : value);
            }
        }
    }

    /**
     * Success results and HTTP failures arrive on the executor thread. Any UI work done in them
     * must be posted to the main thread.
     */
    public interface IWechatRequestListener {
        void onRequestSuccess(String result);

        void onRequestFail(String msg);
    }
}
