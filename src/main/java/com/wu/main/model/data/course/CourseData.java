/*
 * Wraps the app's HTTP request builder to call course, plan, training-list, search and filter
 * endpoints, and hands each reply either as a raw JSONObject to ICourse or as parsed model objects
 * to a method-specific listener. getDetectionResult starts a chain: its finish hook waits 40 ms
 * and requests the plan detail, and the plan detail's finish hook requests the Q&A result unless
 * the current user's identity equals the teacher identity. All requests in that chain report to
 * the same ICourse, so one caller can receive several onResult calls. The only shared state is the
 * Context given at construction, which every request builder is created from.
 */
package com.wu.main.model.data.course;

import android.content.Context;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.entity.course.TrainDetailInfo;
import com.wu.main.entity.course.TrainInfo;
import com.wu.main.model.info.course.TrainHistoryResultModel;
import com.wu.main.model.info.plan.PlanInfo;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpFinishListener;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestFailedListener;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestSucessListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程数据
 */

public class CourseData {

	/**
	 * Callback for endpoints whose reply is passed on unparsed; isSuc true carries the response
	 * object, while false always carries null, so callers must check isSuc before reading jo.
	 */
	public interface ICourse{
		void onResult(boolean isSuc,JSONObject jo);
	}
	
	/**
	 * Held for the life of this object and used only to construct each HttpRequestBuilder.
	 */
	private Context context;
	public CourseData(Context context) {
		this.context = context;
	}

	/**
	 * 获取检测结果
	 * @param course
	 * @param showProgress 是否显示进度
	 */
	public void getDetectionResult(final ICourse course,final boolean showProgress){
		// showProgress picks default loading or none and is passed down to getPlanDetail and
		// getQaResult, so every request in the chain uses the same loading mode.
		new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.GET).interfaceName(ApiConfig.HOME_DETECTION_RESULT)
				.httpRequestLoadingEnum(showProgress ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT:HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.httpRequestSucessListener(new IHttpRequestSucessListener() {

					@Override
					public void onResponseSuccess(JSONObject jo) {
						course.onResult(true, jo);
					}
				}).httpRequestFailedListener(new IHttpRequestFailedListener() {
					
					@Override
					public void onError(int errorCode, String msg, boolean isHandledInFramework) {
						course.onResult(false, null);
					}
				}).httpFinishListener(new IHttpFinishListener() {
					@Override
					public boolean onFinish() {
						try {
							// If the sleep is interrupted, the catch returns false, but the
							// finally block still runs first, so the plan-detail request is issued
							// on both the normal and the interrupted path.
							Thread.sleep(40);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return false;
						}finally{
							getPlanDetail(course, showProgress);
						}
						return false;
					}
				}).build().execute();
	}
	
	/**
	 * 获取学习计划内容
	 * @param course
	 * @param showProgress 是否显示进度
	 */
	private void getPlanDetail(final ICourse course,final boolean showProgress){
		new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.GET).interfaceName(ApiConfig.HOME_PLAN_DETAIL)
				.httpRequestLoadingEnum(showProgress ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT:HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.httpRequestSucessListener(new IHttpRequestSucessListener() {

					@Override
					public void onResponseSuccess(JSONObject jo) {
						course.onResult(true, jo);
					}
				}).httpRequestFailedListener(new IHttpRequestFailedListener() {
					
					@Override
					public void onError(int errorCode, String msg, boolean isHandledInFramework) {
						course.onResult(false, null);
					}
				}).httpFinishListener(new IHttpFinishListener() {
					@Override
					public boolean onFinish() {
						// 身份为2时不请求问答结果
						if(BaseUserInfo.getUserInfo().getIdentity()!=SimpleUserInfo.IDENTITY_TEACHER){
							// Only non-teacher identities get here; for a teacher the chain ends
							// after the plan detail and the ICourse receives no Q&A result.
							try {
								Thread.sleep(40);
							} catch (InterruptedException e) {
								// Unlike the detection hook, this catch does not return, and the
								// finally block calls getQaResult whether or not the sleep was
								// interrupted.
								e.printStackTrace();
							} finally{
								getQaResult(course, showProgress);
							}
						}
						return false;
					}
				}).build().execute();
	}
	
	/**
	 * 重新生成学习计划
	 */
	public void rebuildPlan(final ICourse course){
		// Always shows the default loading state and sets no finish listener, so it starts no
		// follow-up request.
		new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.PUT).interfaceName(ApiConfig.HOME_PLAN_REBUILD)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).httpRequestSucessListener(new IHttpRequestSucessListener() {

					@Override
					public void onResponseSuccess(JSONObject jo) {
						course.onResult(true, jo);
					}
				}).httpRequestFailedListener(new IHttpRequestFailedListener() {
					
					@Override
					public void onError(int errorCode, String msg, boolean isHandledInFramework) {
						course.onResult(false, null);
					}
				}).build().execute();
	}
	
	/**
	 * 获取问答结果
	 * @param course
	 */
	private void getQaResult(final ICourse course,final boolean showProgress){
		// Last link of the chain; it sets no finish listener, so nothing is requested after it.
		new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.GET).interfaceName(ApiConfig.HOME_QA_RESULT)
				.httpRequestLoadingEnum(showProgress ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT:HttpRequestLoadingEnum.HTTP_LOADING_NONE)
				.httpRequestSucessListener(new IHttpRequestSucessListener() {

					@Override
					public void onResponseSuccess(JSONObject jo) {
						course.onResult(true, jo);
					}
				}).httpRequestFailedListener(new IHttpRequestFailedListener() {
					
					@Override
					public void onError(int errorCode, String msg, boolean isHandledInFramework) {
						course.onResult(false, null);
					}
				}).build().execute();
	}
	
    /**
     * 添加课程列表
     * @param course
     * @param coursesIds
     */
    public void addCourse(final ICourse course,final Integer... coursesIds){
    	// The ids are sent as one JSON array string in the trainIds parameter; for example
    	// addCourse(cb, 3, 7) sends trainIds=[3,7], and null or no ids send [].
    	JSONArray trainArray = new JSONArray();
		if(coursesIds != null && coursesIds.length > 0){
			// Each Integer is unboxed into an int here, so a null element in coursesIds throws
			// NullPointerException before any request is built.
			for(int trainId : coursesIds){
				trainArray.put(trainId);
			}
		}
		// PUT on this endpoint adds courses, while exitCourse sends DELETE to the same endpoint
		// with the same trainIds format.
		new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.PUT)
				.interfaceName(ApiConfig.MY_TRAIN_LIST)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
				.param("trainIds" ,trainArray.toString())
				.httpRequestSucessListener(new IHttpRequestSucessListener() {
					
					@Override
					public void onResponseSuccess(JSONObject jo) {
						course.onResult(true, jo);
					}
				}).httpRequestFailedListener(new IHttpRequestFailedListener() {
					
					@Override
					public void onError(int errorCode, String msg,
							boolean isHandledInFramework) {
						course.onResult(false, null);
					}
				}).build().execute();
	}
    
    
    
	/**
	 * 退出该课程
	 */
	public void exitCourse(final IExitCourseListener listener,int... trainIds){
		// Builds the same trainIds array as addCourse, but from int varargs, so no unboxing takes
		// place.
		JSONArray trainArray = new JSONArray();
		if(trainIds != null && trainIds.length > 0){
			for(int trainId : trainIds){
				trainArray.put(trainId);
			}
		}
		new HttpRequestBuilder(context).interfaceName(ApiConfig.MY_TRAIN_LIST)
				.httpMethodEnum(HttpMethodEnum.DELETE)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
				.httpRequestSucessListener(new IHttpRequestSucessListener() {
					
					@Override
					public void onResponseSuccess(JSONObject jo) {
						// The listener may be null, in which case the request still runs and its
						// outcome is simply not reported.
						if(listener != null){
							listener.onSuccess();
						}
					}
				}).httpRequestFailedListener(new IHttpRequestFailedListener() {
					
					@Override
					public void onError(int errorCode, String msg,
							boolean isHandledInFramework) {
						if(listener != null){
							// The error code and message are dropped here; the listener only
							// learns that the call failed.
							listener.onFailed();
						}
					}
				}).param("trainIds", trainArray.toString())
				.filterErrorCode()
				.build().execute();
	}
	
	/**
	 * 退出课程监听器
	 */
	public interface IExitCourseListener{
		
		/**
		 * 成功
		 */
		void onSuccess();
		
		/**
		 * 失败
		 */
		void onFailed();
	}
	
	/**
	 * 获取课程历史纪录列表
	 */
	public void courseHistory(String coursesId,final ICourseHistory listener){
		// coursesId is sent exactly as given, in a map passed to param(...) below.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("coursesId", coursesId);
		new HttpRequestBuilder(context).interfaceName(ApiConfig.COURSE_HISTORY)
				.httpMethodEnum(HttpMethodEnum.GET)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
				.httpRequestSucessListener(new IHttpRequestSucessListener() {
					
					@Override
					public void onResponseSuccess(JSONObject jo) {
						if(listener != null){
							ArrayList<TrainHistoryResultModel> trainHistoryResultList = new ArrayList<TrainHistoryResultModel>();
							// optJSONArray gives null when historyResults is absent or not an
							// array; the count then becomes 0 and onSuccess receives an empty list
							// rather than a failure.
							JSONArray ja = jo.optJSONArray("historyResults");
							int historyCount = ja == null ? 0 : ja.length();
							for(int i = 0 ;i < historyCount ; i++){
								// optJSONObject returns null for an element that is not an object,
								// and that null is passed to the model constructor unchanged.
								trainHistoryResultList.add(new TrainHistoryResultModel(ja.optJSONObject(i)));
							}
							listener.onSuccess(trainHistoryResultList);
						}
					}
				}).httpRequestFailedListener(new IHttpRequestFailedListener() {
					
					@Override
					public void onError(int errorCode, String msg,boolean isHandledInFramework) {
						if(listener != null){
							listener.onFailed();
						}
					}
				}).param(param)
				.filterErrorCode()
				.build().execute();
	}
	
	/**
	 * 获取课程历史纪录回调
	 */
	public interface ICourseHistory{
		
		/**
		 * 成功
		 */
		void onSuccess(ArrayList<TrainHistoryResultModel> list);
		
		/**
		 * 失败
		 */
		void onFailed();
	}
	
	/**
	 * 关键词搜索
	 * @param keyWord
	 */
	public void searchKey(String keyWord, final ITrainListListener listeners){
		// Sends the keyword as the key parameter; errors are forwarded with their code, message
		// and framework-handled flag.
		new HttpRequestBuilder(context).interfaceName(ApiConfig.SEARCH_KEY)
				.httpMethodEnum(HttpMethodEnum.GET)
				.param("key" ,keyWord)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
				.httpRequestSucessListener(new IHttpRequestSucessListener() {
					
					@Override
					public void onResponseSuccess(JSONObject jo) {
						if(listeners != null){
							List<TrainInfo> list = new ArrayList<TrainInfo>();
							// When trainList is absent or empty, the loop is skipped and onSuccess
							// still receives a non-null, empty list.
							JSONArray ja = JsonUtils.getJSONArray(jo, "trainList");
							if(ja != null && ja.length() > 0){
								int arraySize = ja.length();
								for(int i = 0; i < arraySize; i++){
									// Each element is cast directly, so an element that is not an
									// object throws ClassCastException instead of being skipped.
									JSONObject trainJson = (JSONObject)ja.opt(i);
									TrainInfo trainInfo = new TrainInfo(trainJson);
									list.add(trainInfo);
								}
							}
							listeners.onSuccess(list);
						}
					}
				}).httpRequestFailedListener(new IHttpRequestFailedListener() {
					
					@Override
					public void onError(int errorCode, String msg, boolean isHandledInFramework) {
						if(listeners != null){
							listeners.onError(errorCode, msg, isHandledInFramework);
						}
					}
				}).filterErrorCode()
				.build().execute();
	}
    
    /**
     * 课程监听器
     *
     */
    public interface ITrainListListener{
    	void onSuccess(List<TrainInfo> list);
    	void onError(int errorCode, String msg, boolean isHandledInFramework);
    }

	/**
	 * Posts four string parameters to PLAN_ADD; checkId comes from way.value and remarkTagTime is
	 * turned into text by String.valueOf, so 12.5f is sent as "12.5".
	 */
	public void addPlan(String planId,PlanAddWay way,String questionId,float remarkTagTime,final ICourse course){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("planId", planId);
		param.put("checkId", String.valueOf(way.value));
		param.put("questionId", questionId);
		param.put("remarkTagTime", String.valueOf(remarkTagTime));
		new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.POST)
				.interfaceName(ApiConfig.PLAN_ADD)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
				.param(param)
				.httpRequestSucessListener(new IHttpRequestSucessListener() {

					@Override
					public void onResponseSuccess(JSONObject jo) {
						course.onResult(true, jo);
					}
				}).httpRequestFailedListener(new IHttpRequestFailedListener() {

					@Override
					public void onError(int errorCode, String msg, boolean isHandledInFramework) {
						course.onResult(false, null);
					}
				}).build().execute();
	}
	
	/**
	 * 选择talk
	 */
	public void addTalkPlan(String planId,int workShopId, String instanceId , final ICourse course){
		// Uses the same PLAN_ADD endpoint as addPlan, but fixes checkId at "0" and sends
		// workshopId and instanceId in place of questionId and remarkTagTime; workShopId 15 is
		// sent as "15".
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("planId", planId);
		param.put("checkId", String.valueOf(0));
		param.put("workshopId", String.valueOf(workShopId));
		param.put("instanceId", instanceId);
		new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.POST)
				.interfaceName(ApiConfig.PLAN_ADD)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
				.param(param)
				.httpRequestSucessListener(new IHttpRequestSucessListener() {

					@Override
					public void onResponseSuccess(JSONObject jo) {
						course.onResult(true, jo);
					}
				}).httpRequestFailedListener(new IHttpRequestFailedListener() {

					@Override
					public void onError(int errorCode, String msg, boolean isHandledInFramework) {
						course.onResult(false, null);
					}
				}).build().execute();
	}
	
	/**
	 * 获取计划列表
	 */
	public void getPlanList(final OnIPlanListListener listener){
		// Parses the data array into PlanInfo objects; like searchKey, the listener gets an empty
		// list, never null, when the array is missing or empty.
		new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.GET)
				.interfaceName(ApiConfig.PLAN_LIST)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
				.httpRequestSucessListener(new IHttpRequestSucessListener() {

					@Override
					public void onResponseSuccess(JSONObject jo) {
						if(listener != null){
							List<PlanInfo> list = new ArrayList<PlanInfo>();
							JSONArray ja = JsonUtils.getJSONArray(jo, "data");
							if(ja != null && ja.length() > 0){
								int arraySize = ja.length();
								for(int i = 0; i < arraySize; i++){
									// Same direct cast as in searchKey: an element that is not an
									// object throws ClassCastException.
									JSONObject planJson = (JSONObject)ja.opt(i);
									PlanInfo planInfo = new PlanInfo(planJson);
									list.add(planInfo);
								}
							}
							listener.onSuccess(list);
						}
					}
				}).httpRequestFailedListener(new IHttpRequestFailedListener() {

					@Override
					public void onError(int errorCode, String msg, boolean isHandledInFramework) {
						if(listener != null){
							listener.onError(errorCode,msg,isHandledInFramework);
						}
					}
				}).build().execute();
	}

	/**
	 * 获取课程详情
	 * @param trainId
	 */
	public void getTrainInfo(Integer trainId,final ITrainDetailListener listeners){

		// String.valueOf on an Integer resolves to String.valueOf(Object), so a null trainId is
		// sent as the text "null". The whole response object is handed to TrainDetailInfo, and
		// filterErrorCode is given 2028.
		new HttpRequestBuilder(context).interfaceName(ApiConfig.TRAIN_INFO)
				.httpMethodEnum(HttpMethodEnum.GET)
				.param("trainId", String.valueOf(trainId))
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
				.httpRequestSucessListener(new IHttpRequestSucessListener() {
					
					@Override
					public void onResponseSuccess(JSONObject jo) {
						if(listeners != null){
							listeners.onSuccess(new TrainDetailInfo(jo));
						}
					}
				}).httpRequestFailedListener(new IHttpRequestFailedListener() {
					
					@Override
					public void onError(int errorCode, String msg, boolean isHandledInFramework) {
						if(listeners != null){
							listeners.onError(errorCode, msg, isHandledInFramework);
						}
					}
				}).filterErrorCode(2028)
				.build().execute();
	}

	/**
	 * 课程详情回调
	 *
	 */
	public interface ITrainDetailListener{
		void onSuccess(TrainDetailInfo trainInfo);
		void onError(int errorCode, String msg, boolean isHandledInFramework);
	}

	/**
	 * 列表请求监听器
	 */
	public interface IPractiseList {
		/**
		 * offset is the value the request was made with, echoed back so the caller can tell a
		 * first page (for example 0) from a later one; list is null when the reply has no entries.
		 */
		void onSuccess(int offset,List<TrainInfo> list);


		void onError();
	}

	/**
	 * 获取课程列表
	 * @param offset	偏移值
	 * @param practiseListener
	 */
	public void getCourseList(final int offset, boolean isPullToRefresh, final IPractiseList practiseListener){
		// Pull-to-refresh turns the loading state off, which is the reverse of the showProgress
		// flag used by the chained requests. The final offset is captured and handed back
		// unchanged in onSuccess.
		new HttpRequestBuilder(context).interfaceName(ApiConfig.TRAIN_LIST)
				.httpMethodEnum(HttpMethodEnum.GET)
				.param("offset", String.valueOf(offset))
				.httpRequestLoadingEnum(isPullToRefresh? HttpRequestLoadingEnum.HTTP_LOADING_NONE : HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
				.httpRequestSucessListener(new IHttpRequestSucessListener() {
					
					@Override
					public void onResponseSuccess(JSONObject jo) {
						if(practiseListener != null){
							practiseListener.onSuccess(offset, parseCourseList(jo));
						}
					}
				}).httpRequestFailedListener(new IHttpRequestFailedListener() {
					
					@Override
					public void onError(int errorCode, String msg, boolean isHandledInFramework) {
						if(practiseListener != null){
							practiseListener.onError();
						}
					}
				}).build().execute();
	}

	/**
	 * Shared by getCourseList and getCourseFilterList. It returns null, not an empty list, when
	 * trainList is missing or empty, so listeners of both paths must handle null; otherwise the
	 * list is presized to the array length.
	 */
	private List<TrainInfo> parseCourseList(JSONObject jo) {
		JSONArray ja = JsonUtils.getJSONArray(jo, "trainList");
		if(ja != null && ja.length() > 0){
			List<TrainInfo> list = new ArrayList<TrainInfo>(ja.length());
			for (int index = 0; index < ja.length(); index++) {
				list.add(new TrainInfo(ja.optJSONObject(index)));
			}
			return list;
		}
		return null;
	}

	/**
	 * 标签回调
	 *
	 */
	public interface IPractiseFilterLabel{
		/**
		 * labels is null when the reply has no tags or an empty tags array.
		 */
		void onSuccess(String[] labels);
		void onError();
	}

	/**
	 * 获取课程标签
	 * @param labelListener
	 */
	public void getCourseFilterLabel(final IPractiseFilterLabel labelListener){
		// A GET on TRAIN_FILTER fetches the available labels, while getCourseFilterList sends a
		// PUT to the same endpoint to fetch filtered courses.
		new HttpRequestBuilder(context).interfaceName(ApiConfig.TRAIN_FILTER)
				.httpMethodEnum(HttpMethodEnum.GET)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
				.httpRequestSucessListener(new IHttpRequestSucessListener() {
					
					@Override
					public void onResponseSuccess(JSONObject jo) {
						if(labelListener != null){
							labelListener.onSuccess(parseLabel(jo));
						}
					}
				}).httpRequestFailedListener(new IHttpRequestFailedListener() {
					
					@Override
					public void onError(int errorCode, String msg, boolean isHandledInFramework) {
						if(labelListener != null){
							labelListener.onError();
						}
					}
				}).build().execute();
	}

	/**
	 * Returns null for a missing or empty tags array; otherwise it returns one string per element,
	 * read with optString in array order.
	 */
	private String[] parseLabel(JSONObject jo) {
		JSONArray ja = JsonUtils.getJSONArray(jo, "tags");
		if(ja != null && ja.length() != 0){
			String[] array = new String[ja.length()];
			for (int index = 0; index < ja.length(); index++) {
				array[index] = ja.optString(index);
			}
			return array;
		}
		return null;
	}

	/**
	 * Converts an int array into a JSONArray; a null or empty array gives an empty array, so {1,
	 * 2} becomes [1,2] and null becomes [].
	 */
	private JSONArray getParamArray(int[] array){
		JSONArray ja = new JSONArray();
		if(array != null && array.length > 0){
			for (int elment : array) {
				ja.put(elment);
			}
		}
		return ja;
	}

	/**
	 * 根据过滤条件来获取课程列表
	 * @param level			级别
	 * @param trainType		类型
	 * @param label			标签
	 * @param filterListener
     */
	public void getCourseFilterList(int[] level, int[] trainType, String[] label,
			final IPractiseFilterList filterListener){
		// All three filters are always sent, an unused one as []; for example level {1}, trainType
		// null and label {"a"} send level=[1], trainType=[] and tags=["a"].
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("level", getParamArray(level).toString());
		param.put("trainType", getParamArray(trainType).toString());
		JSONArray ja = new JSONArray();
		// Labels are collected here rather than through getParamArray because that helper only
		// accepts int arrays.
		if(label != null && label.length > 0){
			for (String elment : label) {
				ja.put(elment);
			}
		}
		param.put("tags", ja.toString());
		new HttpRequestBuilder(context).interfaceName(ApiConfig.TRAIN_FILTER)
				.httpMethodEnum(HttpMethodEnum.PUT)
				.param(param)
				.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
				.httpRequestSucessListener(new IHttpRequestSucessListener() {
					
					@Override
					public void onResponseSuccess(JSONObject jo) {
						if(filterListener != null){
							filterListener.onSuccess(parseCourseList(jo));
						}
					}
				}).httpRequestFailedListener(new IHttpRequestFailedListener() {
					
					@Override
					public void onError(int errorCode, String msg, boolean isHandledInFramework) {
						if(filterListener != null){
							filterListener.onError();
						}
					}
				}).build().execute();
	}

	/**
	 * 课程过滤回调
	 *
	 */
	public interface IPractiseFilterList {
		/**
		 * list comes from parseCourseList, so it is null when the filtered reply has no courses.
		 */
		void onSuccess(List<TrainInfo> list);

		void onError();
	}
	
	/**
	 * Receives the list built by getPlanList, which is never null, and on failure receives the
	 * full error code, message and framework-handled flag.
	 */
	public interface OnIPlanListListener{
		void onSuccess(List<PlanInfo> list);
		void onError(int errorCode, String msg, boolean isHandledInFramework);
	}
    
}
