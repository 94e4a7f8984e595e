/*
 * Turns a configured HttpRequestBuilder into an HttpUriRequest for the shared AsyncHttpClient.
 * makeHttpUriRequest runs a fixed series of checks: builder present, network available, endpoint
 * named, URL built, client present, request built. At the first failure it throws an HttpException
 * tagged with that category. Building takes two passes that share instance state:
 * generateRequestUrl stores the URL in requestUrl and, for non-GET methods, fills postValuePair.
 * generateHttpUriRequest then reads both to create a GET or POST with common headers, the token, a
 * Wi-Fi flag and an optional MD5 signature. PUT and DELETE go out as POST with a method-override
 * header.
 */
package com.wu.main.tools.haochang.http.request;

import android.text.TextUtils;

import com.dravoza.haochang.utils.HashUtils;
import com.wu.main.R;
import com.wu.main.app.base.BaseApplication;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.tools.haochang.http.HttpConfig;
import com.wu.main.tools.haochang.http.HttpException;
import com.wu.main.tools.haochang.http.NaturalOrderComparator;
import com.wu.main.tools.haochang.http.client.AsyncHttpClient;
import com.wu.main.tools.haochang.http.header.HttpRequestHeader;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

/**
 * httpRequest扩展类(用于生成requestUrl、header)
 */

public class HttpRequestEx {

    // post请求封装的参数
    private List<NameValuePair> postValuePair = new ArrayList<NameValuePair>();
    // 最后的targetUrl
    private String requestUrl = "";


    /**
     * Checks run in this order, so an offline device reports network unavailable even when the
     * builder also lacks an interface name.
     */
    public HttpUriRequest makeHttpUriRequest(HttpRequestBuilder httpRequestBuilder) throws IOException, HttpException {
        if (null == httpRequestBuilder) {
            HttpException httpExecption = new HttpException(BaseApplication.appContext.getString(R.string.http_url_error),
                    new Throwable("builder is null"));
            httpExecption.setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_PARAM);
            throw httpExecption;
        }

        NetworkUtils.NetWorkEnum mNetWorkEnum = NetworkUtils.getNetWorkState();
        if (mNetWorkEnum == NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE) {
            HttpException httpExecption = new HttpException(BaseApplication.appContext.getString(R.string.http_network_unavailable),
                    new Throwable("network is unavailable"));
            httpExecption.setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_NET_UNREACHABLE);
            throw httpExecption;
        }

        if (TextUtils.isEmpty(httpRequestBuilder.interfaceName)) {
            HttpException httpExecption = new HttpException(BaseApplication.appContext.getString(R.string.http_url_error),
                    new Throwable("url is empty"));
            httpExecption.setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_PARAM);
            throw httpExecption;
        }

        // 生成请求链接
        requestUrl = generateRequestUrl(httpRequestBuilder.interfaceName, httpRequestBuilder.paramMap, httpRequestBuilder.httpMethodEnum);
        // Null means a parameter had an empty key or a null value; generateRequestUrl swallows
        // that IOException and signals it this way.
        if (null == requestUrl) {
            HttpException httpExecption = new HttpException(BaseApplication.appContext.getString(R.string.http_url_error),
                    new Throwable("request url is error"));
            httpExecption.setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_PARAM);
            throw httpExecption;
        }

        // The client is only checked for presence here; the request built below does not reference
        // it.
        AsyncHttpClient httpClient = BaseApplication.appHttpClient;
        if (null == httpClient) {
            HttpException httpExecption = new HttpException(BaseApplication.appContext.getString(R.string.http_url_error),
                    new Throwable("httpClient is null"));
            httpExecption.setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_BULID);
            throw httpExecption;
        }

        // Must follow generateRequestUrl, which sets requestUrl and the POST pairs this method
        // reads.
        HttpUriRequest httpUriRequest = generateHttpUriRequest(httpRequestBuilder);
        // Null only when the method enum matches none of GET, POST, PUT or DELETE.
        if (null == httpUriRequest) {
            HttpException httpExecption = new HttpException(BaseApplication.appContext.getString(R.string.http_url_error),
                    new Throwable("httpUriRequest is null"));
            httpExecption.setHttpExceptionEnum(HttpException.HttpExceptionEnum.HTTP_EXCEPTION_BULID);
            throw httpExecption;
        }

        return httpUriRequest;
    }

    /** get请求值拼接 */
    private String addHttpGetRequestParam(HashMap<String, String> hashMap, boolean isUrlEncoder) throws IOException {
        String value = "";
        // Builds "?k=v&k=v" in HashMap iteration order, so parameter order is not stable. With
        // isUrlEncoder, values are UTF-8 URL-encoded but keys never are; for example, {q:"a b"}
        // gives "?q=a+b".
        if (null != hashMap && hashMap.size() > 0) {
            value += "?";
            Iterator<Map.Entry<String, String>> iter = hashMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String temp = entry.getValue();
                if (!TextUtils.isEmpty(key) && null != temp) {
                    if (isUrlEncoder) {
                        value += String.format(Locale.ENGLISH, "%s=%s&", key, URLEncoder.encode(temp, "UTF-8"));
                    } else {
                        value += String.format(Locale.ENGLISH, "%s=%s&", key, temp);
                    }
                } else {
                    // One bad entry aborts the whole string, and the caller turns this into a null
                    // URL.
                    throw new IOException(BaseApplication.appContext.getString(R.string.http_url_error),
                            new Throwable("paramMap key or value is null"));
                }
            }
            // Drops the trailing ampersand left by the loop.
            if (!TextUtils.isEmpty(value)) {
                value = value.substring(0, value.length() - 1);
            }
        }
        return value;
    }

    /** post请求值拼接 */
    private void addHttpPostRequestParam(HashMap<String, String> hashMap) throws IOException {
        // Pairs accumulate in the instance list, which nothing in this class clears, and
        // generateHttpUriRequest sends all of them.
        if (null != hashMap && hashMap.size() > 0) {
            Iterator<Map.Entry<String, String>> iter = hashMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, String> entry = iter.next();
                String key = entry.getKey();
                String value = entry.getValue();
                if (!TextUtils.isEmpty(key) && null != value) {
                    postValuePair.add(new BasicNameValuePair(key, value));
                } else {
                    // Entries met before the bad one have already been appended when this throws.
                    throw new IOException(BaseApplication.appContext.getString(R.string.http_url_error),
                            new Throwable("paramMap key or value is null"));
                }
            }
        }
    }

    /** 生成实际的请求链接 */
    private String generateRequestUrl(String interfaceName, HashMap<String, String> httpRequestParamMap,
                                      HttpMethodEnum httpMethodEnum) {
        // Stays null for an empty interfaceName or invalid parameters, and makeHttpUriRequest
        // treats null as a parameter error.
        String targetUrl = null;
        if (!TextUtils.isEmpty(interfaceName))
        {
            // Example: GET with {id:"7"} on "user/info" gives apiBase() + "user/info?id=7". The
            // same call as POST keeps the bare URL and sends id=7 in the body.
            targetUrl = HttpConfig.apiBase() + interfaceName; // 添加请求API域名
            if (null != httpRequestParamMap && httpRequestParamMap.size() > 0) { // 存在参数列表
                try {
                    if (httpMethodEnum == HttpMethodEnum.GET) { // get请求
                        // 拼接请求值
                        targetUrl += addHttpGetRequestParam(httpRequestParamMap, true);
                    } else { // post请求
                        // 封装post参数
                        addHttpPostRequestParam(httpRequestParamMap);
                    }
                } catch (IOException e) {
                    // Turned into null so the caller can raise a typed HttpException.
                    targetUrl = null;
                }
            }
        }
        return targetUrl;
    }

    // 生成请求的httpUriRequest
    private HttpUriRequest generateHttpUriRequest(HttpRequestBuilder httpRequestBuilder) throws UnsupportedEncodingException {
        HttpUriRequest httpUriRequest = null;

        // 计算token
        String userToken = "";
    	// An explicit builder token wins; otherwise the token from UserInfoUtils is sent.
    	if (TextUtils.isEmpty(httpRequestBuilder.token)) {
			userToken = UserInfoUtils.getToken();
		}else {
			userToken = httpRequestBuilder.token;
		}

        String cliSign = "";
        // cli-sign becomes "seconds|md5" when signing is on and a hash was produced, otherwise an
        // empty header value; for example, 1234567 ms gives the time part "1234".
        if (HttpConfig.isGenerateSing) {
            String time = String.valueOf(TimeUtils.getCurrentTimeMilli() / 1000);
            String sign = generateSign(httpRequestBuilder.paramMap, time);
            cliSign = !TextUtils.isEmpty(sign) ? String.format("%s|%s", time, sign) : "";
        }


        // A null method enum would throw NullPointerException at this switch.
        switch (httpRequestBuilder.httpMethodEnum) {
            case GET:
                HttpGet httpGet = new HttpGet(requestUrl);
                // setHeaders replaces any existing headers with the shared set, so the per-request
                // headers must be added after it.
                httpGet.setHeaders(HttpRequestHeader.getInstance().getHeaders());
                // Network state is read again here, separately from the availability check in
                // makeHttpUriRequest.
                httpGet.addHeader("cli-wifi", NetworkUtils.NetWorkEnum.NetWork_WIFI == NetworkUtils.getNetWorkState() ? "1" : "0");
				httpGet.addHeader("authorize-token", userToken);
                httpGet.addHeader("cli-sign", cliSign);
                httpUriRequest = httpGet;
                break;
            case POST:
            case PUT:
            case DELETE: // 用post+"X-HTTP-Method-Override"处理PUT和DELETE
                HttpPost httpPost = new HttpPost(requestUrl);
                httpPost.setHeaders(HttpRequestHeader.getInstance().getHeaders());
                httpPost.addHeader("cli-wifi", NetworkUtils.NetWorkEnum.NetWork_WIFI == NetworkUtils.getNetWorkState() ? "1" : "0");
				httpPost.addHeader("authorize-token", userToken);
                httpPost.addHeader("cli-sign", cliSign);
                // 添加post参数
                if (null != postValuePair && postValuePair.size() > 0) {
                    HttpEntity httpEntity = new UrlEncodedFormEntity(postValuePair, "UTF-8");
                    if (null != httpEntity) {
                        httpPost.setEntity(httpEntity);
                    }
                }
                // The wire method is POST for all three verbs, so this header is the only place
                // PUT or DELETE appears.
                if (httpRequestBuilder.httpMethodEnum == HttpMethodEnum.PUT) {
                    httpPost.addHeader("X-HTTP-Method-Override", "PUT");
                } else if (httpRequestBuilder.httpMethodEnum == HttpMethodEnum.DELETE) {
                    httpPost.addHeader("X-HTTP-Method-Override", "DELETE");
                }
                httpUriRequest = httpPost;
                break;
            default:
                break;
        }
        return httpUriRequest;
    }

    /**
     * Signs the sorted parameters with the timestamp and a fixed key. For example, {b:"2", a:"1"}
     * with time "1000" become "a=1&b=2", and "a=1&b=2|1000|" plus the key is MD5-hashed. An empty
     * time returns "", and an invalid entry is logged and also yields "", which leaves cli-sign
     * empty.
     */
    private String generateSign(HashMap<String, String> param, String time) {

        String sign = "";
        if (!TextUtils.isEmpty(time)) {

            try {
                String signStr = "";

                if (null != param && param.size() > 0) {
                    // Sized to the map so each valid entry fills exactly one slot.
                    String[] signArr = new String[param.size()];

                    int i = 0;
                    Iterator<Map.Entry<String, String>> iter = param.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, String> entry = iter.next();
                        String key = entry.getKey();
                        String value = entry.getValue();
                        if (!TextUtils.isEmpty(key) && null != value) {
                            signArr[i] = String.format(Locale.ENGLISH, "%s=%s", key, value);

                        } else {
                            throw new IOException(BaseApplication.appContext.getString(R.string.http_url_error),
                                    new Throwable("paramMap key or value is null"));
                        }
                        i++;
                    }

                    // 自然排序
                    Arrays.sort(signArr, new NaturalOrderComparator());

                    // Entries were sorted first, so the signature does not depend on HashMap
                    // order; natural ordering puts "p2=x" before "p10=x".
                    for (int j = 0; j < signArr.length; j++) {
                        signStr += signArr[j] + "&";
                    }
                    // Removes the trailing ampersand added after the last entry.
                    if (!TextUtils.isEmpty(signStr)) {
                        signStr = signStr.substring(0, signStr.length() - 1);
                    }
                }
                // With no parameters signStr stays empty and the hashed text starts with "|".
                String signKey = String.format(Locale.ENGLISH, "%s|%s|%s", signStr, time, "YOUR_SIGN_KEY");
                sign = new HashUtils().md5String(signKey);

            } catch (IOException e) {
                // Swallowed here, so sign stays empty and the request is still built.
                e.printStackTrace();
            }

        }
        return sign;
    }


    

}
