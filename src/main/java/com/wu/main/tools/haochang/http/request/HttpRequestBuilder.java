/*
 * Collects everything needed to describe one HTTP call through chained setters that each return
 * this: endpoint name, parameters, method, callbacks, loading style, retry count, network and
 * cache options. build() then hands the builder itself to HttpRequestTask. The constructor sets
 * the defaults the chain may override: GET, no loading dialog, toasts on, one attempt, any
 * network, cache disabled, an empty token, an empty parameter map and an empty error-code filter.
 * HttpRequestEx reads these fields directly, so the values held when the request is made are what
 * gets sent. Call order matters where a setter replaces rather than merges, as param(HashMap) and
 * filterErrorCode do.
 */
package com.wu.main.tools.haochang.http.request;

import android.content.Context;

import com.wu.main.tools.haochang.http.httpenum.HttpCacheEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpNetEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class HttpRequestBuilder {

    protected Context context = null;
    protected String interfaceName = ""; // 接口名称
    /**
     * Keys must be non-empty and values non-null; otherwise HttpRequestEx fails the whole request
     * with a parameter error.
     */
    protected HashMap<String, String> paramMap = null; // 参数列表
    /**
     * Replaced, not merged, on each filterErrorCode call; duplicate codes are kept.
     */
    protected ArrayList<Integer> errorCodeFilter;// 错误码过滤器
    protected HttpRequestLoadingEnum httpRequestLoadingEnum = null; // 请求弹出框
    protected boolean isShowDefaultNetUnavailableDialog = true;// 检查网络，是否需要默认弹框
    protected boolean cancelableLoading = true;// 默认为true


    
    protected IAuthorizeToken authorizeToken;
    /**
     * A non-empty value here overrides the stored user token in the authorize-token header; the
     * empty default means the stored token is used.
     */
    protected String token;

    public interface IAuthorizeToken {
    	/**
	     * @param token 当前会话token
	     */
    	public void onAuthorizeToken(String token);
    }

    protected IHttpFinishListener httpFinishListener;

    public interface ILogin {
        /**
         * @param context 当前会话上下文
         * @return true：表示处理成功 false：表示处理失败
         */
        public boolean onNeedLogin(Context context);
    }

    protected IHttpRequestFailedListener httpRequestFailedListener;

    public interface IHttpRequestFailedListener {
        /**
         * onError 处理http请求失败返回的接口
         *
         * @param errNo   响应返回码
         * @param errMsg  异常信息
         * @param isRetry 是否为重试 true=需要重试,false=不需要重试
         */
        public void onError(int errNo, String errMsg, boolean isRetry);
    }

    protected IHttpRequestSucessListener httpRequestSucessListener;

    public interface IHttpRequestSucessListener {
        /**
         * @param response 处理http请求成功返回的接口
         */
        public void onResponseSuccess(JSONObject response);
    }

	protected IHttpRequestSucessWithSerTimeListener httpRequestSucessWithSerListener;

	public interface IHttpRequestSucessWithSerTimeListener{
		/**
		 * @param response 处理http请求成功返回的接口
     	 * @param serverTime 服务器时间
		 */
		public void onResponseSucess(JSONObject response, long serverTime);
	}

    protected IHttpRequestStartListener httpRequestStartListener;

    public interface IHttpRequestStartListener {
        /**
         * 回调请求开始
         */
        public void onRequestStart();
    }

	protected IHttpCancelListener httpCancelListener;
    
    public HttpRequestBuilder(Context context) {
        this.context = context;
        this.httpMethodEnum = HttpMethodEnum.GET; // 请求方式
        this.httpRequestLoadingEnum = HttpRequestLoadingEnum.HTTP_LOADING_NONE; // 请求弹出框
        this.isShowToast = true; // 请求结果失败是否显示弹框提示
        this.isOffline = false; // 是否离线
        this.isShowToastByPull = true; // 请求结果失败是否显示弹框提示(下拉刷新)
        this.isPullToRefresh = false; // 是否为下拉刷新
        this.retryCounts = 1; // 默认请求次数
        this.httpNetEnum = HttpNetEnum.Any; // 网络选择，默认不限制网络都可以请求
        // Starts as an empty map so param(key, value) works without further setup.
        this.paramMap = new HashMap<String, String>();
        // 是否需要缓存数据
        this.localCacheToken = "";
        this.httpCacheEnum = HttpCacheEnum.DISABLE;
         // 配置处理token回调
        authorizeToken = null;
        token = "";
        errorCodeFilter = new ArrayList<>();
    }

    /**
     * setParam 设置键值对
     *
     * @param paramKey     key 键
     * @param paramContent content 值
     */
    public HttpRequestBuilder param(String paramKey, String paramContent) {
        // Writes into whatever map is current, so after param(HashMap) this changes the caller's
        // map. A repeated key overwrites the earlier value.
        this.paramMap.put(paramKey, paramContent);
        return this;
    }

    public HttpRequestTask build() {
        // Hands over this builder instance itself, so all options should be set before this call.
        return new HttpRequestTask(this);
    }

    /**
     * Clears first, so filterErrorCode() with no codes empties the filter, and
     * filterErrorCode(4001, 4103) leaves exactly those two codes.
     */
    public HttpRequestBuilder filterErrorCode(int ... codes){
        if (errorCodeFilter != null){
            errorCodeFilter.clear();
            if (codes != null && codes.length > 0){
                for (int code:codes
                     ) {
                    errorCodeFilter.add(code);
                }
            }
        }

        return this;
    }

    public HttpRequestBuilder authorizeToken(IAuthorizeToken authorizeToken) {
        this.authorizeToken = authorizeToken;
        return this;
    }

    public HttpRequestBuilder httpRequestSucessListener(IHttpRequestSucessListener httpRequestSucessListener) {
        this.httpRequestSucessListener = httpRequestSucessListener;
        return this;
    }

    /**
     * Sets a separate field from the other overload, so both listener kinds can be registered
     * together. A bare null argument is ambiguous between the two overloads and will not compile
     * without a cast.
     */
    public HttpRequestBuilder httpRequestSucessListener(IHttpRequestSucessWithSerTimeListener httpRequestSucessListener) {
        this.httpRequestSucessWithSerListener = httpRequestSucessListener;
        return this;
    }

    public HttpRequestBuilder httpRequestFailedListener(IHttpRequestFailedListener httpRequestFailedListener) {
        this.httpRequestFailedListener = httpRequestFailedListener;
        return this;
    }

    public HttpRequestBuilder httpRequestStartListener(IHttpRequestStartListener httpRequestStartListener) {
        this.httpRequestStartListener = httpRequestStartListener;
        return this;
    }
    
    public HttpRequestBuilder login(ILogin login) {
        this.login = login;
        return this;
    }

    protected ILogin login;

    public HttpRequestBuilder httpFinishListener(IHttpFinishListener httpFinishListener) {
        this.httpFinishListener = httpFinishListener;
        return this;
    }

    public interface IHttpFinishListener {
        /**
         * 回调http所有需要处理的东西
         */
        public boolean onFinish();
    }

    public HttpRequestBuilder httpCancelListener(IHttpCancelListener httpCancelListener) {
        this.httpCancelListener = httpCancelListener;
        return this;
    }

    public interface IHttpCancelListener {
        /**
         * 处理取消http请求后所有的自定义事件
         */
        public boolean onCancel();
    }

    public HttpRequestBuilder setCancelableLoading(boolean cancelable) {
        cancelableLoading = cancelable;
        return this;
    }

    public HttpRequestBuilder interfaceName(String interfaceName) {
        this.interfaceName = interfaceName;
        return this;
    }

    public HttpRequestBuilder httpMethodEnum(HttpMethodEnum httpMethodEnum) {
        this.httpMethodEnum = httpMethodEnum;
        return this;
    }

    /* **********************以下是额外处理属性,请根据本地缓存策略谨慎使用************************* */
    protected boolean isOffline;
    
    /**
     * Protected, like the other setters in this section, so only subclasses and this package can
     * change these options.
     */
    protected HttpRequestBuilder isOffline(boolean isOffline) {
        this.isOffline = isOffline;
        return this;
    }
    
    protected HttpCacheEnum httpCacheEnum;// 本地缓存策略
    protected String localCacheToken;// 缓存token
    
    public HttpRequestBuilder localCache(HttpCacheEnum httpCacheEnum) {
    	// Null is treated as ENABLE_VALID, not as the DISABLE default, so localCache(null) turns
    	// caching on.
    	this.httpCacheEnum = (httpCacheEnum == null) ? HttpCacheEnum.ENABLE_VALID : httpCacheEnum;
        return this;
    }

    protected HttpNetEnum httpNetEnum; // 网络状态

    protected boolean isPullToRefresh; // 是否为下拉刷新

    protected boolean isShowToast; // 是否需要弹框(其他)
    public HttpRequestBuilder isShowToast(boolean isShowToast) {
        this.isShowToast = isShowToast;
        return this;
    }

    protected boolean isShowToastByPull; // 是否需要弹框(下拉刷新)
    protected HttpRequestBuilder isShowToastByPull(boolean isShowToastByPull) {
        this.isShowToastByPull = isShowToastByPull;
        return this;
    }

    // 重试
    protected int retryCounts;

    /**
     * Default is one attempt; requestCounts(true) is the public way to raise it, to three.
     */
    protected HttpRequestBuilder retryCounts(int retryCounts) {
        this.retryCounts = retryCounts;
        return this;
    }

    protected HttpRequestBuilder httpNetEnum(HttpNetEnum httpNetEnum) {
        this.httpNetEnum = httpNetEnum;
        return this;
    }

    /**
     * true sets three attempts. false leaves the current value (1 by default, or whatever
     * retryCounts set) rather than resetting it.
     */
    public HttpRequestBuilder requestCounts(boolean isRetry) {
        if (isRetry) {
            this.retryCounts = 3;
        }
        return this;
    }

    public HttpRequestBuilder isPullToRefresh(boolean isPullToRefresh) {
        this.isPullToRefresh = isPullToRefresh;
        return this;
    }

    protected HttpMethodEnum httpMethodEnum; // 请求方式


    public HttpRequestBuilder httpRequestLoadingEnum(HttpRequestLoadingEnum httpRequestLoadingEnum) {
        this.httpRequestLoadingEnum = httpRequestLoadingEnum;
        return this;
    }

    public HttpRequestBuilder param(HashMap<String, String> paramMap) {
        // Replaces the map reference rather than merging, so pairs added earlier with param(key,
        // value) are dropped. Passing null makes a later param(key, value) throw
        // NullPointerException.
        this.paramMap = paramMap;
        return this;
    }

    /**
     * 设置是否显示系统默认的网络提示框，默认显示
     */
    public HttpRequestBuilder setShowDefaultNetUnavailableDialog(boolean show){
        this.isShowDefaultNetUnavailableDialog = show;
        return this;
    }

    /**
     * 设置token, 如果不为空,则请求时使用该token替换缓存中的token
     */
    public HttpRequestBuilder setToken(String token){
        // Null or empty leaves the stored user token in use.
        this.token = token;
        return this;
    }


}
