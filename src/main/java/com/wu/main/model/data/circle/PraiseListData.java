/*
 * Sends likes and loads the like list of a feed post, both through ApiConfig.PRAISE_LIST. praise
 * POSTs one like and answers through a per-call IPraiseListener, while getPraiseList GETs a page
 * of likes and answers through the IPraiseList stored by setPraiseList, which must be set before
 * the call. getPraiseList uses offsetTime both to page and to choose the callback: zero or below
 * means the first page, anything above means a further page.
 */
package com.wu.main.model.data.circle;

import android.content.Context;

import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.circle.PraiseListInfo;
import com.wu.main.tools.haochang.http.HttpError;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
* 点赞集合
* */
public class PraiseListData {

    private Context context;

    /**
     * Shared by every getPraiseList call; when null, responses are dropped without parsing.
     */
    private IPraiseList praiseList;

    public interface IPraiseListener {
        void onSuccess();

        void onFailed();
    }

    public interface IPraiseList {
        void onPraiseList(boolean isSuccess, List<PraiseListInfo> list);

        void onMorePraiseList(boolean isSuccess, List<PraiseListInfo> list);
    }

    public PraiseListData(Context context) {
        this.context = context;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public PraiseListData setPraiseList(IPraiseList praiseList) {
        this.praiseList = praiseList;
        return this;
    }

    /**
     * 点赞
     *
     * @param itemId    被点赞对象的id
     * @param praiseType 点赞类型
     * @param listener  点赞回调
     */
    public void praise(String itemId, int praiseType, final IPraiseListener listener) {
        HashMap<String, String> param = new HashMap<>();
        param.put("itemId", itemId);
        param.put("praiseType", String.valueOf(praiseType));

        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.POST).interfaceName(ApiConfig.PRAISE_LIST).param(param)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT).httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
            @Override
            public void onResponseSuccess(JSONObject response) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int retCode, String retCodeMsg, boolean errorWasHanded) {
                // A blocked code shows the server message in a single-button WarningDialog, and
                // onFailed is still called afterwards, so the listener hears about every failure.
                if (retCode == HttpError.HTTP_REQUEST_BLOCKED) {
                    new WarningDialog.Builder(context).setButtonEnum(WarningDialog.warningButtonEnum.single)
                            .setPositiveText(R.string.sure).setContent(retCodeMsg).build().show();
                }
                if (listener != null) {
                    listener.onFailed();
                }
            }
        }).filterErrorCode(HttpError.HTTP_REQUEST_BLOCKED).build().execute();
    }

    /**
     * 查询点赞记录
     */
    public void getPraiseList(String feedId, final long offsetTime) {
        HashMap<String, String> map = new HashMap<>();
        map.put("feedId", feedId);
        // Only a positive offsetTime is sent: 0 requests the first page with no offsetTime
        // parameter and a loading dialog, while a value such as 1500000000000 requests a further
        // page without the dialog.
        if (offsetTime > 0L) {
            map.put("offsetTime", String.valueOf(offsetTime));
        }
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.GET).interfaceName(ApiConfig.PRAISE_LIST).param(map)
                .httpRequestLoadingEnum(offsetTime > 0L ? HttpRequestLoadingEnum.HTTP_LOADING_NONE : HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject response) {
                        if (praiseList != null) {
                            JSONArray praise = JsonUtils.getJSONArray(response, "praiseList");
                            List<PraiseListInfo> listInfo = new ArrayList<>();
                            if (praise != null && praise.length() > 0) {
                                for (int i = 0; i < praise.length(); i++) {
                                    // Each entry is cast to JSONObject, so an entry of another
                                    // type throws ClassCastException; a missing or empty
                                    // praiseList gives an empty list.
                                    listInfo.add(new PraiseListInfo((JSONObject) praise.opt(i)));
                                }
                            }
                            // The same offsetTime test routes the result: first pages go to
                            // onPraiseList, later pages to onMorePraiseList.
                            if (offsetTime > 0L) {
                                praiseList.onMorePraiseList(true, listInfo);
                            } else {
                                praiseList.onPraiseList(true, listInfo);
                            }
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int retCode, String retCodeMsg, boolean errorWasHanded) {
                if (praiseList != null) {
                    if (offsetTime > 0L) {
                        // Failures pass null rather than an empty list, so callbacks must check
                        // isSuccess before using the list.
                        praiseList.onMorePraiseList(false, null);
                    } else {
                        praiseList.onPraiseList(false, null);
                    }
                }
            }
        }).build().execute();
    }
}
