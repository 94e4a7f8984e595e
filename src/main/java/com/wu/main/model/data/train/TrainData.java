/*
 * Sends the app's training and workshop requests and turns the JSON replies into info objects for
 * callers. Each public method fills a parameter map or single parameters, then builds an
 * HttpRequestBuilder request with an HTTP method, an ApiConfig interface name and a loading mode,
 * and executes it. The success callback parses the reply and passes the result to a listener; the
 * failure callback passes errno, errmsg and isHandled through unchanged. The two lesson-list calls
 * report through the shared trainListListener field, so setTrainListListener must be called first.
 * Every other call takes its own listener, and each callback skips its work when the listener is
 * null.
 */
package com.wu.main.model.data.train;

import android.content.Context;
import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.talk.WorksheetInfo;
import com.wu.main.model.info.train.TeacherRatingInfo;
import com.wu.main.model.info.train.TeacherTrainClassInfo;
import com.wu.main.model.info.train.TrainClassCalendarInfo;
import com.wu.main.model.info.train.TrainClassDetailInfo;
import com.wu.main.model.info.train.TrainClassInfo;
import com.wu.main.model.info.train.TrainClassScheduleInfo;
import com.wu.main.model.info.train.TrainMallInfo;
import com.wu.main.model.info.train.WorkshopStudentInfo;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state except trainListListener, so one instance can issue many requests, but all
 * lesson-list replies from that instance go to whichever listener is set when each reply arrives.
 */
public class TrainData {
	/**
	 * 获取培训课程列表回调
	 */
	public interface TrainDataListener{
		/**
		 * isSuccess is false only on request failure; list is null on failure and also on success
		 * when the reply has no lessons; isLoadMore is true when the request's offset was above
		 * zero.
		 */
		void onResult(boolean isSuccess, List<TrainMallInfo> list, boolean isLoadMore);
	}
	/**
	 * Shared by getTrainMall and getTrainUserLesson and read inside their callbacks, not captured
	 * at call time, so replacing it while a request is in flight sends that reply to the new
	 * listener, and a null value silently drops it.
	 */
	private TrainDataListener trainListListener;
	/**
	 * 获取可报名培训课程列表
	 * @param context
	 * @param offset
	 */
	public void getTrainMall(final Context context, final int offset){
		// Offset is sent as a decimal string, for example 20 becomes "20"; the same offset later
		// decides isLoadMore in both callbacks.
		new HttpRequestBuilder(context)
		.httpMethodEnum(HttpMethodEnum.GET)
		.interfaceName(ApiConfig.TRAIN_MALL_LIST)
		.param("offset", String.valueOf(offset))
		.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
		.httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				// If no list listener is set, the reply is not parsed at all.
				if(trainListListener != null){
					// Reads the "lessonList" array through JsonUtils; the following lines treat a
					// null result the same as an empty one.
					JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "lessonList");
					List<TrainMallInfo> list = null;
					// Computes the length once so the null case yields 0 and the loop below never
					// calls length() on null.
					int jsonArrayLength = jsonArray == null ? 0 : jsonArray.length();
					// A present but empty array takes the else branch, so the listener gets null
					// rather than an empty list in both the missing and empty cases.
					if(jsonArray != null && jsonArrayLength > 0){
						list = new ArrayList<TrainMallInfo>(jsonArrayLength);
						for(int index = 0;index< jsonArrayLength;index++){
							TrainMallInfo trainMallInfo = new TrainMallInfo(jsonArray.optJSONObject(index));
							list.add(trainMallInfo);
						}
						// For example, offset 20 with three lessons reports success, a
						// three-element list and isLoadMore true; offset 0 reports isLoadMore
						// false so the caller can replace rather than append.
						trainListListener.onResult(true, list, (offset > 0));
					}else{
						// Still reports success; callers must null-check the list before using it.
						trainListListener.onResult(true, null, (offset > 0));
					}
				}
			}
		}).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
			@Override
			public void onError(int errno, String errmsg, boolean isHandled) {
				// Failure still carries isLoadMore so the caller knows whether a first page or a
				// later page failed.
				if(trainListListener!=null){
					trainListListener.onResult(false, null, (offset > 0));
				}
			}
		})
		.setShowDefaultNetUnavailableDialog(true)
		.build().execute();
	}
	/**
	 * 获取已经报名/等待报名课程
	 * @param context
	 * @param offset
	 */
	public void getTrainUserLesson(final Context context, final int offset){
		// Same request and parsing as getTrainMall but against TRAIN_USER_LESSON; both results are
		// TrainMallInfo lists and both go to the same shared listener, so a caller running both at
		// once cannot tell the replies apart.
		new HttpRequestBuilder(context)
		.httpMethodEnum(HttpMethodEnum.GET)
		.interfaceName(ApiConfig.TRAIN_USER_LESSON)
		.param("offset", String.valueOf(offset))
		.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
		.httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				// The listener is checked here at reply time, so setting it after starting the
				// request but before the reply still delivers the result.
				if(trainListListener != null){
					JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "lessonList");
					List<TrainMallInfo> list = null;
					int jsonArrayLength = jsonArray == null ? 0 : jsonArray.length();
					if(jsonArray != null && jsonArrayLength > 0){
						list = new ArrayList<TrainMallInfo>(jsonArrayLength);
						for(int index = 0;index< jsonArrayLength;index++){
							TrainMallInfo trainMallInfo = new TrainMallInfo(jsonArray.optJSONObject(index));
							list.add(trainMallInfo);
						}
						trainListListener.onResult(true, list, (offset > 0));
					}else{
						trainListListener.onResult(true, null, (offset > 0));
					}
				}
			}
		}).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
			@Override
			public void onError(int errno, String errmsg, boolean isHandled) {
				if(trainListListener!=null){
					trainListListener.onResult(false, null, (offset > 0));
				}
			}
		})
		.setShowDefaultNetUnavailableDialog(true)
		.build().execute();
	}
	/**
	 * Must be set before getTrainMall or getTrainUserLesson replies arrive, otherwise those
	 * replies are parsed by neither method and dropped.
	 */
	public void setTrainListListener(TrainDataListener trainListListener) {
		this.trainListListener = trainListListener;
	}
	
	/**
	 * Unlike TrainDataListener, errors arrive with their code and message instead of a success
	 * flag.
	 */
	public interface IOnWorkshopListener{
		void onSuccess(List<TrainClassInfo> workshopList);
		void onError(int errno, String errmsg, boolean isHandled);
	}
	/**
	 * 马厂拥有的课程
	 * @param context
	 * @param showLoading
	 * @param listener
	 */
	public void getWorkshopList(final Context context ,final boolean showLoading, final IOnWorkshopListener listener){
		// showLoading chooses between the default loading indicator and none; no parameters are
		// sent.
		new HttpRequestBuilder(context)
		.httpMethodEnum(HttpMethodEnum.GET)
		.interfaceName(ApiConfig.MARKET_WORKSHOP_LIST)
		.httpRequestLoadingEnum(showLoading ?  HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
		.httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				if(listener!=null){
					// The list is created before parsing so a missing or empty "workshopList"
					// yields an empty list, never null.
					List<TrainClassInfo> workshopList = new ArrayList<TrainClassInfo>();
					JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "workshopList");
					// Each element is read with optJSONObject, so a non-object entry is handed to
					// TrainClassInfo as null rather than throwing here.
					if(jsonArray!=null && jsonArray.length()>0){
						int length = jsonArray.length();
						for(int index = 0;index< length;index++){
							JSONObject workshopJson = jsonArray.optJSONObject(index);
							TrainClassInfo trainClassInfo = new TrainClassInfo(workshopJson);
							workshopList.add(trainClassInfo);
						}
					}
					// Called on every successful reply, including when nothing was parsed.
					listener.onSuccess(workshopList);
				}
			}
		})
		.httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
			@Override
			public void onError(int errno, String errmsg, boolean isHandled) {
				// Errors are forwarded as received, including isHandled from the HTTP layer.
				if(listener!=null){
					listener.onError(errno, errmsg,isHandled);
				}
			}
		})
		.setShowDefaultNetUnavailableDialog(true)
		.build()
		.execute();
	}
	
	/***
	 * 马厂--我要约课
	 * @param context
	 * @param workshopId
	 * @param listener
	 */
	public interface IOnWorkshopDetailListener{
		/**
		 * Receives an object built from the whole reply, not from a nested field.
		 */
		void onSuccess(TrainClassDetailInfo trainClassDetailInfo);
		void onError(int errno, String errmsg, boolean isHandled);
	}
	/**
	 * workshopId is sent through String.valueOf, so a null Integer is sent as the text "null"
	 * rather than omitted.
	 */
	public void getWorkshopDetail(final Context context, final Integer workshopId,final IOnWorkshopDetailListener listener){
		new HttpRequestBuilder(context)
		.httpMethodEnum(HttpMethodEnum.GET)
		.interfaceName(ApiConfig.MARKET_WORKSHOP_DETAIL)
		.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
		.param("workshopId", String.valueOf(workshopId))
		.httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				if(listener!=null){
					// The complete response object is passed to TrainClassDetailInfo, which does
					// its own field lookup.
					listener.onSuccess(new TrainClassDetailInfo(jsonObject));
				}
			}
		})
		.httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
			@Override
			public void onError(int errno, String errmsg, boolean isHandled) {
				if(listener!=null){
					listener.onError(errno, errmsg,isHandled);
				}
			}
		})
		.setShowDefaultNetUnavailableDialog(true)
		.isShowToast(false)
		.build()
		.execute();
	}
	/**
	 * 马厂--课程约课
	 * @param context
	 * @param workshopId
	 * @param telphone
	 * @param captcha
	 * @param located
	 * @param listener
	 */
	public interface IOnWorkshopTelphoneListener{
		void onSuccess();
		void onError(int errno, String errmsg, boolean isHandled);
	}
	/**
	 * Builds the parameter map first so each optional value can be left out; only "located" is
	 * always present.
	 */
	public void postWorkshopTelphone(final Context context, final Integer workshopId,String telphone ,String captcha,int located,final IOnWorkshopTelphoneListener listener){
		HashMap<String, String> param = new HashMap<String, String>();
		// A null workshopId leaves the key out entirely rather than sending an empty value.
		if(workshopId!=null){
			param.put("workshopId", String.valueOf(workshopId));
		}
		// TextUtils.isEmpty treats both null and "" as empty, so blank phone numbers and captchas
		// are omitted.
		if(!TextUtils.isEmpty(telphone)){
			param.put("telphone", telphone);
		}
		if(!TextUtils.isEmpty(captcha)){
			param.put("captcha", captcha);
		}
		// Sent even when zero, for example located 0 becomes "0".
		param.put("located", String.valueOf(located));
		
		// POST to WORKSHOP_TELPHONE; the reply body is ignored and success only triggers
		// onSuccess.
		new HttpRequestBuilder(context)
		.httpMethodEnum(HttpMethodEnum.POST)
		.interfaceName(ApiConfig.WORKSHOP_TELPHONE)
		.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
		.param(param)
		.httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				if(listener!=null){
					listener.onSuccess();
				}
			}
		})
		.httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
			@Override
			public void onError(int errno, String errmsg, boolean isHandled) {
				if(listener!=null){
					listener.onError(errno, errmsg,isHandled);
				}
			}
		})
		.setShowDefaultNetUnavailableDialog(true)
		.build()
		.execute();
	}
	/**
	 * 马厂--获取老师课评接口
	 * @param context
	 * @param teacherId
	 * @param offset
	 * @param listener
	 */
	public interface IOnTeacherRatingListener{
		void onSuccess(List<TeacherRatingInfo> teacherRatingList);
		void onError(int errno, String errmsg, boolean isHandled);
	}
	/**
	 * Sends a GET to WORKSHOP_REMARK and returns the parsed rating list; postWorkshopRemark uses
	 * the same interface name with POST.
	 */
	public void putWorkshopRemark(final Context context, final Integer teacherId,final int offset,final IOnTeacherRatingListener listener){
		// teacherId is optional and dropped when null, while offset is always included.
		HashMap<String, String> param = new HashMap<String, String>();
		if(teacherId!=null){
			param.put("teacherId", String.valueOf(teacherId));
		}
		param.put("offset", String.valueOf(offset));
		// The loading indicator shows only for the first page (offset 0), so paging further down
		// loads without it.
		new HttpRequestBuilder(context)
		.httpMethodEnum(HttpMethodEnum.GET)
		.interfaceName(ApiConfig.WORKSHOP_REMARK)
		.httpRequestLoadingEnum(offset==0 ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
		.param(param)
		.httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				if(listener!=null){
					// Reads "ratingList" as a string and parses it in a second step with the
					// String overload of getJSONArray.
					String ratingList = JsonUtils.getString(jsonObject, "ratingList");
					List<TeacherRatingInfo> teacherRatingList = new ArrayList<TeacherRatingInfo>();
					// If the parse gives null or an empty array, the loop is skipped and an empty
					// list is reported.
					JSONArray jsonArray = JsonUtils.getJSONArray(ratingList);
					if(jsonArray!=null && jsonArray.length()>0){
						int length = jsonArray.length();
						for(int index = 0;index< length;index++){
							JSONObject ratingJson = jsonArray.optJSONObject(index);
							TeacherRatingInfo teacherRatingInfo = new TeacherRatingInfo(ratingJson);
							teacherRatingList.add(teacherRatingInfo);
						}
					}
					// Always a non-null list on success, possibly empty.
					listener.onSuccess(teacherRatingList);
				}
			}
		})
		.httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
			@Override
			public void onError(int errno, String errmsg, boolean isHandled) {
				if(listener!=null){
					listener.onError(errno, errmsg,isHandled);
				}
			}
		})
		.build()
		.execute();
	}
	/**
	 * 学生评价老师评价接口
	 * @param context
	 * @param groupId
	 * @param starScore 评分星级
	 * @param content
	 * @param listener
	 */
	public interface IOnPostTeacherRatingListener{
		void onSuccess();
		void onError(int errno, String errmsg, boolean isHandled);
	}
	/**
	 * starScore is always sent under the key "star", while groupId and content are added only when
	 * non-empty.
	 */
	public void postWorkshopRemark(final Context context, final String groupId,final int starScore,final String content,final IOnPostTeacherRatingListener listener){
		HashMap<String, String> param = new HashMap<String, String>();
		if(!TextUtils.isEmpty(groupId)){
			param.put("groupId", groupId);
		}
		// For example starScore 4 sends star="4"; no range check is made here.
		param.put("star", String.valueOf(starScore));
		if(!TextUtils.isEmpty(content)){
			param.put("content", content);
		}
		// POST to the same WORKSHOP_REMARK interface that putWorkshopRemark reads with GET; the
		// HTTP method alone selects the operation.
		new HttpRequestBuilder(context)
		.httpMethodEnum(HttpMethodEnum.POST)
		.interfaceName(ApiConfig.WORKSHOP_REMARK)
		.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
		.param(param)
		.httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				if(listener!=null){
					listener.onSuccess();
				}
			}
		})
		.httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
			@Override
			public void onError(int errno, String errmsg, boolean isHandled) {
				if(listener!=null){
					listener.onError(errno, errmsg,isHandled);
				}
			}
		})
		.filterErrorCode(2028)//过滤错误码2028
		.setShowDefaultNetUnavailableDialog(true)
		.build()
		.execute();
	}

	/**
	 * 老师课程接口
	 * @param context
	 * @param groupId
	 * @param homework
	 * @param ordinal
	 * @param listener
	 */
	public interface IOnPostHomeworkListener{
		void onSuccess();
		void onError(int errno, String errmsg, boolean isHandled);
	}
	/**
	 * ordinal is always sent; groupId and homework only when non-empty.
	 */
	public void postWorkshopHomework(final Context context, final String groupId,final String homework,final int ordinal,final IOnPostHomeworkListener listener){
		HashMap<String, String> param = new HashMap<String, String>();
		if(!TextUtils.isEmpty(groupId)){
			param.put("groupId", groupId);
		}
		if(!TextUtils.isEmpty(homework)){
			param.put("homework", homework);
		}
		param.put("ordinal", String.valueOf(ordinal));
		// No network-unavailable dialog option is set on this request, unlike the remark and
		// telephone calls.
		new HttpRequestBuilder(context)
		.httpMethodEnum(HttpMethodEnum.POST)
		.interfaceName(ApiConfig.WORKSHOP_HOMEWORK)
		.param(param)
		.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
		.httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				if(listener!=null){
					listener.onSuccess();
				}
			}
		})
		.httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
			@Override
			public void onError(int errno, String errmsg, boolean isHandled) {
				if(listener!=null){
					listener.onError(errno, errmsg,isHandled);
				}
			}
		})
		.build()
		.execute();
	}
	/**
	 * 老师对学生作业进行操作
	 * @param context
	 * @param groupId
	 * @param homeworkRemark
	 * @param ordinal
	 * @param listener
	 */
	public interface IOnPutHomeworkListener{
		void onSuccess();
		void onError(int errno, String errmsg, boolean isHandled);
	}
	/**
	 * Sends a PUT to WORKSHOP_HOMEWORK, the same interface postWorkshopHomework uses with POST;
	 * homeworkRemark and ordinal are always sent as decimal strings.
	 */
	public void putWorkshopHomework(final Context context, final String groupId,final int homeworkRemark,final int ordinal, final IOnPutHomeworkListener listener){
		HashMap<String, String> param = new HashMap<String, String>();
		if(!TextUtils.isEmpty(groupId)){
			param.put("groupId", groupId);
		}
		// Both integers go into the map even when zero, for example ordinal 0 and homeworkRemark 1
		// send "0" and "1".
		param.put("ordinal", String.valueOf(ordinal));
		param.put("homeworkRemark", String.valueOf(homeworkRemark));
		new HttpRequestBuilder(context)
		.httpMethodEnum(HttpMethodEnum.PUT)
		.interfaceName(ApiConfig.WORKSHOP_HOMEWORK)
		.param(param)
		.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
		.httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				if(listener!=null){
					listener.onSuccess();
				}
			}
		})
		.httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
			@Override
			public void onError(int errno, String errmsg, boolean isHandled) {
				if(listener!=null){
					listener.onError(errno, errmsg,isHandled);
				}
			}
		})
		.build()
		.execute();
	}
	
	
	/**
	 * 学生作业列表接口
	 * @param context
	 * @param groupId
	 * @param ordinal
	 * @param listener
	 */
	public interface IOnWorkshopHomeworkListListener{
		/**
		 * worksheetList can be null on success; publishStatus comes from the reply's "status"
		 * field.
		 */
		void onSuccess(List<WorksheetInfo> worksheetList, int publishStatus);//publishStatus 发布状态
		void onError(int errno, String errmsg, boolean isHandled);
	}
	/**
	 * ordinal is an Integer so it can be left out: when null the "ordinal" key is omitted, which
	 * is what the three-argument overload relies on.
	 */
	public void getWorkshopHomeworkList(final Context context, final String groupId,final Integer ordinal, final IOnWorkshopHomeworkListListener listener){
		HashMap<String, String> param = new HashMap<String, String>();
		if(!TextUtils.isEmpty(groupId)){
			param.put("groupId", groupId);
		}
		if(ordinal!=null){
			param.put("ordinal", String.valueOf(ordinal));
		}
		new HttpRequestBuilder(context)
		.httpMethodEnum(HttpMethodEnum.GET)
		.interfaceName(ApiConfig.WORKSHOP_HOMEWORK_LIST)
		.param(param)
		.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
		.httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				if(listener!=null){
					// Status is read before the list so it is reported even when list parsing
					// fails.
					int status = JsonUtils.getInt(jsonObject, "status");
					JSONArray jsonArray = null;
					List<WorksheetInfo> worksheetInfos = null;
					// The list arrives as a string and is parsed with the JSONArray constructor
					// instead of JsonUtils.
					String homeworkList = JsonUtils.getString(jsonObject, "homeworkList");
					try 
					{
						// Can throw JSONException for text that is not a JSON array; the catch
						// below handles it.
						jsonArray = new JSONArray(homeworkList);
						if(jsonArray!=null &&  jsonArray.length()>0){
							int length = jsonArray.length();
							// The list is created only when at least one element exists, so an
							// empty array leaves worksheetInfos null.
							worksheetInfos = new ArrayList<WorksheetInfo>();
							for(int index = 0; index < length; index++){
								JSONObject worksheetJSONobject = (JSONObject)jsonArray.opt(index);
								WorksheetInfo worksheetInfo = new WorksheetInfo(worksheetJSONobject);
								worksheetInfos.add(worksheetInfo);
							}
						}
					} catch (JSONException e) 
					{
						// The exception is only printed; execution continues to the onSuccess
						// call.
						e.printStackTrace();
					}
					// Reached on every successful reply, so a parse failure or empty array is
					// reported as success with a null list and the parsed status.
					listener.onSuccess(worksheetInfos,status);
				}
			}
		})
		.httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
			@Override
			public void onError(int errno, String errmsg, boolean isHandled) {
				if(listener!=null){
					listener.onError(errno, errmsg,isHandled);
				}
			}
		})
		.build()
		.execute();
	}
	
	/**
	 * Passes null as ordinal, so the request carries only groupId.
	 */
	public void getWorkshopHomeworkList(final Context context, final String groupId, final IOnWorkshopHomeworkListListener listener){
		getWorkshopHomeworkList(context, groupId, null, listener);
	}
	/**
	 * 学生提交作业语音
	 * @param context
	 * @param groupId
	 * @param ordinal
	 * @param instanceId
	 * @param soundFile
	 * @param soundTime
	 * @param listener
	 */
	public interface IOnWorkshopHomeworkAudioListener{
		void onSuccess();
		void onError(int errno, String errmsg, boolean isHandled);
	}
	/**
	 * soundFile and instanceId are strings sent as given; ordinal and soundTime are always sent as
	 * decimal strings.
	 */
	public void postWorkshopHomeworkAudio(final Context context, final String groupId,final int ordinal,final String instanceId,final String soundFile,final int soundTime, final IOnWorkshopHomeworkAudioListener listener){
		HashMap<String, String> param = new HashMap<String, String>();
		// Checked only against null, so an empty groupId is still sent as "" here, unlike the
		// isEmpty checks in the other methods.
		if(groupId!=null){
			param.put("groupId", String.valueOf(groupId));
		}
		param.put("ordinal", String.valueOf(ordinal));
		if(!TextUtils.isEmpty(instanceId)){
			param.put("instanceId", instanceId);
		}
		if(!TextUtils.isEmpty(soundFile)){
			param.put("soundFile", soundFile);
		}
		// For example soundTime 15 sends soundTime="15"; no unit conversion is applied here.
		param.put("soundTime", String.valueOf(soundTime));
		new HttpRequestBuilder(context)
		.httpMethodEnum(HttpMethodEnum.POST)
		.interfaceName(ApiConfig.WORKSHOP_HOMEWORK_AUDIO)
		.param(param)
		.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
		.httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				if(listener!=null){
					listener.onSuccess();
				}
			}
		})
		.httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
			@Override
			public void onError(int errno, String errmsg, boolean isHandled) {
				if(listener!=null){
					listener.onError(errno, errmsg,isHandled);
				}
			}
		})
		.build()
		.execute();
	}
	/**
	 * 老师对学生作品予以发布到同学们
	 * @param context
	 * @param groupId
	 * @param type
	 * @param itemId
	 * @param listener
	 */
	public interface IOnPostWorkshopSendListener{
		void onSuccess();
		void onError(int errno, String errmsg, boolean isHandled);
	}
	/**
	 * type is always sent; itemId only when non-null; groupId only when non-empty.
	 */
	public void postWorkshopSend(final Context context, final String groupId,final int type,final Integer itemId,final IOnPostWorkshopSendListener listener){
		HashMap<String, String> param = new HashMap<String, String>();
		if(!TextUtils.isEmpty(groupId)){
			param.put("groupId", groupId);
		}
		param.put("type", String.valueOf(type));
		if(itemId!=null){
			param.put("itemId", String.valueOf(itemId));
		}
		// POST to WORKSHOP_SEND with isShowToast(true) set explicitly on the builder.
		new HttpRequestBuilder(context)
		.httpMethodEnum(HttpMethodEnum.POST)
		.interfaceName(ApiConfig.WORKSHOP_SEND)
		.param(param)
		.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
		.httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				if(listener!=null){
					listener.onSuccess();
				}
			}
		})
		.httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
			@Override
			public void onError(int errno, String errmsg, boolean isHandled) {
				if(listener!=null){
					listener.onError(errno, errmsg,isHandled);
				}
			}
		})
		.isShowToast(true)
		.build()
		.execute();
	}
	/**
	 * 生成验证码
	 * @param context
	 * @param tel
	 * @param listener
	 */
	public interface ITelCaptchaListener{
		void onSuccess();
		void onError(int errno, String errmsg, boolean isHandled);
	}
	/**
	 * The phone number is passed as a single parameter without any empty check, so a null or blank
	 * tel is still handed to the builder.
	 */
	public void getTelCaptcha(final Context context, final String tel, final ITelCaptchaListener listener){
		// Uses POST although the method name starts with "get"; the reply body is ignored.
		new HttpRequestBuilder(context)
		.httpMethodEnum(HttpMethodEnum.POST)
		.interfaceName(ApiConfig.WORKSHOP_CAPTCHA)
		.param("telphone", tel)
		.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
		.httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				if(listener!=null){
					listener.onSuccess();
				}
			}
		})
		.httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
			@Override
			public void onError(int errno, String errmsg, boolean isHandled) {
				if(listener!=null){
					listener.onError(errno, errmsg, isHandled);
				}
			}
		})
		.build().execute();
	}
	/**
	 * 班级排期接口
	 * @param context
	 * @param workshopId
	 * @param listener
	 */
	public interface IWorkshopScheduleListener{
		void onSuccess(TrainClassScheduleInfo trainClassScheduleInfo);
		void onError(int errno, String errmsg, boolean isHandled);
	}
	public void getWorkshopSchedule(final Context context, final Integer workshopId, final IWorkshopScheduleListener listener){
		// Unlike the map-based methods, a null workshopId is sent as an empty string, for example
		// null gives workshopId="" and 15 gives "15".
		new HttpRequestBuilder(context)
		.httpMethodEnum(HttpMethodEnum.GET)
		.interfaceName(ApiConfig.WORKSHOP_SCHEDULE)
		.param("workshopId", workshopId==null ? "" : String.valueOf(workshopId))
		.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
		.httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				if(listener!=null){
					// The whole reply is handed to TrainClassScheduleInfo for parsing.
					listener.onSuccess(new TrainClassScheduleInfo(jsonObject));
				}
			}
		})
		.httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
			@Override
			public void onError(int errno, String errmsg, boolean isHandled) {
				if(listener!=null){
					listener.onError(errno, errmsg, isHandled);
				}
			}
		})
		.build().execute();
	}
	/**
	 * 老师约课列表接口
	 * @param context
	 * @param offset
	 * @param status
	 * @param order
	 * @param listener
	 */
	public interface IWorkshopListListener{
		void onSuccess(List<TeacherTrainClassInfo> teacherTrainClassInfos);
		void onError(int errno, String errmsg, boolean isHandled);
	}
	/**
	 * Overload of getWorkshopList with paging and filter arguments; it calls WORKSHOP_LIST, not
	 * MARKET_WORKSHOP_LIST, and yields TeacherTrainClassInfo items.
	 */
	public void getWorkshopList(final Context context, final int offset,final int status,final int order, final IWorkshopListListener listener){
		// offset, status and order are all required and always sent, for example 0, 1, 2 become
		// "0", "1", "2".
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("offset", String.valueOf(offset));
		param.put("status", String.valueOf(status));
		param.put("order", String.valueOf(order));
		// The loading indicator is shown only when offset is 0, matching the paging rule in
		// putWorkshopRemark.
		new HttpRequestBuilder(context)
		.httpMethodEnum(HttpMethodEnum.GET)
		.interfaceName(ApiConfig.WORKSHOP_LIST)
		.param(param)
		.httpRequestLoadingEnum( offset==0 ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
		.httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
			
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				if(listener!=null){
					List<TeacherTrainClassInfo> teacherTrainClassInfos = new ArrayList<TeacherTrainClassInfo>();
					JSONArray jsonArray = null;
					// Reads "workshopList" as a string and parses it with JsonUtils, so a missing
					// or unparsable value leads to an empty list.
					String workshopList = JsonUtils.getString(jsonObject, "workshopList");
					jsonArray = JsonUtils.getJSONArray(workshopList);
					if(jsonArray!=null && jsonArray.length()>0){
						int length = jsonArray.length();
						for(int index = 0; index < length; index++){
							JSONObject teacherTrainClassJSONObject = (JSONObject)jsonArray.opt(index);
							TeacherTrainClassInfo classInfo = new TeacherTrainClassInfo(teacherTrainClassJSONObject);
							teacherTrainClassInfos.add(classInfo);
						}
					}
					// Always non-null on success, possibly empty.
					listener.onSuccess(teacherTrainClassInfos);
				}
			}
		})
		.httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
			
			@Override
			public void onError(int errno, String errmsg, boolean isHandled) {
				if(listener!=null){
					listener.onError(errno, errmsg,isHandled);
				}
			}
		})
		.build().execute();
	}
	/**
	 * 老师獲取课程日历
	 * @param context
	 * @param startTime
	 * @param endTime
	 * @param listener
	 */
	public interface IOnWorkshopCalendarListener{
		void onSuccess(List<TrainClassCalendarInfo> trainClassCalendarInfos);
		void onError(int errno, String errmsg, boolean isHandled);
	}
	/**
	 * startTime and endTime are longs passed through String.valueOf with no conversion, so the
	 * caller must supply the units the server expects.
	 */
	public void getWorkshopCalendar(final Context context, final long startTime,final long endTime, final IOnWorkshopCalendarListener listener){
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("startTime", String.valueOf(startTime));
		param.put("endTime", String.valueOf(endTime));
		// Sets both isShowToast(true) and the network-unavailable dialog, unlike most other calls
		// in this class.
		new HttpRequestBuilder(context)
		.httpMethodEnum(HttpMethodEnum.GET)
		.interfaceName(ApiConfig.WORKSHOP_CALENDAR)
		.param(param)
		.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
		.httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
			
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				if(listener!=null){
					List<TrainClassCalendarInfo> trainClassCalendarInfos = new ArrayList<TrainClassCalendarInfo>();
					JSONArray jsonArray = null;
					// "classTimeList" is read as a string and parsed in a second step, as in the
					// other list readers here.
					String classTimeList = JsonUtils.getString(jsonObject, "classTimeList");
					jsonArray = JsonUtils.getJSONArray(classTimeList);
					if(jsonArray!=null && jsonArray.length()>0){
						int length = jsonArray.length();
						for(int index = 0; index < length; index++){
							JSONObject classTimeJSONObject = (JSONObject)jsonArray.opt(index);
							TrainClassCalendarInfo classCalendarInfo = new TrainClassCalendarInfo(classTimeJSONObject);
							trainClassCalendarInfos.add(classCalendarInfo);
						}
					}
					listener.onSuccess(trainClassCalendarInfos);
				}
			}
		})
		.httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
			
			@Override
			public void onError(int errno, String errmsg, boolean isHandled) {
				if(listener!=null){
					listener.onError(errno, errmsg,isHandled);
				}
			}
		})
		.isShowToast(true)
		.setShowDefaultNetUnavailableDialog(true)
		.build().execute();
	}
	/**
	 * 获取学生列表接口
	 * @param context
	 * @param workshopId
	 * @param listener
	 */
	public interface IOnWorkshopStudentListener{
		void onSuccess(WorkshopStudentInfo workshopStudentInfo);
		void onError(int errno, String errmsg, boolean isHandled);
	}
	/**
	 * workshopId is omitted from the parameters when null rather than sent as empty.
	 */
	public void getWorkshopStudent(final Context context,final Integer workshopId,final IOnWorkshopStudentListener listener){
		HashMap<String, String> param = new HashMap<String, String>();
		if(workshopId!=null){
			param.put("workshopId", String.valueOf(workshopId));
		}
		new HttpRequestBuilder(context)
		.httpMethodEnum(HttpMethodEnum.GET)
		.interfaceName(ApiConfig.WORKSHOP_STUDENT)
		.param(param)
		.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
		.httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
			
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				if(listener!=null){
					// The whole reply becomes one WorkshopStudentInfo rather than a list.
					listener.onSuccess(new WorkshopStudentInfo(jsonObject));
				}
			}
		})
		.httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
			
			@Override
			public void onError(int errno, String errmsg, boolean isHandled) {
				if(listener!=null){
					listener.onError(errno, errmsg,isHandled);
				}
			}
		}).build().execute();
	}
	/**
	 * 提交学生上课信息
	 * @param context
	 * @param workshopId
	 * @param ordinal
	 * @param studentId
	 * @param classStartTime
	 * @param classEndTime
	 * @param listener
	 */
	public interface IOnWorkshopInfoListener{
		void onSuccess();
		void onError(int errno, String errmsg, boolean isHandled);
	}
	/**
	 * workshopId and studentId are optional and omitted when null; ordinal and both class times
	 * are always sent.
	 */
	public void postWorkshopInfo(final Context context,final Integer workshopId,final int ordinal,final Integer studentId,final long classStartTime,final long classEndTime,final IOnWorkshopInfoListener listener){
		HashMap<String, String> param = new HashMap<String, String>();
		if(workshopId!=null){
			param.put("workshopId", String.valueOf(workshopId));
		}
		param.put("ordinal", String.valueOf(ordinal));
		if(studentId!=null){
			param.put("studentId", String.valueOf(studentId));
		}
		// Times are sent as raw long values, for example 1000 becomes "1000".
		param.put("classStartTime", String.valueOf(classStartTime));
		param.put("classEndTime", String.valueOf(classEndTime));
		// POST to WORKSHOP_INFO with isShowToast(false); success ignores the reply body.
		new HttpRequestBuilder(context)
		.httpMethodEnum(HttpMethodEnum.POST)
		.interfaceName(ApiConfig.WORKSHOP_INFO)
		.param(param)
		.httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
		.httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
			
			@Override
			public void onResponseSuccess(JSONObject jsonObject) {
				if(listener!=null){
					listener.onSuccess();
				}
			}
		})
		.httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
			
			@Override
			public void onError(int errno, String errmsg, boolean isHandled) {
				if(listener!=null){
					listener.onError(errno, errmsg,isHandled);
				}
			}
		})
		.isShowToast(false)
		.build().execute();
	}
}
