/*
 * Groups the feed network calls: loading the feed list, deleting feeds, fetching one feed's
 * detail, and loading a user's photo and feed lists. Each method builds one HttpRequestBuilder
 * request from the stored Context, executes it at once, parses the JSON reply into FeedInfo or
 * TrendInfo objects, and reports through its own listener interface. A null listener makes any
 * call fire-and-forget. No state is shared between calls apart from the Context.
 */
package com.wu.main.model.data.circle;

import android.content.Context;

import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.circle.FeedInfo;
import com.wu.main.model.info.circle.TrendInfo;
import com.wu.main.tools.haochang.http.HttpError;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestFailedListener;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestSucessListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文件名: com.wu.main.model.data.circle.CircleData
 * 用途:朋友圈相关的网络请求封装型
 */
public class CircleData {

    /**
     * Given to every HttpRequestBuilder this instance creates.
     */
    private Context context;

    public CircleData(Context context) {
        this.context = context;
    }

    /**
     * 加载动态列表
     */
    public void loadCircleData(long offsetTime, int isFollow, boolean showDialog, final ILoadCircleListener listener) {
        // offsetTime is always sent, even when it is 0, and isFollow goes out as decimal text,
        // e.g. 1 becomes "1".
        HashMap<String, String> param = new HashMap<>(2);
        param.put("offsetTime", String.valueOf(offsetTime));
        param.put("isFollow", String.valueOf(isFollow));

        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.CIRCLE_API)
                .param(param)
                .httpRequestLoadingEnum(showDialog ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            // The parsing runs only when a listener exists.
                            listener.onSuccess(FeedInfoResolver(jsonObject));
                        }
                    }
                }).httpRequestFailedListener(new IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                if (listener != null) {
                    // Only the message reaches the listener; errno and isHandledInFramework are
                    // dropped.
                    listener.onFailed(errMsg);
                }
            }
        }).build().execute();
    }

    /**
     * Expects a non-null response, since optJSONArray is called on it directly. A missing or empty
     * feedList gives an empty list, and non-object elements reach FeedInfo as null.
     */
    private ArrayList<FeedInfo> FeedInfoResolver(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("feedList");
        ArrayList<FeedInfo> list = new ArrayList<>();
        if (jsonArray != null && jsonArray.length() > 0) {
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                list.add(new FeedInfo(jsonArray.optJSONObject(i)));
            }
        }
        return list;
    }

    public interface ILoadCircleListener {
        void onSuccess(ArrayList<FeedInfo> list);

        void onFailed(String errMsg);
    }

    /**
     * 删除动态
     */
    public void deleteTrends(final IDeleteTrendsListener listener, String... feedIds) {
        // Sends a DELETE with every id packed into a single parameter.
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .interfaceName(ApiConfig.FEED_API)
                .param(buildDeleteTrendsId(feedIds))
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            // Success carries no data; only the boolean reaches the listener.
                            listener.onResult(true);
                        }
                    }
                }).httpRequestFailedListener(new IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        }).build().execute();
    }

    /**
     * Turns the varargs into JSON array text under "feedId", e.g. ids "a" and "b" give ["a","b"],
     * and no ids give [].
     */
    private HashMap<String, String> buildDeleteTrendsId(String... feedIds) {
        HashMap<String, String> param = new HashMap<>(2);
        JSONArray jsonArray = new JSONArray();
        for (String feedId : feedIds) {
            jsonArray.put(feedId);
        }
        param.put("feedId", jsonArray.toString());
        return param;
    }

    public interface IDeleteTrendsListener {
        void onResult(boolean isSuccess);
    }

    /**
     * 获取动态详情
     */
    public void trendsDetail(String feedId, final ITrendsDetailListener listener) {
        // Unlike the delete call, a single id is sent as plain text, not as a JSON array.
        HashMap<String, String> param = new HashMap<>();
        param.put("feedId", feedId);
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.FEED_API)
                .param(param)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            // The whole response is parsed as one FeedInfo.
                            listener.onSuccess(new FeedInfo(jsonObject));
                        }
                    }
                }).httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (listener != null) {
                            // errno is passed on here, unlike in the list loaders, so the caller
                            // can react to specific codes.
                            listener.onFailed(errno, errMsg);
                        }
                    }
                }).filterErrorCode(HttpError.HTTP_REQUEST_CONTENT_DELETED_OR_SHIELD, HttpError.HTTP_REQUEST_CONTENT_SHIELD).build().execute();
    }

    public interface ITrendsDetailListener {
        void onSuccess(FeedInfo feedInfo);

        void onFailed(int errno, String errMsg);
    }

    /**
     * 获取用户图片动态列表
     */
    public void userPhotoList(long offsetTime, String userId, final IPhotoListListener listener) {
        // offsetTime is always sent and the loading indicator always shows, whatever the page.
        HashMap<String, String> param = new HashMap<>();
        param.put("offsetTime", String.valueOf(offsetTime));
        param.put("userId", userId);
        new HttpRequestBuilder(context)
                .interfaceName(ApiConfig.PHOTO_LIST)
                .httpMethodEnum(HttpMethodEnum.GET)
                .param(param)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            ArrayList<TrendInfo> photoList = new ArrayList<>();
                            // Each feedList element becomes a TrendInfo, so the response must be
                            // non-null; a missing array gives an empty list.
                            JSONArray array = jsonObject.optJSONArray("feedList");
                            int length = array == null ? 0 : array.length();
                            for (int i = 0; i < length; i++) {
                                photoList.add(new TrendInfo(array.optJSONObject(i)));
                            }
                            listener.onSuccess(photoList);
                        }
                    }
                }).httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (listener != null) {
                            // Only the message is passed on, so the caller cannot tell errors
                            // apart by code.
                            listener.onFailed(errMsg);
                        }
                    }
                }).param(param).build().execute();
    }

    public interface IPhotoListListener {
        void onSuccess(ArrayList<TrendInfo> photoList);

        void onFailed(String errMsg);
    }

    /**
     * 获取用户动态列表
     */
    public void userTrendsInfo(final long offsetTime, String userId, final IUserTrendInfoListener listener) {
        // The loading indicator shows only when offsetTime is 0, the first-page request.
        HashMap<String, String> param = new HashMap<>();
        param.put("offsetTime", String.valueOf(offsetTime));
        param.put("userId", userId);
        new HttpRequestBuilder(context)
                .interfaceName(ApiConfig.USER_FEED)
                .httpMethodEnum(HttpMethodEnum.GET)
                .param(param)
                .httpRequestLoadingEnum(offsetTime == 0 ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            ArrayList<TrendInfo> trendInfoList = new ArrayList<>();
                            JSONArray array = jsonObject.optJSONArray("feedList");
                            int length = array == null ? 0 : array.length();
                            for (int i = 0; i < length; i++) {
                                trendInfoList.add(new TrendInfo(array.optJSONObject(i)));
                            }
                            // The requested offsetTime is passed back with the list, so the caller
                            // can tell which page this reply answers.
                            listener.onSuccess(offsetTime, trendInfoList);
                        }
                    }
                }).httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (listener != null) {
                            listener.onFailed(errMsg);
                        }
                    }
                }).param(param).build().execute();
    }

    /**
     * Gets back the offset that was requested, along with the parsed feed items.
     */
    public interface IUserTrendInfoListener {
        void onSuccess(long offsetTime, ArrayList<TrendInfo> trendInfoList);

        void onFailed(String errMsg);
    }
}
