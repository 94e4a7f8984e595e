/*
 * Wraps the question, answer and payment HTTP calls: each public method turns its arguments into
 * request parameters, sends them through a fresh HttpRequestBuilder with a chosen verb, endpoint
 * and loading mode, and hands the parsed reply to a caller-supplied listener. Several endpoints
 * serve more than one verb: QUESTIONS_API lists (GET), submits (POST) and cancels (DELETE)
 * questions, ANSWERS_API answers (POST) or takes (PUT) a question, and PAY_API creates an order
 * (POST) and reports payment (PUT). Replies become QAInfo, QAUnSelectedInfo, AskDetailInfo or
 * PointInfo objects, or are passed on as raw JSON. The only state is the Context given to the
 * constructor, and every callback checks for a null listener, so a null listener simply drops the
 * reply.
 */
package com.wu.main.model.data.ask;

import android.content.Context;
import android.text.TextUtils;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.model.info.ask.AskDetailInfo;
import com.wu.main.model.info.ask.CoursesTest;
import com.wu.main.model.info.ask.PointInfo;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.model.info.ask.QAUnSelectedInfo;
import com.wu.main.tools.haochang.http.httpenum.HttpMethodEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.request.HttpRequestBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AskData {

    /**
     * Context that every HttpRequestBuilder here is built with; it is held for the lifetime of
     * this object, so whatever Context is passed in stays reachable as long as the AskData does.
     */
    private Context context;

    public AskData(Context context) {
        this.context = context;
    }

    /**
     * 获取提问价格
     *
     * @param listener
     */
    public void questionPrice(final QuestionPriceListener listener) {
        // No parameters are sent; price and cost are read with optInt, so a reply missing either
        // field reaches the listener as 0 for that value.
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.QUESTION_PRICE)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.onSuccess(jsonObject.optInt("price"), jsonObject.optInt("cost"));
                        }
                    }
                }).httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                if (listener != null) {
                    // Only the error number is forwarded; the message and the handled-in-framework
                    // flag are not passed on.
                    listener.onFailed(errno);
                }
            }
        }).build().execute();
    }


    /**
     * 提交问题
     *
     * @param questionId
     * @param text
     * @param soundFile
     * @param soundTime
     * @param coursesTest
     * @param result
     */
    public void submitQuestion(String questionId, String text, String soundFile, String soundTime, ArrayList<CoursesTest> coursesTest, final IResult result) {
        HashMap<String, String> map = new HashMap<>();
        // TextUtils.isEmpty is true for null as well as for an empty string, so a null questionId
        // is sent as an empty string; text, soundFile and soundTime go in unchanged.
        map.put("questionId", TextUtils.isEmpty(questionId) ? "" : questionId);
        map.put("text", text);
        map.put("soundFile", soundFile);
        map.put("soundTime", soundTime);
        // Each CoursesTest is serialised with toJson into one JSON array whose string form becomes
        // the coursesTest parameter; two courses give a two-element array string, and with no
        // courses the parameter is still sent, as [].
        JSONArray jsonArray = new JSONArray();
        if (!CollectionUtils.isEmpty(coursesTest)) {
            for (CoursesTest c : coursesTest) {
                jsonArray.put(c.toJson());
            }
        }
        map.put("coursesTest", jsonArray.toString());

        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName(ApiConfig.QUESTIONS_API)
                .param(map)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (result != null) {
                            // The reply's nested questionInfo object is wrapped in a QAInfo, the
                            // same shape answers, questionMark and cancelQuestion hand back.
                            result.onSuccess(new QAInfo(JsonUtils.getJSONObject(jsonObject, "questionInfo")));
                        }
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (result != null) {
                            // IResult learns only whether the framework already dealt with the
                            // error; errno and errMsg are not passed on.
                            result.onFailed(isHandledInFramework);
                        }
                    }
                }).build().execute();
    }


    /**
     * 获取未选择的问题
     *
     * @param offsetTime
     * @param listener
     */
    public void requestQuestionUnselected(long offsetTime, final IOnQuestionUnselectedListener listener) {
        HashMap<String, String> map = new HashMap<>();
        // offsetTime travels as a decimal string, so 1500 is sent as "1500".
        map.put("offsetTime", String.valueOf(offsetTime));
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.QUESTION_UNSELECTED)
                .param(map)
                .httpRequestLoadingEnum(offsetTime == 0 ? HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT : HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            JSONArray array = JsonUtils.getJSONArray(jsonObject, "questionList");
                            List<QAUnSelectedInfo> list = new ArrayList<>();
                            // When getJSONArray gives null or an empty array the loop is skipped
                            // and the listener still receives an empty list rather than null.
                            if (array != null && array.length() > 0) {
                                int length = array.length();
                                for (int i = 0; i < length; i++) {
                                    // optJSONObject yields null for an element that is not a JSON
                                    // object, and that null is passed to the constructor as it is.
                                    JSONObject json = array.optJSONObject(i);
                                    QAUnSelectedInfo detailInfo = new QAUnSelectedInfo(json);
                                    list.add(detailInfo);
                                }
                            }
                            // onFinish runs after onSuccess here and after onError in the failure
                            // path, so each request ends with exactly one onFinish that callers
                            // can use for shared cleanup.
                            listener.onSuccess(list);
                            listener.onFinish();
                        }
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (listener != null) {
                            listener.onError(errno, errMsg);
                            listener.onFinish();
                        }
                    }
                }).build().execute();
    }


    /**
     * 获取提问列表
     *
     * @param offsetTime
     * @param questionType
     * @param listener
     */
    public void requestQuestionList(long offsetTime, String questionType, final IOnQuestionListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("offsetTime", String.valueOf(offsetTime));
        // questionType is sent unchanged alongside the offset; the loading mode here is always
        // HTTP_LOADING_DEFAULT, whatever the offset.
        map.put("questionType", questionType);
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.QUESTIONS_API)
                .param(map)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            // count comes from its own reply field, not from the array length, so
                            // it is reported independently of how many items the list holds.
                            int count = JsonUtils.getInt(jsonObject, "count");
                            JSONArray questionArray = JsonUtils.getJSONArray(jsonObject, "questionList");
                            List<QAInfo> list = new ArrayList<>();
                            if (questionArray != null && questionArray.length() > 0) {
                                int length = questionArray.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject json = questionArray.optJSONObject(i);
                                    QAInfo qaInfo = new QAInfo(json);
                                    list.add(qaInfo);
                                }
                            }
                            // As in requestQuestionUnselected, onFinish follows onSuccess or
                            // onError exactly once.
                            listener.onSuccess(count, list);
                            listener.onFinish();
                        }
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (listener != null) {
                            listener.onError(errno, errMsg);
                            listener.onFinish();
                        }
                    }
                }).build().execute();
    }


    /**
     * 回答提问
     *
     * @param questionId
     * @param text
     * @param soundFile
     * @param soundTime
     * @param courseIds
     * @param pointIds
     * @param result
     */
    public void answers(String questionId, String text, String soundFile, String soundTime, JSONArray courseIds, JSONArray pointIds, final IResult result) {
        HashMap<String, String> map = new HashMap<>();
        map.put("questionId", questionId);
        map.put("text", text);
        map.put("soundFile", soundFile);
        map.put("soundTime", soundTime);
        // courseIds and pointIds are serialised with JSONArray.toString, so both must be non-null;
        // an empty array is sent as [].
        map.put("courseIds", courseIds.toString());
        map.put("pointIds", pointIds.toString());
        // POST on ANSWERS_API submits an answer, whereas getQuestion sends PUT to the same
        // endpoint.
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName(ApiConfig.ANSWERS_API)
                .param(map)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (result != null) {
                            result.onSuccess(new QAInfo(JsonUtils.getJSONObject(jsonObject, "questionInfo")));
                        }
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (result != null) {
                            // As with submitQuestion, only the handled-in-framework flag reaches
                            // the caller.
                            result.onFailed(isHandledInFramework);
                        }
                    }
                }).build().execute();
    }


    /**
     * 获取提问详情
     *
     * @param questionId
     * @param listener
     */
    public void questionDetail(String questionId, final QuestionDetailListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("questionId", questionId);
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.QUESTIONS_INFO)
                .param(map)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            // Unlike the calls that read a nested questionInfo, the whole reply
                            // object is handed to AskDetailInfo.
                            listener.success(new AskDetailInfo(jsonObject));
                        }
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (listener != null) {
                            listener.failed(errno, errMsg);
                        }
                    }
                }).build().execute();
    }


    /**
     * 创建订单
     *
     * @param questionId
     * @param vendor
     * @param cost
     * @param listener
     */
    public void createOrder(String questionId, String vendor, int cost, final CreateOrderListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("questionId", questionId);
        map.put("vendor", vendor);
        // cost is sent as its decimal string, so 300 becomes "300".
        map.put("cost", String.valueOf(cost));
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName(ApiConfig.PAY_API)
                .param(map)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.onSuccess(jsonObject);
                        }
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (listener != null) {
                            // All three error values are forwarded, so the caller can tell a
                            // framework-handled error from one it must report itself.
                            listener.onFailed(errno, errMsg, isHandledInFramework);
                        }
                    }
                })
                .filterErrorCode(2046)
                .build().execute();
    }


    /**
     * 支付结果
     *
     * @param questionId
     * @param transactionId
     * @param paymentStatus
     * @param result
     */
    public void paymentResult(String questionId, String transactionId, int paymentStatus, final IResult result) {
        HashMap<String, String> map = new HashMap<>();
        map.put("questionId", questionId);
        map.put("transactionId", transactionId);
        map.put("paymentStatus", String.valueOf(paymentStatus));
        // PUT on PAY_API reports the payment outcome for an order created through createOrder's
        // POST on the same endpoint.
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.PUT)
                .interfaceName(ApiConfig.PAY_API)
                .param(map)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (result != null) {
                            // optJSONObject returns null when questionInfo is absent or not an
                            // object, and that null goes straight into the QAInfo constructor.
                            result.onSuccess(new QAInfo(jsonObject.optJSONObject("questionInfo")));
                        }
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                    }
                }).build().execute();
    }


    /**
     * 获取问题
     *
     * @param questionId
     * @param result
     */
    public void getQuestion(final String questionId, final IGetQuestionListener result) {
        // questionId is final because the success callback echoes it back to the caller.
        HashMap<String, String> map = new HashMap<>();
        map.put("questionId", questionId);
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.PUT)
                .interfaceName(ApiConfig.ANSWERS_API)
                .param(map)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (result != null) {
                            // The reply body is ignored; success is signalled only by returning
                            // the questionId that was sent.
                            result.onSuccess(questionId);
                        }
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (result != null) {
                            String message = "";
                            // Only the four codes also passed to filterErrorCode get a message;
                            // for any other errno the default branch returns, so onFailed is never
                            // called. For example, errno 2039 leads to onFailed(2039, "问题已被回答").
                            switch (errno) {
                                //2038 没有老师资格
                                case 2038:
                                    message = "没有老师资格";
                                    break;
                                //2039 问题已被回答
                                case 2039:
                                    message = "问题已被回答";
                                    break;
                                //2040 有问题未回复，暂不能抢答问题
                                case 2040:
                                    message = "有问题未回复，暂不能抢答问题";
                                    break;
                                //2041 问题已关闭
                                case 2041:
                                    message = "问题已关闭";
                                    break;
                                default:
                                    return;
                            }
                            result.onFailed(errno, message);
                        }
                    }
                })
                .filterErrorCode(2038, 2039, 2040, 2041)
                .build().execute();
    }


    /**
     * 问题评分标记
     *
     * @param questionId
     * @param score
     * @param comment
     * @param listener
     */
    public void questionMark(String questionId, int score, String comment, final IOnQuestionMarkListener listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("questionId", questionId);
        // score is sent as its decimal string, e.g. 5 becomes "5"; comment goes in unchanged.
        map.put("score", String.valueOf(score));
        map.put("comment", comment);
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.POST)
                .interfaceName(ApiConfig.QUESTION_MARK)
                .param(map)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            listener.onSuccess(new QAInfo(JsonUtils.getJSONObject(jsonObject, "questionInfo")));
                        }
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (listener != null) {
                            listener.onError(errno, errMsg);
                        }
                    }
                }).build().execute();
    }


    /**
     * 取消问题
     *
     * @param questionId
     * @param listener
     */
    public void cancelQuestion(String questionId, final IOnQuestionCancelListener listener) {
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.DELETE)
                .interfaceName(ApiConfig.QUESTIONS_API)
                .param("questionId", questionId)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            // The reply's questionInfo is wrapped in a QAInfo and handed to the
                            // listener.
                            listener.onSuccess(new QAInfo(JsonUtils.getJSONObject(jsonObject, "questionInfo")));
                        }
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (listener != null) {
                            listener.onError(errno, errMsg);
                        }
                    }
                }).build().execute();
    }


    /**
     * 知识点列表
     *
     * @param listener
     */
    public void pointList(final PointListListener listener) {
        new HttpRequestBuilder(context).httpMethodEnum(HttpMethodEnum.GET)
                .interfaceName(ApiConfig.POINT_API)
                .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)
                .httpRequestSucessListener(new HttpRequestBuilder.IHttpRequestSucessListener() {
                    @Override
                    public void onResponseSuccess(JSONObject jsonObject) {
                        if (listener != null) {
                            ArrayList<PointInfo> list = new ArrayList<>();
                            // Each element of pointList becomes one PointInfo, in array order; the
                            // list is handed over only after the loop ends.
                            JSONArray jsonArray = jsonObject.optJSONArray("pointList");
                            int length = jsonArray.length();
                            for (int i = 0; i < length; i++) {
                                list.add(new PointInfo(jsonArray.optJSONObject(i)));
                            }
                            listener.onSuccess(list);
                        }
                    }
                })
                .httpRequestFailedListener(new HttpRequestBuilder.IHttpRequestFailedListener() {
                    @Override
                    public void onError(int errno, String errMsg, boolean isHandledInFramework) {
                        if (listener != null) {
                            listener.onFailed(errno, errMsg);
                        }
                    }
                }).build().execute();
    }


    /**
     * Callback shared by submitQuestion, answers and paymentResult; only submitQuestion and
     * answers ever call onFailed.
     */
    public interface IResult {

        void onSuccess(QAInfo info);

        void onFailed(boolean isHandledInFramework);

    }

    /**
     * Either onSuccess or onError is called first, then onFinish, once per request.
     */
    public interface IOnQuestionUnselectedListener {

        void onSuccess(List<QAUnSelectedInfo> list);

        void onError(int errno, String errMsg);

        void onFinish();
    }


    /**
     * count is the server's own figure, passed next to the parsed list.
     */
    public interface IOnQuestionListener {
        void onSuccess(int count, List<QAInfo> qaInfoList);

        void onError(int errno, String errMsg);

        void onFinish();
    }


    /**
     * Receives the reply object unparsed, leaving the caller to read its fields.
     */
    public interface CreateOrderListener {
        void onSuccess(JSONObject jsonObject);

        void onFailed(int errno, String errMsg, boolean isHandledInFramework);
    }

    /**
     * Both values come from optInt, so a missing field arrives as 0.
     */
    public interface QuestionPriceListener {
        void onSuccess(int price, int cost);

        void onFailed(int errno);
    }


    public interface IOnQuestionMarkListener {
        void onSuccess(QAInfo qaInfo);

        void onError(int errno, String errMsg);
    }


    public interface IOnQuestionCancelListener {
        void onSuccess(QAInfo qaInfo);

        void onError(int errno, String errMsg);
    }

    /**
     * Uses success and failed rather than the onSuccess and onFailed names of the other listeners.
     */
    public interface QuestionDetailListener {
        void success(AskDetailInfo info);

        void failed(int errno, String errMsg);
    }


    /**
     * onSuccess returns the questionId that was sent; onFailed is reached only for codes 2038 to
     * 2041, each with its message.
     */
    public interface IGetQuestionListener {
        void onSuccess(String questionId);

        void onFailed(int errno, String msg);
    }

    /**
     * onSuccess gets the PointInfo list in the server's order.
     */
    public interface PointListListener {
        void onSuccess(ArrayList<PointInfo> pointInfoList);

        void onFailed(int errno, String errMsg);
    }
}
