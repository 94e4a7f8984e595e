/*
 * Wraps the comment interface for feed posts: ApiConfig.COMMENT_API is called with GET to page
 * through a post's comments, POST to add a comment, and DELETE to remove comments by id. Each
 * method builds a parameter map, sends the request through HttpRequestBuilder and reports back
 * through one of the listener interfaces declared at the bottom. Every listener argument is
 * optional and is skipped when null. The Context given to the constructor is reused for every
 * request and for the warning dialog that submitComment can show.
 */
package com.wu.main.model.data.circle;

import android.content.Context;
import android.text.TextUtils;

import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.circle.BaseCommentInfo;
import com.wu.main.model.info.circle.DetailCommentInfo;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.http.HttpError;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 朋友圈评论数据
 */
public class CommentData {

    /**
     * Used to build every request and the WarningDialog in submitComment.
     */
    private Context mContext;

    public CommentData(Context context) {
        mContext = context;
    }

    /**
     * 加载评论列表
     *
     * @param feedId      动态的id
     * @param offsetTime  当前列表最后的一个评论的时间
     * @param showDialog  是否显示加载对话框
     * @param listener    获取到评论列表时的回调接口
     */
    public void loadCommentList(final String feedId, final long offsetTime, boolean showDialog, final ICommentListListener listener) {
        // offsetTime is sent on every call, even when zero, as the cursor of the last comment the
        // caller already holds.
        HashMap<String, String> param = new HashMap<>();
        param.put("feedId", feedId);
        param.put("offsetTime", String.valueOf(offsetTime));
        new HttpRequestBuilder(mContext).httpMethodEnum(HttpMethodEnum.GET).interfaceName(ApiConfig.COMMENT_API).param(param)
                .httpRequestLoadingEnum(showDialog ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject response) {
                        // Parsing happens inside the null check, so without a listener the
                        // response is never parsed.
                        if (listener != null) {
                            listener.onSuccess(resolveCommentData(response));
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            // Only the server message reaches the listener; retCode and errorWasHanded are
            // dropped.
            @Override
            public void onError(int retCode, String retCodeMsg, boolean errorWasHanded) {
                if (listener != null) {
                    listener.onFailed(retCodeMsg);
                }
            }
        }).filterErrorCode(HttpError.HTTP_REQUEST_CONTENT_DELETED_OR_SHIELD, HttpError.HTTP_REQUEST_CONTENT_SHIELD).build().execute();
    }

    /**
     * Turns the response's commentList array into DetailCommentInfo objects in server order; a
     * missing array gives an empty list, so the result is never null.
     */
    private ArrayList<DetailCommentInfo> resolveCommentData(JSONObject response) {
        JSONArray jsonArray = response.optJSONArray("commentList");
        ArrayList<DetailCommentInfo> resultList = new ArrayList<>();
        for (int i = 0, length = jsonArray == null ? 0 : jsonArray.length(); i < length; i++) {
            // optJSONObject yields null for an entry that is not an object, and that null goes
            // straight into the constructor.
            resultList.add(new DetailCommentInfo(jsonArray.optJSONObject(i)));
        }
        return resultList;
    }

    /**
     * 提交评论
     */
    public void submitComment(String feedId, String commentId, String message, final ISubmitCommentListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.put("feedId", feedId);
        // commentId is optional: when null or empty it is left out, and only feedId and message
        // are sent.
        if (!TextUtils.isEmpty(commentId))
            param.put("commentId", commentId);
        param.put("message", message);
        new HttpRequestBuilder(mContext).httpMethodEnum(HttpMethodEnum.POST).interfaceName(ApiConfig.COMMENT_API).param(param)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                if (listener != null) {
                    listener.onSuccess(new BaseCommentInfo(response.optJSONObject("comment")));
                }
                // The event fires even when listener is null, so other subscribers hear about
                // every successful comment.
                EventProxy.notifyEvent(IEventConstant.EVENT_COMMENT_SUCCESS);
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int retCode, String retCodeMsg, boolean errorWasHanded) {
                // A blocked result is shown in a single-button WarningDialog with the server
                // message, and the listener gets no onFailed call in that case; every other code
                // goes to onFailed.
                if (retCode == HttpError.HTTP_REQUEST_BLOCKED) {
                    new WarningDialog.Builder(mContext).setButtonEnum(WarningDialog.warningButtonEnum.single).setPositiveText(R.string.sure).setContent(retCodeMsg).build().show();
                } else {
                    if (listener != null) {
                        listener.onFailed(retCodeMsg);
                    }
                }
            }
        }).filterErrorCode(HttpError.HTTP_REQUEST_BLOCKED).build().execute();
    }

    /**
     * 删除一条或多条评论
     */
    public void deleteComment(final IDeleteCommentListener listener, String... commentIds) {
        // All ids are packed into one JSON array string under commentId; for example "7" and "9"
        // become ["7","9"], and a call with no ids still sends [].
        JSONArray jsonArray = new JSONArray();
        for (String commentId : commentIds) {
            jsonArray.put(commentId);
        }
        HashMap<String, String> param = new HashMap<>();
        param.put("commentId", jsonArray.toString());
        new HttpRequestBuilder(mContext).httpMethodEnum(HttpMethodEnum.DELETE).interfaceName(ApiConfig.COMMENT_API).param(param)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                if (listener != null) {
                    // The listener learns only success or failure; the server code and message are
                    // not passed on.
                    listener.onResult(true);
                }
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int retCode, String retCodeMsg, boolean errorWasHanded) {
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        }).build().execute();
    }

    public interface IDeleteCommentListener {
        void onResult(boolean isSuccess);
    }

    public interface ISubmitCommentListener {
        void onSuccess(BaseCommentInfo commentInfo);

        void onFailed(String msg);
    }

    public interface ICommentListListener {
        void onSuccess(ArrayList<DetailCommentInfo> commentList);

        void onFailed(String msg);
    }
}
