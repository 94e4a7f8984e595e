/*
 * Wraps the question-and-answer, payment, point and read-label endpoints as one-call request
 * methods. Each public method fills a string-to-string parameter map and configures an
 * HttpRequestBuilder with an HTTP method, an ApiConfig endpoint, a loading mode and two anonymous
 * callbacks, then builds and executes it. The only shared state is the Context given to the
 * constructor, which every builder receives. Results come back through the listener interface
 * declared just above each method: success handlers turn the JSON response into info objects or
 * plain ints, and failure handlers pass on the error number and, mostly, the message. Every
 * non-empty handler first checks its listener for null, so a null listener still sends the request
 * but discards the outcome.
 */
package com.wu.main.model.data.ask;

import android.content.Context;
import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.app.pay.PayType;
import com.wu.main.model.info.ask.AskDetailInfo;
import com.wu.main.model.info.ask.GuideDetailInfo;
import com.wu.main.model.info.ask.PointInfo;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.model.info.ask.QAUnSelectedInfo;
import com.wu.main.model.info.ask.QuestionInfo;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.http.HttpError;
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
 * Holds no per-request state beyond the context, so one instance can issue several requests; each
 * call creates and executes its own builder and returns at once, with the outcome arriving only
 * through the listener.
 */
public class QAData {
    /**
     * Pairs each question kind with an integer code; getType turns a code back into a constant,
     * and the type field turns a constant into its code.
     */
    public enum QuestionType {
        /**
         * 指导
         */
        GUIDANCE(0),
        /**
         * 点评
         */
        COMMENT(1),
        /**
         * 新手辅导
         */
        NEW_GUIDANCE(2);
        /**
         * Numeric code of the constant: 0, 1 and 2 in declaration order, matching the cases in
         * getType, so getType(c.type) returns c for each of the three constants.
         */
        public int type;
        private QuestionType(int type){
            this.type = type;
        }
        /**
         * Any code outside 0 to 2 falls through the switch to the final return. For example,
         * getType(7) and getType(-1) both yield NEW_GUIDANCE, the same as getType(2), so the
         * result cannot show whether the code was known.
         */
        public static QuestionType getType(int code){
            switch (code){
                case 0:
                    return QuestionType.GUIDANCE;
                case 1:
                    return QuestionType.COMMENT;
                case 2:
                    return QuestionType.NEW_GUIDANCE;
            }
            return QuestionType.NEW_GUIDANCE;
        }
    }

    /**
     * Set once in the constructor and never changed; passed to every HttpRequestBuilder created
     * below.
     */
    private Context context;

    public QAData(Context context){
        this.context = context;
    }

    /**
     * Callback for questionStudy. onSuccess receives the two counts read from the response, and
     * onError receives the failure data unchanged.
     */
    public interface IOnQuestionStudyListener{
        void onError(int errno, String error, boolean isHandle);
        void onSuccess(int songCommment, int singGuide);
    }
    /***
     * Description: 获取可以提问的作品数量
     */
    public void questionStudy(final QAData.IOnQuestionStudyListener listener){
        // GET with no parameters. It uses HTTP_LOADING_NONE, while most methods here use
        // HTTP_LOADING_DEFAULT.
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.QUESTION_STUDY)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(listener != null){
                            // Both counts are read by key from the top-level response object and
                            // passed in the order onSuccess declares them: songComment first,
                            // singGuide second.
                            int songCommment = JsonUtils.getInt(result, "songComment");
                            int singGuide = JsonUtils.getInt(result, "singGuide");
                            listener.onSuccess(songCommment, singGuide);
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String error, boolean isHandle) {
                        if(listener != null){
                            listener.onError(errno, error, isHandle);
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Callback for questionOpen. When the listener is set, onFinish follows the other callback:
     * true after onSuccess and false after onError, so cleanup that must run either way can sit in
     * onFinish alone.
     */
    public interface IOnQuestionOpenListener{
        void onSuccess(List<QuestionInfo> result);
        void onError(int errno, String error, boolean isHandle);

        void onFinish(boolean result);
    }

    /**
     * Description: 获取点评、指导、新手辅导的问题
     * @param listener
     */
    public void questionOpen(final long offsetTime, final IOnQuestionOpenListener listener){
        // offsetTime is sent as decimal text. Zero selects HTTP_LOADING_DEFAULT and any other
        // value selects HTTP_LOADING_NONE, so questionOpen(0, l) runs in the default mode while
        // questionOpen(1500, l) runs in none.
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.QUESTION_OPEN)
                .param("offsetTime", String.valueOf(offsetTime))
                .httpRequestLoadingEnum(offsetTime == 0 ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(listener != null){
                            // The list is built even when questionList is missing or empty. In
                            // that case the loop is skipped and onSuccess still runs, with an
                            // empty list.
                            List<QuestionInfo> list = new ArrayList<>();
                            JSONArray questionList = JsonUtils.getJSONArray(result, "questionList");
                            if (questionList != null && questionList.length() > 0) {
                                int length = questionList.length();
                                for(int index = 0; index < length; index++) {
                                    // Each entry is cast to JSONObject and wrapped in a
                                    // QuestionInfo, keeping the order of the server's array.
                                    JSONObject tempObj = (JSONObject) questionList.opt(index);
                                    QuestionInfo qaOpenInfo = new QuestionInfo(tempObj);
                                    list.add(qaOpenInfo);
                                }
                            }
                            // onSuccess runs before onFinish(true), so a listener that resets its
                            // state in onFinish has already received the data.
                            listener.onSuccess(list);
                            listener.onFinish(true);
                        }
                    }
                }).httpRequestFailedListener(new IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String error, boolean isHandle) {
                if(listener != null){
                    // The error is passed on unchanged, and onFinish(false) then closes the
                    // request for the listener.
                    listener.onError(errno, error, isHandle);
                    listener.onFinish(false);
                }
            }
        }).build().execute();
    }

    /**
     * guideCount comes from its own response field, separate from the array, so it can differ from
     * list.size().
     */
    public interface IOnGuideListListener{
        void onError(int errno, String error, boolean isHandle);
        void onSuccess(List<GuideDetailInfo> list, int guideCount);
        void onFinish(boolean result);
    }

    /**
     * GET with no parameters and the default loading mode. Guides are read from the array under
     * the key data, not questionList as in the other list methods.
     */
    public void getGuideList(final IOnGuideListListener listener){
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.QUESTION_GUIDELIST)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT )
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(listener != null){
                            // guideCount is read before the array is parsed; both values go out in
                            // one onSuccess call, followed by onFinish(true).
                            int guideCount = JsonUtils.getInt(result, "guideCount");
                            List<GuideDetailInfo> list = new ArrayList<>();
                            JSONArray questionList = JsonUtils.getJSONArray(result, "data");
                            if (questionList != null && questionList.length() > 0) {
                                int length = questionList.length();
                                for(int index = 0; index < length; index++) {
                                    JSONObject tempObj = (JSONObject) questionList.opt(index);
                                    GuideDetailInfo guideDetailInfo = new GuideDetailInfo(tempObj);
                                    list.add(guideDetailInfo);
                                }
                            }
                            listener.onSuccess(list, guideCount);
                            listener.onFinish(true);
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String error, boolean isHandle) {
                        if(listener != null){
                            listener.onError(errno, error, isHandle);
                            listener.onFinish(false);
                        }
                    }
                })
                .build()
                .execute();
    }



    /**
     * The failure callback carries only the error number; the message and the isHandle flag from
     * the request are dropped.
     */
    public interface QuestionPriceListener{
        void onSuccess(int price, int cost);
        void onFailed(int errno);
    }

    /**
     * @param listener 获取问题的价格
     */
    public void questionPrice(int goodsType, final QuestionPriceListener listener){
        // goodsType is sent as its decimal text. Unlike most methods here, price and cost are read
        // with JSONObject.optInt, which gives 0 when a key is missing or not numeric, so a
        // response without cost reports cost 0.
        HashMap<String, String> params = new HashMap<>();
        params.put("goodsType", String.valueOf(goodsType));
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.QUESTION_PRICE)
                .param(params)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener(){
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(listener!=null){
                            int price = result.optInt("price");
                            int cost = result.optInt("cost");
                            listener.onSuccess(price, cost);
                        }
                    }
                }).httpRequestFailedListener(new IHttpRequestFailedListener(){
            @Override
            public void onError(int errno, String error, boolean isHandle) {
                if(listener!=null){
                    listener.onFailed(errno);
                }
            }
        }).build().execute();
    }

    /**
     * Shared by submitQuestion, answers, guideQuestion and paymentResult. Each success delivers a
     * QAInfo built from one nested JSON object: questionInfo for the first three and itemInfo for
     * paymentResult.
     */
    public interface IResult{
        void onSuccess(QAInfo info);
        void onFailed(int errno, String errorMsg, boolean isHandle);
    }

    /***
     * Description: 提交提问
     */
    public void submitQuestion(String questionId, int questionType, int isOpen, String text, String soundFile, int soundTime, String waveFile, final IResult iResult){
        // Optional fields are added only when TextUtils.isEmpty is false, which means neither null
        // nor length 0; questionType and isOpen are always sent as decimal text.
        HashMap<String, String> params = new HashMap<>();
        if(!TextUtils.isEmpty(questionId)){
            params.put("questionId", questionId);
        }
        params.put("questionType", String.valueOf(questionType));
        params.put("isOpen", String.valueOf(isOpen));
        if(!TextUtils.isEmpty(text)){
            params.put("text", text);
        }
        if(!TextUtils.isEmpty(waveFile)){
            params.put("waveFile", waveFile);
        }
        // soundTime goes out only together with soundFile. With soundFile "" and soundTime 30,
        // neither key is sent; with soundFile set and soundTime 30, both are sent, the time as
        // "30".
        if(!TextUtils.isEmpty(soundFile)){
            params.put("soundFile",soundFile);
            params.put("soundTime",String.valueOf(soundTime));
        }
        // POST to QUESTIONS_API; requestQuestionList uses the same endpoint with GET, and
        // cancelQuestion uses it with DELETE.
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName(ApiConfig.QUESTIONS_API)
                .param(params)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .filterErrorCode(HttpError.HTTP_REQUEST_QUESTION_CLOSED)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(iResult!=null){
                            // The created question arrives under questionInfo and is wrapped in a
                            // QAInfo for the caller.
                            JSONObject questionInfo = JsonUtils.getJSONObject(result, "questionInfo");
                            iResult.onSuccess(new QAInfo(questionInfo));
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String error, boolean isHandle) {
                        if(iResult!=null){
                            iResult.onFailed(errno, error, isHandle);
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Callback for requestQuestionList. Errors lose the isHandle flag, and onFinish takes no
     * argument and follows both onSuccess and onError.
     */
    public interface IOnQuestionListener{
        void onError(int errno, String error);
        void onSuccess(int count, List<QAInfo> list);
        void onFinish();
    }

    /***
     * Description: 获取问题列表
     */
    public void requestQuestionList(final long offsetTime, String questionType, final IOnQuestionListener listener){
        // questionType arrives as a String and is sent as is, while submitQuestion takes an int
        // and converts it; offsetTime is converted to decimal text.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("offsetTime",String.valueOf(offsetTime));
        params.put("questionType",questionType);
        // Unlike questionOpen and requestQuestionUnselected, this list request uses the default
        // loading mode whatever offsetTime is.
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.QUESTIONS_API)
                .param(params)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(listener != null){
                            // count is a separate response field, so it can differ from the number
                            // of entries parsed below.
                            int count = JsonUtils.getInt(result, "count");
                            JSONArray questionList = JsonUtils.getJSONArray(result, "questionList");
                            List<QAInfo> list = new ArrayList<>();
                            if (questionList != null && questionList.length() > 0) {
                                int length = questionList.length();
                                for(int i = 0; i < length; i++) {
                                    // optJSONObject returns null for an entry that is not a JSON
                                    // object, and that null is passed to the QAInfo constructor as
                                    // is.
                                    JSONObject tempObj = questionList.optJSONObject(i);
                                    QAInfo qaInfo = new QAInfo(tempObj);
                                    list.add(qaInfo);
                                }
                            }
                            // onSuccess and then onFinish, so code in onFinish sees the list
                            // already delivered.
                            listener.onSuccess(count, list);
                            listener.onFinish();
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String error, boolean isHandle) {
                        if(listener != null){
                            listener.onError(errno, error);
                            listener.onFinish();
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Callback for requestQuestionUnselected; same shape as IOnQuestionListener but without a
     * count.
     */
    public interface IOnQuestionUnselectedListener{
        void onError(int errno, String error);
        void onSuccess(List<QAUnSelectedInfo> list);
        void onFinish();
    }

    /***
     * Description: 请求未被抢单的课程列表
     */
    public void requestQuestionUnselected(final long offsetTime, final IOnQuestionUnselectedListener listener){
        // Only offsetTime is sent. Zero selects HTTP_LOADING_DEFAULT and other values select
        // HTTP_LOADING_NONE, the same rule as questionOpen.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("offsetTime", String.valueOf(offsetTime));
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.QUESTION_UNSELECTED)
                .param(params)
                .httpRequestLoadingEnum(offsetTime == 0 ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(listener != null){
                            JSONArray questionList = JsonUtils.getJSONArray(result, "questionList");
                            List<QAUnSelectedInfo> list = new ArrayList<>();
                            if (questionList != null && questionList.length() > 0) {
                                int length = questionList.length();
                                for(int i = 0; i < length; i++) {
                                    JSONObject tempObj = questionList.optJSONObject(i);
                                    QAUnSelectedInfo qaUnSelectedInfo = new QAUnSelectedInfo(tempObj);
                                    list.add(qaUnSelectedInfo);
                                }
                            }
                            // The list may be empty when questionList is missing; onFinish follows
                            // in every case where the listener is set.
                            listener.onSuccess(list);
                            listener.onFinish();
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String error, boolean isHandle) {
                        if(listener != null){
                            listener.onError(errno, error);
                            listener.onFinish();
                        }
                    }
                })
                .build()
                .execute();
    }

    /***
     * Description: 提交回答
     */
    public void answers(String questionId, String text, String soundFile, String soundTime, JSONArray pointIds, final IResult iResult){
        // Every field is put into the map without an empty check, unlike submitQuestion. pointIds
        // must not be null, because its toString() is called to send the array as JSON text; for
        // example, two ids 3 and 7 go out as "[3,7]".
        HashMap<String, String> params = new HashMap<>();
        params.put("questionId", questionId);
        params.put("text", text);
        params.put("soundFile", soundFile);
        params.put("soundTime", soundTime);
        params.put("pointIds", pointIds.toString());
        // POST to ANSWERS_API. guideQuestion also posts to this endpoint, revertReply sends DELETE
        // to it and getQuestion sends PUT to it.
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName(ApiConfig.ANSWERS_API)
                .param(params)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(iResult!=null){
                            // The updated question is read from questionInfo and handed to the
                            // caller as a QAInfo.
                            JSONObject questionInfo = JsonUtils.getJSONObject(result, "questionInfo");
                            iResult.onSuccess(new QAInfo(questionInfo));
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String error, boolean isHandle) {
                        if(iResult != null){
                            iResult.onFailed(errno, error, isHandle);
                        }
                    }
                })
                .build()
                .execute();
    }

    /***
     * Description: 老师点评，回复学员问题
     */
    public void guideQuestion(String questionId, String text, String remarkTags, String diagnoseInfo, final IResult iResult){
        // remarkTags and diagnoseInfo are sent as the caller's strings, with no parsing or empty
        // check here; the response is handled like answers.
        HashMap<String, String> params = new HashMap<>();
        params.put("questionId", questionId);
        params.put("text", text);
        params.put("remarkTags", remarkTags);
        params.put("diagnoseInfo", diagnoseInfo);
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName(ApiConfig.ANSWERS_API)
                .param(params)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(iResult!=null){
                            // The event is raised inside the null check, so a call without a
                            // callback raises no event. notifyEvent is called before the caller's
                            // onSuccess.
                            EventProxy.notifyEvent(IEventConstant.EVENT_ANSWERS_QUESTION_SUCCESS);
                            JSONObject questionInfo = JsonUtils.getJSONObject(result, "questionInfo");
                            iResult.onSuccess(new QAInfo(questionInfo));
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String error, boolean isHandle) {
                        if(iResult != null){
                            iResult.onFailed(errno, error, isHandle);
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Callback for questionDetail; the failure path drops the isHandle flag.
     */
    public interface QuestionDetailListener{
        void failed(int errno, String error);
        void success(AskDetailInfo askDetailInfo);
    }
    /***
     * @param detailListener 已被回复的问题
     */
    public void questionDetail(String questionId, final QuestionDetailListener detailListener){
        HashMap<String, String> params = new HashMap<>();
        // GET to QUESTIONS_INFO with questionId as the only parameter.
        params.put("questionId", questionId);
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.QUESTIONS_INFO)
                .param(params)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(detailListener!=null){
                            // The whole response object, not a nested field, is passed to
                            // AskDetailInfo.
                            detailListener.success(new AskDetailInfo(result));
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String error, boolean isHandle) {
                        if(detailListener != null){
                            detailListener.failed(errno, error);
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * One method reports both outcomes: result is true with the canDelete value from the response,
     * or false with -1.
     */
    public interface RevertReplyListener{
        void onResult(boolean result, int canDelete);
    }

    /***
     * Description: 撤销回复
     */
    public void revertReply(String questionId, final RevertReplyListener listener){
        HashMap<String, String> params = new HashMap<>();
        // DELETE to ANSWERS_API with only questionId.
        params.put("questionId", questionId);
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .interfaceName(ApiConfig.ANSWERS_API)
                .param(params)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(listener != null){
                            int canDelete = JsonUtils.getInt(result, "canDelete");
                            listener.onResult(true, canDelete);
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String error, boolean isHandle) {
                        if(listener != null){
                            // -1 marks failure in canDelete; the error number and message are not
                            // passed on, so callers learn only that the request failed.
                            listener.onResult(false, -1);
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * onSuccess receives the raw response object; this class does not parse the order.
     */
    public interface CreateOrderListener {
        void onSuccess(JSONObject json);
        void onFailed(int errno, String errorMsg, boolean isHandle);
    }

    /***
     * Description: 创建支付订单
     */
    public void createOrder(String itemId, PayType payType, String vendor, int cost, final CreateOrderListener listener){
        // payType must not be null, because payType.getValue() is called and then turned to text
        // by concatenation with ""; cost is converted with String.valueOf, so 300 goes out as
        // "300".
        HashMap<String, String> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("payType", payType.getValue() + "");
        params.put("vendor", vendor);
        params.put("cost", String.valueOf(cost));
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName(ApiConfig.PAY_API)
                .param(params)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(listener != null){
                            listener.onSuccess(result);
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String error, boolean isHandle) {
                        if(listener != null){
                            listener.onFailed(errno, error, isHandle);
                        }
                    }
                })
                .filterErrorCode(2046)
                .isShowToast(true)
                .build()
                .execute();
    }

    /***
     * Description: 支付结果通知
     */
    public void paymentResult(String itemId, PayType payType, String transactionId, int paymentStatus, final IResult result){
        // transactionId is sent as given, and paymentStatus is turned to text by concatenation, so
        // 1 goes out as "1"; payType is converted the same way as in createOrder.
        HashMap<String, String> params = new HashMap<>();
        params.put("itemId", itemId);
        params.put("payType", payType.getValue() + "");
        params.put("transactionId", transactionId);
        params.put("paymentStatus", paymentStatus + "");
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.PUT)
                .interfaceName(ApiConfig.PAY_API)
                .param(params)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result1) {
                        if(result != null){
                            // The item is read from itemInfo. optJSONObject gives null if that key
                            // is missing or not an object, and the null goes to QAInfo as is.
                            result.onSuccess(new QAInfo(result1.optJSONObject("itemInfo")));
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    // The failure handler has no body, so a failed request reaches no IResult
                    // callback.
                    @Override
                    public void onError(int errno, String error, boolean isHandle) {

                    }
                })
                .build()
                .execute();
    }

    /**
     * Used by getQuestion and guideLeaveMsg. onSuccess hands back the questionId that the caller
     * sent, not a value read from the response.
     */
    public interface IGetQuestionListener{
        void onSuccess(String questionId);
        void onFailed(int errno, String tips);
    }

    /***
     * Description: 抢答对应的问题
     */
    public void getQuestion(String questionId, final IGetQuestionListener iResult){
        // PUT to ANSWERS_API with only questionId; the response body is not read.
        HashMap<String, String> params = new HashMap<>();
        params.put("questionId", questionId);
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.PUT)
                .interfaceName(ApiConfig.ANSWERS_API)
                .param(params)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(iResult!=null){
                            // questionId is captured from the method parameter. It is never
                            // reassigned, so the anonymous class can use it without a final
                            // modifier.
                            iResult.onSuccess(questionId);
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String error, boolean isHandle) {
                        if(iResult != null){
                            // Only the four listed codes reach the callback, each paired with its
                            // own fixed message in msg. Any other errno, for example 1000, leaves
                            // through the default branch's return, so onFailed is never called for
                            // it.
                            String msg = "";
                            switch (errno){
                                case 2039:// 问题已被回答
                                    msg = "问题已被回答";
                                    break;
                                case 2040:// 有问题未回复，暂不能抢答问题
                                    msg = "有问题未回复，暂不能抢答问题";
                                    break;
                                case 2041: //问题已关闭
                                    msg = "问题已关闭";
                                    break;
                                case 2038: // 没有老师资格
                                    msg = "没有老师资格";
                                    break;
                                default:
                                    return;
                            }
                            iResult.onFailed(errno, msg);
                        }
                    }
                })
                .filterErrorCode(2038, 2039, 2040, 2041)
                .build()
                .execute();
    }

    /***
     * Description: 留言
     */
    public void guideLeaveMsg(String questionId, String leaveMsg, boolean isOpen, final IGetQuestionListener listener){
        // text is left out only when leaveMsg is null. An empty string is still sent, unlike in
        // submitQuestion, which drops empty text. isOpen goes out as "1" for true and "0" for
        // false.
        HashMap<String, String> params = new HashMap<>();
        params.put("questionId", questionId);
        if(leaveMsg != null){
            params.put("text", leaveMsg);
        }
        params.put("isOpen", String.valueOf(isOpen ? 1 : 0));
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.PUT)
                .interfaceName(ApiConfig.QUESTION_LEAVE_MSG)
                .param(params)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .filterErrorCode(HttpError.HTTP_REQUEST_QUESTION_CLOSED)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(listener != null){
                            // As in getQuestion, success echoes the caller's questionId; the
                            // response is not read.
                            listener.onSuccess(questionId);
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String error, boolean isHandle) {
                        if(listener != null){
                            listener.onFailed(errno, error);
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Callback for questionMark; errors lose the isHandle flag.
     */
    public interface IOnQuestionMarkListener{
        void onSuccess(QAInfo qaInfo);
        void onError(int errno, String errorMsg);
    }

    /***
     * Description: 完成问题,评论总分
     */
    public void questionMark(String questionId, int score, String comment, final IOnQuestionMarkListener listener){
        // score is sent as decimal text and comment as given, with no empty check. The reply's
        // questionInfo becomes the QAInfo passed to onSuccess.
        HashMap<String,String> params = new HashMap<>();
        params.put("questionId", questionId);
        params.put("score", String.valueOf(score));
        params.put("comment", comment);
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName(ApiConfig.QUESTION_MARK)
                .param(params)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(listener != null){
                            JSONObject questionInfo = JsonUtils.getJSONObject(result, "questionInfo");
                            listener.onSuccess(new QAInfo(questionInfo));
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String error, boolean isHandle) {
                        if(listener != null){
                            listener.onError(errno, error);
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Callback for cancelQuestion; errors lose the isHandle flag.
     */
    public interface IOnQuestionCancelListener{
        void onSuccess(QAInfo qaInfo);
        void onError(int errno, String errorMsg);
    }

    /**
     * Sends DELETE to QUESTIONS_API, passing questionId to param directly instead of through a
     * map. listener is not declared final but is never reassigned, so the anonymous classes can
     * still capture it.
     */
    public void cancelQuestion(String questionId, IOnQuestionCancelListener listener){
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.DELETE)
                .interfaceName(ApiConfig.QUESTIONS_API)
                .param("questionId", questionId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(listener != null){
                            listener.onSuccess(new QAInfo(JsonUtils.getJSONObject(result, "questionInfo")));
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String error, boolean isHandle) {
                        if(listener != null){
                            listener.onError(errno, error);
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * Delivers the parsed points as an ArrayList; the failure path drops isHandle.
     */
    public interface PointListListener{
        void onSuccess(ArrayList<PointInfo> list);
        void onFailed(int errno, String errorMsg);
    }

    public void pointList(final PointListListener listener){
        // GET to POINT_API with no parameters and the default loading mode.
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.POINT_API)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(listener != null){
                            ArrayList<PointInfo> list = new ArrayList<>();
                            // optJSONArray gives null when pointList is missing or not an array;
                            // the null check then leaves the list empty, and onSuccess still runs.
                            JSONArray pointList = result.optJSONArray("pointList");
                            if (pointList != null) {
                                int len = pointList.length();
                                // A zero-length array skips the loop, so no length check is
                                // needed. Each entry goes through optJSONObject, so a non-object
                                // entry reaches PointInfo as null.
                                for(int i=0; i<len; i++){
                                    list.add(new PointInfo(pointList.optJSONObject(i)));
                                }
                            }
                            listener.onSuccess(list);
                        }
                    }
                }).httpRequestFailedListener(new IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String error, boolean isHandle) {
                if(listener != null){
                    listener.onFailed(errno, error);
                }
            }
        }).build().execute();
    }

    /**
     * info is null whenever isSuccess is false.
     */
    public interface ICloseQuestionListener{
        void result(boolean isSuccess, QAInfo info);
    }

    /**
     * @param questionId    问题ID
     */
    public void closeQuestion(String questionId, final ICloseQuestionListener listener){
        // PUT to QUESTION_FINISH with only questionId.
        HashMap<String,String> params = new HashMap<>();
        params.put("questionId", questionId);
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.PUT)
                .interfaceName(ApiConfig.QUESTION_FINISH)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(params)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(listener != null){
                            // The closed question is read from questionInfo; optJSONObject yields
                            // null if it is absent.
                            listener.result(true, new QAInfo(result.optJSONObject("questionInfo")));
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String error, boolean isHandle) {
                        // Failures with isHandle true get no callback at all; only isHandle false
                        // reaches result(false, null).
                        if(listener != null && !isHandle){
                            listener.result(false, null);
                        }
                    }
                })
                .build()
                .execute();
    }

    /**
     * The isHandle passed to onError is always false, because transferQuestion calls onError only
     * for errors whose isHandle is false.
     */
    public interface IOnTransferListener{
        void onSuccess(String questionId, QuestionInfo questionInfo);
        void onError(int errno, String errorMsg, boolean isHandle);
    }

    /**
     * @param questionId        问题id
     * @param isOpen            是否开放
     * @param text              留言内容
     */
    public void transferQuestion(String questionId, int isOpen, String text, final IOnTransferListener listener){
        // text is put even when null or empty, and isOpen goes out as the decimal text of the
        // caller's int.
        HashMap<String,String> params = new HashMap<>();
        params.put("questionId", questionId);
        params.put("isOpen", String.valueOf(isOpen));
        params.put("text", text);
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.PUT)
                .interfaceName(ApiConfig.QUESTION_TRANSFER)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .param(params)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(listener != null){
                            // This local questionId hides the method parameter of the same name
                            // inside the anonymous class, so onSuccess reports the id read from
                            // the response, not the one passed in.
                            String questionId =  JsonUtils.getString(result, "questionId");
                            JSONObject questionInfo = JsonUtils.getJSONObject(result, "questionInfo");
                            listener.onSuccess(questionId, new QuestionInfo(questionInfo));
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String error, boolean isHandle) {
                        // Errors with isHandle true are swallowed here; only unhandled errors
                        // reach the listener.
                        if(listener != null && !isHandle){
                            listener.onError(errno, error, isHandle);
                        }
                    }
                }).build().execute();
    }

    /**
     * which carries 0 on success and the error number on failure. isCancel carries false on
     * success and the isHandle flag on failure, and that flag is always false by the time it is
     * passed.
     */
    public interface IResultListener{
        void onResult(boolean result, int which, boolean isCancel);
    }
    /**
     * 保存阅读过的标签
     * @param readLabelTime     阅读时间
     */
    public void saveReadLabel(String questionId, JSONArray readLabelTime, final IResultListener listener){
        // readLabelTime must not be null; it is sent as compact JSON text under viewedRemarkTags,
        // so a two-element array becomes a single string such as "[1,2]".
        HashMap<String,String> params = new HashMap<>();
        params.put("questionId", questionId);
        params.put("viewedRemarkTags", readLabelTime.toString());
        new HttpRequestBuilder(context)
                .httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName(ApiConfig.LABEL_READ)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .param(params)
                .httpRequestSucessListener(new IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject result) {
                        if(listener != null){
                            listener.onResult(true, 0, false);
                        }
                    }
                })
                .httpRequestFailedListener(new IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String error, boolean isHandle) {
                        // Handled errors, where isHandle is true, produce no callback; an
                        // unhandled error reports false with errno in the which slot.
                        if(listener != null && !isHandle){
                            listener.onResult(false, errno, isHandle);
                        }
                    }
                })
                .build()
                .execute();
    }
}
