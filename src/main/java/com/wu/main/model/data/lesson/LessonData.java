/*
 * Wraps the lesson endpoints of a remote API as asynchronous calls. Each public method fills a
 * string-to-string parameter map, configures an HttpRequestBuilder with an HTTP method, endpoint
 * constant, loading mode and two callbacks, then builds and executes it. Success callbacks turn
 * the JSON response into LessonDetailInfo, LessonInfo or LessonRatingInfo objects for the caller's
 * listener, while failure callbacks pass the error code, message and framework flag through
 * unchanged. Every callback checks the listener for null first, so a null listener still sends the
 * request but drops its result. The only shared state is the Context from the constructor, which
 * every request builder receives.
 */
package com.wu.main.model.data.lesson;

import android.content.Context;
import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.lesson.LessonDetailInfo;
import com.wu.main.model.info.lesson.LessonInfo;
import com.wu.main.model.info.lesson.LessonRatingInfo;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestFailedListener;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestSucessListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程
 */
public class LessonData {

	/** 上下文对象 */
	private Context context;
	
	/**
	 * The context is kept for the object's lifetime and handed to each HttpRequestBuilder this
	 * class creates; it is not checked for null here.
	 */
	public LessonData(Context context){
		this.context = context;
	}
	
	/**
	 * 
	 * 获取课程详情
	 * @param lessonId    课程ID
	 * @param instanceId  开课实例ID
	 * @param date        日期，仅在有instanceId时提交
	 * @param questionId  题目ID
	 * @param listener    监听器
	 * 
	 */
	public void getLessonDetail(int lessonId, String instanceId, long date,
			String questionId, final ILessonInfoListener listener) {
		// Delegates with groupId and ordinal set to null; the int lessonId is autoboxed, so this
		// overload always sends a lessonId parameter.
		getLessonDetail(lessonId, instanceId, date, questionId, null, null, listener);
	}
	
	/**
	 *
	 * 获取课程详情
	 * @param lessonId    课程ID
	 * @param instanceId  开课实例ID
	 * @param date        日期，仅在有instanceId时提交
	 * @param questionId  题目ID
	 * @param groupId     组ID
	 * @param ordinal     课程顺序
	 * @param listener    监听器
	 *
	 */
	public void getLessonDetail(Integer lessonId, String instanceId, long date,
							String questionId, String groupId, Integer ordinal,
			final ILessonInfoListener listener) {
		
		// Only non-null or non-empty arguments become parameters, e.g. lessonId 5, instanceId ""
		// and questionId "q1" yield {lessonId=5, questionId=q1}, with date dropped.
		final HashMap<String, String> param = new HashMap<String, String>();
		
		if (lessonId != null) {
			param.put("lessonId", String.valueOf(lessonId));
		}
		
		// date is tied to instanceId: it is sent only when instanceId is non-empty, and then
		// always, even when it is 0.
		if (!TextUtils.isEmpty(instanceId)) {
			param.put("instanceId", instanceId);
			param.put("date", String.valueOf(date));
		}
		
		if (!TextUtils.isEmpty(questionId)) {
			param.put("questionId", questionId);
		}

		if (!TextUtils.isEmpty(groupId)){
			param.put("groupId", groupId);
		}

		if (ordinal != null){
			param.put("ordinal", String.valueOf(ordinal));
		}


		// A GET to LESSON_API that passes error code 2028 to filterErrorCode and turns off the
		// default network-unavailable dialog.
		new HttpRequestBuilder(context)
				.httpMethodEnum(HttpMethodEnum.GET)				
				.interfaceName(ApiConfig.LESSON_API)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
				.param(param)
				.httpRequestSucessListener(new IHttpRequestSucessListener() {
					
					@Override
					public void onResponseSuccess(JSONObject json) {
						if (listener != null) {
							// The whole response object is given to LessonDetailInfo, not a nested
							// key.
							LessonDetailInfo result = new LessonDetailInfo(json);
							listener.onSuccess(result);
						}
					}
				})
				.httpRequestFailedListener(new IHttpRequestFailedListener() {
					
					@Override
					public void onError(int errorCode, String errorMessage,
							boolean isTriggerFramework) {
						if (listener != null) {
							listener.onError(errorCode, errorMessage, isTriggerFramework);
						}
					}
				})
				.filterErrorCode(2028)
				.setShowDefaultNetUnavailableDialog(false)
				.build()
				.execute();
	}
	
	/**
	 * 
	 * 收藏课程/取消收藏
	 * @param isCollect 是否收藏：true - 收藏， false - 取消收藏
	 * @param listener  收藏结果监听器
	 * @param lessonIds 需要收藏的课程ID，可以有多个
	 * 
	 */
	public void collectLesson (final boolean isCollect, final ICollectListener listener, final Integer... lessonIds) {
		// All ids travel in one parameter as a JSON array string, e.g. ids 3 and 7 give
		// lessonIds="[3,7]"; calling with no ids sends "[]".
		final HashMap<String, String> param = new HashMap<String, String>();
		
		final JSONArray array = new JSONArray();
		
		for (Integer lessonId : lessonIds) {
			array.put(lessonId);
		}
		
		param.put("lessonIds", array.toString());
		
		// Collecting and uncollecting hit the same endpoint with the same parameters and differ
		// only in the method: PUT to collect, DELETE to remove.
		new HttpRequestBuilder(context)
				.httpMethodEnum(isCollect ? HttpMethodEnum.PUT : HttpMethodEnum.DELETE)
				.interfaceName(ApiConfig.LESSON_ME_API)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
				.param(param)
				.httpRequestSucessListener(new IHttpRequestSucessListener() {
					
					@Override
					public void onResponseSuccess(JSONObject json) {
						// 事件32：课程收藏状态变化，1 - 收藏，2 - 取消收藏
						EventProxy.notifyEvent(IEventConstant.EVENT_LESSON_COLLECT, isCollect ? 1 : 2, lessonIds);
						// The event above is sent whether or not a listener was given, so other
						// observers see the change even when the caller passes null; the event
						// payload is the same lessonIds array that was sent.
						if (listener != null) {
							// Success is reported with error code 0, an empty message and a false
							// framework flag.
							listener.result(isCollect, true, 0, "", false);
						}
					}
				})
				.httpRequestFailedListener(new IHttpRequestFailedListener() {
					
					@Override
					public void onError(int errorCode, String errorMessage, boolean isTriggerFramework) {
						if (listener != null) {
							// On failure isCollect still tells the listener which action was
							// attempted, so one callback can serve both directions.
							listener.result(isCollect, false, errorCode, errorMessage, isTriggerFramework);
						}
					}
				})
				.setShowDefaultNetUnavailableDialog(false)
				.build()
				.execute();
		
	}
	
	/**
	 * 
	 * 获取课程列表
	 * 
	 * @param offset   偏移量
	 * @param listener 返回结果监听器
	 * 
	 */
	public void getLessonList (final int offset, final IOnLessonListListener listener) {
		// Only the first page (offset 0) uses the default loading mode; later pages, e.g. offset
		// 20, load with none. The offset is the only parameter.
		new HttpRequestBuilder(context)
				.httpMethodEnum(HttpMethodEnum.GET)
				.interfaceName(ApiConfig.LESSON_LIST)
				.httpRequestLoadingEnum(offset == 0 ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param("offset", String.valueOf(offset))
				.httpRequestSucessListener(new IHttpRequestSucessListener() {
					
					@Override
					public void onResponseSuccess(JSONObject json) {
						if (listener != null) {
							List<LessonInfo> result = new ArrayList<LessonInfo>();
							
							// A missing or empty "data" array leaves the list empty, so the
							// listener always gets a list and never null.
							JSONArray array = JsonUtils.getJSONArray(json, "data");
							if (array != null && array.length() > 0) {
								for (int i = 0, length = array.length(); i < length; ++i) {
									JSONObject object = (JSONObject) array.opt(i);
									LessonInfo lessonInfo = new LessonInfo(object);
									result.add(lessonInfo);
								}
							}
							
							// Items keep the order of the response array, and each response
							// produces a new list.
							listener.onSuccess(result);
						}
					}
				})
				.httpRequestFailedListener(new IHttpRequestFailedListener() {
					
					@Override
					public void onError(int errorCode, String errorMessage,	boolean isTriggerFramework) {
						if (listener != null) {
							// Errors are forwarded unchanged; no list is delivered on this path.
							listener.onError(errorCode, errorMessage, isTriggerFramework);
						}
					}
				})
				.setShowDefaultNetUnavailableDialog(false)
				.build()
				.execute();
		
	}
	
	/**
	 * 
	 * 根据关键字搜索课程
	 * 
	 * @param keyword  关键字
	 * @param listener  课程列表回调监听器
	 * 
	 */
	public void searchKey(final String keyword, final IOnLessonListListener listener){
		// The keyword is sent as given with no empty check. Unlike the other requests here,
		// filterErrorCode is called with no code and the default network-unavailable dialog
		// setting is left untouched.
		new HttpRequestBuilder(context)
				.interfaceName(ApiConfig.LESSON_SEARCH)
				.httpMethodEnum(HttpMethodEnum.GET)
				.param("keyword", keyword)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
				.httpRequestSucessListener(new IHttpRequestSucessListener() {
					
					@Override
					public void onResponseSuccess(JSONObject json) {
						if (listener != null) {
							List<LessonInfo> result = new ArrayList<LessonInfo>();
							
							// Parsing matches getLessonList: each element of "data" becomes a
							// LessonInfo, and an absent array yields an empty list.
							JSONArray array = JsonUtils.getJSONArray(json, "data");
							if (array != null && array.length() > 0) {
								for (int i = 0, length = array.length(); i < length; ++i) {
									JSONObject object = (JSONObject) array.opt(i);
									LessonInfo lessonInfo = new LessonInfo(object);
									result.add(lessonInfo);
								}
							}
							
							listener.onSuccess(result);
						}
					}
				})
				.httpRequestFailedListener(new IHttpRequestFailedListener() {
					
					@Override
					public void onError(int errorCode, String errorMessage,	boolean isTriggerFramework) {
						if (listener != null) {
							listener.onError(errorCode, errorMessage, isTriggerFramework);
						}
					}
				})
				.filterErrorCode()
				.build()
				.execute();
		
	}
	

	
	/**
	 * 
	 * 获取课程评分
	 * 
	 * @param lessonId    课程ID
	 * @param offsetTime  开始时间
	 * @param listener    返回结果监听器
	 */
	public void getLessonRating (Integer lessonId, long offsetTime, final IOnLessonRatingListener listener) {
		// offsetTime is always sent, lessonId only when non-null; this request shows no loading
		// indicator.
		final HashMap<String, String> param = new HashMap<String, String>();
		
		if (lessonId != null) {
			param.put("lessonId", String.valueOf(lessonId));
		}
		
		param.put("offsetTime", String.valueOf(offsetTime));
		
		new HttpRequestBuilder(context)
				.httpMethodEnum(HttpMethodEnum.GET)
				.interfaceName(ApiConfig.LESSON_RATING)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param(param)
				.httpRequestSucessListener(new IHttpRequestSucessListener() {
					
					@Override
					public void onResponseSuccess(JSONObject object) {
						if (listener != null) {
							List<LessonRatingInfo> result = new ArrayList<LessonRatingInfo>();
							
							// Reads "ratingList" directly with optJSONArray; optJSONObject returns
							// null for an element that is not an object, and that null is passed
							// to the LessonRatingInfo constructor.
							JSONArray array = object.optJSONArray("ratingList");
							if (array != null && array.length() > 0) {
								for (int i = 0, length = array.length(); i < length; ++i) {
									JSONObject info = array.optJSONObject(i);
									LessonRatingInfo ratingInfo = new LessonRatingInfo(info);
									result.add(ratingInfo);
								}
							}
							
							// onFinish comes after onSuccess here and after onError on the failure
							// path, so callers can put cleanup shared by both outcomes there.
							listener.onSuccess(result);
							listener.onFinish();
						}
					}
				})
				.httpRequestFailedListener(new IHttpRequestFailedListener() {
					
					@Override
					public void onError(int errorCode, String errorMessage, boolean isHandledInFramework) {
						if (listener != null) {
							listener.onError(errorCode, errorMessage, isHandledInFramework);
							listener.onFinish();
						}
					}
				})
				.filterErrorCode(2028)
				.setShowDefaultNetUnavailableDialog(false)
				.build()
				.execute();
	}
	
	/**
	 * 
	 * 提交课程评分
	 * 
	 * @param lessonId  课程ID
	 * @param star      评分数
	 * @param content   评论
	 * @param listener  返回结果监听器
	 * 
	 */
	public void postLessonRating (Integer lessonId, int star, String content, final IOnSubmitRatingListener listener) {
		// Posts to the same LESSON_RATING endpoint that getLessonRating reads with GET.
		final HashMap<String, String> param = new HashMap<String, String>();
		
		if (lessonId != null) {
			param.put("lessonId", String.valueOf(lessonId));
		}
		
		// star is sent as given with no range check.
		param.put("star", String.valueOf(star));
		// A null comment is sent as an empty string, so the content key is always present.
		param.put("content", content == null ? "" : content);
		
		new HttpRequestBuilder(context)
				.httpMethodEnum(HttpMethodEnum.POST)
				.interfaceName(ApiConfig.LESSON_RATING)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.param(param)
				.httpRequestSucessListener(new IHttpRequestSucessListener() {
					
					@Override
					public void onResponseSuccess(JSONObject object) {
						
						if (listener != null) {
							// The created rating is read from the "rating" object of the response
							// and returned to the caller.
							LessonRatingInfo ratingInfo = new LessonRatingInfo(JsonUtils.getJSONObject(object, "rating"));
							listener.onSuccess(ratingInfo);
						}
					}
				})
				.httpRequestFailedListener(new IHttpRequestFailedListener() {
					
					@Override
					public void onError(int errorCode, String errorMessage, boolean isTriggerFramework) {
						if (listener != null) {
							// Failures carry no rating object, only the error details, and unlike
							// the rating query no onFinish follows.
							listener.onError(errorCode, errorMessage, isTriggerFramework);
						}
					}
				})
				.filterErrorCode(2028)
				.setShowDefaultNetUnavailableDialog(false)
				.build()
				.execute();
	}
	
	/**
	 * 
	 * 收藏结果监听器
	 *
	 */
	public interface ICollectListener {
		
		/**
		 * 
		 * 收藏结果监听器
		 * 
		 * @param isCollect    true - 收藏， false - 取消收藏
		 * @param isSuccess    true - 成功,   false - 失败
		 * @param errorCode    错误码    
		 * @param errorMessage 错误信息
		 * @param isTriggerFramework 是否已由框架处理
		 * 
		 */
		public void result (boolean isCollect, boolean isSuccess, int errorCode, String errorMessage, boolean isTriggerFramework);
		
	}
	
	/**
	 * 
	 * 课程详情信息监听器
	 *
	 */
	public interface ILessonInfoListener {
		
		/**
		 * 
		 * 加载课程详情成功
		 * 
		 * @param detailInfo 课程详情信息
		 * 
		 */
		public void onSuccess (LessonDetailInfo detailInfo);
		
		/**
		 * 
		 * 加载课程信息失败
		 * 
		 * @param errorCode 错误码
		 * @param errorMessage 错误信息
		 * @param isTriggerFramework 是否已由框架处理
		 * 
		 */
		public void onError (int errorCode, String errorMessage, boolean isTriggerFramework);
		
	}
	
	/**
	 * 
	 * 获取课程列表的回调监听器
	 *
	 */
	public interface IOnLessonListListener {
		
		/**
		 * 
		 * 获取课程列表成功
		 * @param result 结果，课程列表
		 * 
		 */
		public void onSuccess (List<LessonInfo> result);
		
		/**
		 * 
		 * 加载课程列表失败
		 * 
		 * @param errorCode 错误码
		 * @param errorMessage 错误信息
		 * @param isTriggerFramework 是否已由框架处理
		 * 
		 */
		public void onError (int errorCode, String errorMessage, boolean isTriggerFramework);
		
	}
	
	/**
	 * 
	 * 返回课程评分页信息结果
	 *
	 */
	public interface IOnLessonRatingListener {
		
		/**
		 * 
		 * 获取课程评分成功
		 * 
		 * @param result 结果
		 * 
		 */
		public void onSuccess (List<LessonRatingInfo> result);
		
		/**
		 * 
		 * 获取课程评分失败
		 * 
		 * @param errorCode 错误码
		 * @param errorMessage 错误信息
		 * @param isTriggerFramework 是否已由框架处理
		 * 
		 */
		public void onError (int errorCode, String errorMessage, boolean isTriggerFramework);
		
		/**
		 * 
		 * 获取课程评分结束（成功或失败后调用）
		 * 
		 */
		public void onFinish();
		
	}
	
	/**
	 * 
	 * 提交课程评分回调
	 *
	 */
	public interface IOnSubmitRatingListener {
		
		/**
		 * 
		 * 提交课程评分成功
		 * 
		 * @param ratingInfo 当前提交的课程评分信息
		 * 
		 */
		public void onSuccess (LessonRatingInfo ratingInfo);
		
		/**
		 * 
		 * 提交课程评分失败
		 * 
		 * @param errorCode 错误码
		 * @param errorMessage 错误信息
		 * @param isTriggerFramework 是否已由框架处理
		 * 
		 */
		public void onError (int errorCode, String errorMessage, boolean isTriggerFramework);
		
	}

}
