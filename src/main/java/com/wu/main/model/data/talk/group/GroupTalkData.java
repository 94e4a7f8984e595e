/*
 * Wraps the group chat server calls: each public request method builds a request through
 * HttpRequestBuilder with the Context given to the constructor, then reports back through one of
 * three nested callback interfaces. On success the listener gets true plus the raw response JSON,
 * and the group list and group detail calls also pass a parsed model (an IMGroupInfo list from the
 * workshopList array, or a GroupDetail). On failure every other argument is null. Every callback
 * is null-checked, so a caller may pass null to fire a request without listening. The only state
 * is the context, so the methods can be called in any order.
 */
package com.wu.main.model.data.talk.group;

import android.content.Context;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.talk.group.GroupDetail;
import com.wu.main.model.info.talk.group.IMGroupInfo;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestFailedListener;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder.IHttpRequestSucessListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : 聊天模块对应的数据提供者
 * </pre>
 */
public class GroupTalkData {

    /**
     * Handed to every HttpRequestBuilder this class creates; set once in the constructor.
     */
    private Context context;

    public GroupTalkData(Context context) {
        this.context = context;
    }

    //----------------interface--------------------

    public interface IGroupList {
        /**
         * When isSuccess is false, both ret and responseJson are null.
         */
        void onResult(boolean isSuccess, List<IMGroupInfo> ret, JSONObject responseJson);
    }

    public interface IGroupChatDetail {
        void onResult(boolean isSuccess, GroupDetail groupDetail, JSONObject responseJson);
    }

    /**
     * Shared by the plan detail and class reminder calls, which return only the raw JSON with no
     * parsed model; on failure responseJson is null.
     */
    public interface ICoursePlan {
        void onResult(boolean isSuccess, JSONObject responseJson);
    }

    //----------------interface--------------------

    public List<IMGroupInfo> parseWorkshopList(JSONObject jsonObject) {
        // If workshopList is absent the size falls back to 0 and an empty list, not null, is
        // returned; for example an object with two elements in workshopList gives two IMGroupInfo
        // entries in array order.
        JSONArray arrays = JsonUtils.getJSONArray(jsonObject, "workshopList");
        int size = arrays == null ? 0 : arrays.length();
        List<IMGroupInfo> ret = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // optJSONObject yields null for an element that is not a JSON object, and that null is
            // passed to IMGroupInfo as is.
            ret.add(new IMGroupInfo(arrays.optJSONObject(i)));
        }
        return ret;
    }

    /**
     * 从服务器拿到已经加入的聊天室列表
     */
    public void getJoinedGroupList(final IGroupList groupList) {
        // GET with no parameters and HTTP_LOADING_NONE, unlike the other calls here, which use
        // HTTP_LOADING_DEFAULT; the response goes through parseWorkshopList before the listener
        // sees it.
        new HttpRequestBuilder(this.context).httpMethodEnum(HttpMethodEnum.GET).interfaceName(ApiConfig.IM_GROUP_LIST).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE).httpRequestSucessListener(new IHttpRequestSucessListener() {

            @Override
            public void onResponseSuccess(JSONObject responseJson) {
                if (groupList != null) {
                    groupList.onResult(true, parseWorkshopList(responseJson), responseJson);
                }
            }
        }).httpRequestFailedListener(new IHttpRequestFailedListener() {

            @Override
            public void onError(int handlingType, String handlingInfo, boolean isSelfDeal) {
                if (groupList != null) {
                    // The error type and message from the builder are dropped, so listeners only
                    // learn that the call failed.
                    groupList.onResult(false, null, null);
                }
            }
        }).build().execute();
    }

    /**
     * 从服务器拿到指定groupId对应的详情
     */
    public void getGroupDetail(String groupId, final IGroupChatDetail groupChatDetail) {
        // The groupId is sent as given, and the whole response object, not a nested field, is
        // handed to GroupDetail.
        new HttpRequestBuilder(this.context).httpMethodEnum(HttpMethodEnum.GET).interfaceName(ApiConfig.IM_GROUP_DETAIL).param("groupId", groupId).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).httpRequestSucessListener(new IHttpRequestSucessListener() {

            @Override
            public void onResponseSuccess(JSONObject responseJson) {
                if (groupChatDetail != null) {
                    groupChatDetail.onResult(true, new GroupDetail(responseJson), responseJson);
                }
            }
        }).httpRequestFailedListener(new IHttpRequestFailedListener() {

            @Override
            public void onError(int handlingType, String handlingInfo, boolean isSelfDeal) {
                if (groupChatDetail != null) {
                    groupChatDetail.onResult(false, null, null);
                }
            }
        }).build().execute();
    }

    public void getPlanDetail(final ICoursePlan course, int userId) {
        // The int userId is sent as its decimal string, since builder params are strings.
        new HttpRequestBuilder(this.context).httpMethodEnum(HttpMethodEnum.GET).interfaceName(ApiConfig.HOME_PLAN_DETAIL).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).param("userId", String.valueOf(userId)).httpRequestSucessListener(new IHttpRequestSucessListener() {

            @Override
            public void onResponseSuccess(JSONObject responseJson) {
                if (course != null) {
                    course.onResult(true, responseJson);
                }
            }
        }).httpRequestFailedListener(new IHttpRequestFailedListener() {

            @Override
            public void onError(int handlingType, String handlingInfo, boolean isSelfDeal) {
                if (course != null) {
                    course.onResult(false, null);
                }
            }
        }).build().execute();
    }

    /**
     * 提醒上课
     */
    public void remindToStartClass(final ICoursePlan course, String groupId, int ordinal) {
        // POST to the workshop start endpoint with groupId and ordinal, the ordinal converted to a
        // string, e.g. 3 is sent as "3"; the result uses the same ICoursePlan callback shape as
        // the plan detail call.
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.POST).interfaceName(ApiConfig.WORKSHOP_START).httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).param("groupId", groupId).param("ordinal", String.valueOf(ordinal)).httpRequestSucessListener(new IHttpRequestSucessListener() {

            @Override
            public void onResponseSuccess(JSONObject responseJson) {
                if (course != null) {
                    course.onResult(true, responseJson);
                }
            }
        }).httpRequestFailedListener(new IHttpRequestFailedListener() {

            @Override
            public void onError(int handlingType, String handlingInfo, boolean isSelfDeal) {
                if (course != null) {
                    course.onResult(false, null);
                }
            }
        }).build().execute();
    }
}
