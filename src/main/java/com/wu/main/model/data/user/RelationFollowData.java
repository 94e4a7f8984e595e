/*
 * Follows or unfollows one or more users through the FOLLOW interface and reports the follow value
 * that comes back. The current RelationEnum chooses the HTTP method: POST for Stranger, Follower
 * and BLACK_ME, DELETE for Following and Friend. On success that value is stored in the shared
 * BaseUserInfo and passed to the IRelationFollow given to setRelationFollow. The listener field is
 * read when the reply arrives, so it must be set before then to be told.
 */
package com.wu.main.model.data.user;

import android.content.Context;

import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.circle.RelationEnum;
import com.wu.main.tools.haochang.http.HttpError;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelationFollowData {
    private Context context;
    public interface IRelationFollow{
        void onResult(boolean success, int follow);
    }

    /**
     * Returns this so it can be chained right after the constructor.
     */
    public RelationFollowData setRelationFollow(IRelationFollow relationFollow) {
        this.relationFollow = relationFollow;
        return this;
    }

    private IRelationFollow relationFollow;

    public RelationFollowData(Context context) {
        this.context = context;
    }

    /**
     * follow is the current relation, and it decides whether the request adds or removes the
     * follow.
     */
    public void relationAction(RelationEnum follow, String ...uid){
        // Null or zero ids send nothing and trigger no callback.
        if(uid == null || uid.length < 1){
            return;
        }
        // Any enum value not listed below leaves method null, and the null check then returns
        // without a request or callback.
        HttpMethodEnum method = null;
        switch (follow){
            case Stranger:
            case Follower:
            case BLACK_ME:
                method = HttpMethodEnum.POST;
                break;
            case Following:
            case Friend:
                method = HttpMethodEnum.DELETE;
                break;
        }
        if(method == null){
            return;
        }
        // All ids go in one userId parameter as JSON array text; for example, ids 1 and 2 become
        // ["1","2"].
        JSONArray jsonArray = new JSONArray();
        for(String id: uid){
            jsonArray.put(id);
        }

        new HttpRequestBuilder(context)
                .httpMethodEnum(method)
                .interfaceName(ApiConfig.FOLLOW)
                .setCancelableLoading(false)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param("userId",jsonArray.toString())
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        // optInt yields 0 when the follow field is absent, and that 0 is still
                        // stored and reported as success.
                        int follow = jsonObject.optInt("follow");
                        BaseUserInfo.getUserInfo().setFollow(follow);
                        if(relationFollow != null){
                            relationFollow.onResult(true,follow);
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        // Only HTTP_REQUEST_BLOCKED shows a single-button dialog with the server
                        // message; the listener is not told of any failure.
                        if(errno == HttpError.HTTP_REQUEST_BLOCKED){
                            new WarningDialog.Builder(context).setButtonEnum(WarningDialog.warningButtonEnum.single)
                                    .setPositiveText(R.string.sure)
                                    .setContent(errMsg)
                                    .build().show();
                        }
                    }
                })
                .filterErrorCode(HttpError.HTTP_REQUEST_BLOCKED)
                .build().execute();
    }
}
