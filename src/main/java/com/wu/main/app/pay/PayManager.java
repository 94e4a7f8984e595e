/*
 * Runs one payment at a time for questions, tips, guide unlocks, lessons and workshops. Each entry
 * method stores the item id, PayType and cost in shared fields, then either creates a free order
 * at once or opens PayActivity with the price. The pay screen then calls the public
 * payOrder(vendor, listener), which reads those fields, asks the server for an order and hands it
 * to the WeChat or Alipay client through HaoChangPayManager. Results come back on iPayResult, are
 * moved to the UI thread and reported to the server and to PayListener, and the flow ends with
 * release(). release() also runs on the page-close event and drops the singleton, so the next
 * payment must call getInstance again.
 */
package com.wu.main.app.pay;

import android.text.TextUtils;

import com.dravoza.haochang.HaoChangPayManager;
import com.dravoza.haochang.pay.DravoZaPayManager;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.activities.PayActivity;
import com.wu.main.model.data.ask.QAData;
import com.wu.main.model.info.ask.QAInfo;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.haochang.task.ITaskHandler;
import com.wu.main.tools.haochang.task.Task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 支付管理类
 */
public class PayManager implements EventObserver {

    /**
     * Vendor string sent to the server; payOrder compares it to route the created order to the
     * WeChat client.
     */
    public static final String WEIXIN = "weixin";

    /**
     * Vendor string that routes the created order to the Alipay client.
     */
    public static final String ALIPAY = "alipay";

    /**
     * Used for data requests, the pay screen and toasts; release() sets it to null.
     */
    private BaseActivity mActivity;
    /**
     * Outer result listener from setPayListener; release() does not clear it, which is why
     * onNotify can still call cancel on it after releasing.
     */
    private PayListener mListener;
    /**
     * Listener supplied by the pay screen with its vendor choice; gets onFinish when a flow ends
     * and onPriceChange on any order failure.
     */
    private IPayListener mIPayListener;
    /**
     * Id of the item being paid, kept as a string; set by each entry method and read later by
     * payOrder and the result reports.
     */
    private String itemId;
    /**
     * Category sent with the order; payOrder creates no order while it is null.
     */
    private PayType payType;
    /**
     * Server transaction id from the created order, sent back with the payment result.
     */
    private String transactionId;
    /**
     * Amount for the current item, from the server for questions and from the caller otherwise; it
     * decides between free and paid handling and whether the success toast shows.
     */
    private int questionCost;
    /**
     * Checked by questionPrice and both result handlers so they do nothing after release(); it is
     * false only between construction and release().
     */
    private boolean isRelease = true;
    /**
     * Third-party payment client, released together with this instance.
     */
    private HaoChangPayManager payManager;

    /**
     * Lazily created by getInstance and reset to null by release().
     */
    private static PayManager instance;

    /**
     * Binds the payment client and the page-close listener to the activity of the first caller; it
     * is private, so instances come only from getInstance.
     */
    private PayManager(BaseActivity activity) {
        this.mActivity = activity;
        payManager = HaoChangPayManager.ins(activity, "YOUR_WECHAT_APP_ID");
        // 27：关闭页面事件
        EventProxy.addEventListener(this, 27);
        isRelease = false;
    }

    /**
     * 获取实例
     * @param activity 当前activity
     * @return 实例
     */
    public static PayManager getInstance(BaseActivity activity) {
        // The activity argument is used only when no instance exists, so later callers get the
        // manager bound to the first activity until release() clears it.
        if (null == instance) {
            instance = new PayManager(activity);
        }
        return instance;
    }

    /** 释放实例 */
    private void release() {
        // Set first so the queued result handlers, which test it, ignore anything that arrives
        // afterwards.
        isRelease = true;
        // With the static reference gone, the next getInstance builds a fresh manager for the new
        // activity.
        instance = null;
        itemId = null;
        transactionId = null;
        questionCost = 0;
        mActivity = null;
        mIPayListener = null;
        // Unregisters from the event proxy so a later page-close event no longer reaches this
        // discarded object.
        EventProxy.removeEventListener(this);
        HaoChangPayManager.release();
    }

    /**
     * 获取提问价格，继而进行支付
     * @param questionId 问题ID
     */
    public void pay(String questionId) {
        // Unlike the other entry points, the cost is not known here; it arrives asynchronously
        // from questionPrice before the pay screen opens.
        itemId = questionId;
        payType = PayType.question;
        // The literal 4 is passed through unchanged as the price type of the server query.
        questionPrice(4, questionId);
    }

    /**
     * 打赏
     * @param tipMoney 打赏的钱
     */
    public void payTip(int tipMoney, String id, PayType payType) {
        itemId = id;
        this.payType = payType;
        questionCost = tipMoney;
        // Tips always open the pay screen, even for a zero amount, unlike payLesson and
        // payWorkshop.
        PayActivity.openPayActivity(mActivity, tipMoney);
    }

    /**
     * 支付开启录音
     * @param guideQuestionId 修改的问题ID
     */
    public void payOpenGuide(String guideQuestionId, int price) {
        itemId = guideQuestionId;
        payType = PayType.openGuide;
        questionCost = price;
        // The order is not created here but later, when the pay screen calls payOrder(vendor,
        // listener) with the chosen vendor.
        PayActivity.openPayActivity(mActivity, price);
    }

    /**
     * 支付上课
     * @param lessonId 课节ID
     * @param price 上课的钱
     */
    public void payLesson(Integer lessonId, int price) {
        itemId = String.valueOf(lessonId);
        payType = PayType.lesson;
        questionCost = price;
        // A free lesson skips the pay screen: with an empty vendor, payOrder's success branch
        // reports success without any payment client, e.g. price 0 gives payOrder("12", "", 0).
        if (price <= 0) {
            payOrder(String.valueOf(lessonId), "", price);
        } else {
            PayActivity.openPayActivity(mActivity, price);
        }
    }

    /**
     * 支付旁听Workshop
     * @param workshopId WorkshopID
     * @param price 上课的钱
     */
    public void payWorkshop(Integer workshopId, int price) {
        // Same flow as payLesson; only the PayType differs.
        itemId = String.valueOf(workshopId);
        payType = PayType.trainingCourse;
        questionCost = price;
        if (price <= 0) {
            payOrder(String.valueOf(workshopId), "", price);
        } else {
            PayActivity.openPayActivity(mActivity, price);
        }
    }

    /**
     * 获取提问价格
     * @param type 价格类型
     * @param questionId 问题id
     */
    private void questionPrice(final int type, final String questionId) {
        // No price query is made once release() has run.
        if (!isRelease) {
            new QAData(mActivity).questionPrice(type, new QAData.QuestionPriceListener() {

                @Override
                public void onSuccess(int price, final int cost) {
                    // Stored so that payOrder(vendor, listener) later creates the order with the
                    // server's cost.
                    questionCost = cost;
                    // A cost of zero or less creates the order at once with an empty vendor, so
                    // nothing is charged and success is reported from the order callback.
                    if (cost <= 0) {
                        payOrder(questionId, "", cost);
                    } else {
                        PayActivity.openPayActivity(mActivity, cost);
                    }
                }

                @Override
                public void onFailed(int errno) {

                }
            });
        }
    }

    /**
     * 下单
     * @param vendor 支付方式
     * @param mPayListener 支付监听
     */
    public void payOrder(String vendor, IPayListener mPayListener) {
        // Kept for the rest of the flow; order, payment and result callbacks all report to it.
        mIPayListener = mPayListener;
        // Uses the item and cost stored by the latest entry method, so one of them must run before
        // this call.
        payOrder(itemId, vendor, questionCost);
    }

    /**
     * 创建订单
     * @param itemId 问题id
     * @param vendor 支付平台
     */
    private void payOrder(final String itemId, final String vendor, final int cost) {
        Logger.d("3807", "payOrder");
        // Without an entry method having set a type there is nothing to order, so the outer
        // listener gets a generic failure with code 0 and an empty message.
        if (payType == null) {
            Logger.e("PayManager", "payOrder payType is null");
            if (mListener != null) {
                mListener.failed(0, "", false);
            }
            return;
        }
        new QAData(mActivity.getBaseContext()).createOrder(itemId, payType, vendor, cost,
                new QAData.CreateOrderListener() {
                    @Override
                    public void onSuccess(JSONObject orderInfo) {
                        Logger.d("3807", "onSuccess");
                        // Saved for paymentResult, which reports the outcome of this transaction.
                        transactionId = orderInfo.optString("transactionId");
                        // An empty vendor or a cost of zero or less means a free order: success is
                        // reported at once with the questionInfo from the order, and no payment
                        // client runs.
                        if (TextUtils.isEmpty(vendor) || cost <= 0) {
                            Logger.d("3807", "cost<=0");
                            if (mIPayListener != null) {
                                mIPayListener.onFinish();
                            }
                            if (null != mListener) {
                                mListener.success(itemId,
                                        new QAInfo(orderInfo.optJSONObject("questionInfo")));
                            }
                        } else if (WEIXIN.equals(vendor)) {
                            // The server sends paymentParameter as a JSON string, and it is
                            // swapped for the parsed object before the order reaches the WeChat
                            // client; if parsing fails the string stays in place.
                            String info = orderInfo.optString("paymentParameter");
                            try {
                                orderInfo.put("paymentParameter", new JSONObject(info));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The outcome comes back later through iPayResult, not here.
                            payManager.payWeChat(orderInfo, iPayResult);
                        } else if (ALIPAY.equals(vendor)) {
                            payManager.payALi(orderInfo, iPayResult);
                        }
                    }

                    @Override
                    public void onFailed(int errno, String errMsg, boolean isHandledInFramework) {
                        Logger.d("3807", "onFailed");
                        if (mIPayListener != null) {
                            // The pay-screen listener gets onPriceChange for every order failure,
                            // not only for 2046.
                            mIPayListener.onPriceChange();
                        }
                        // 2046：价格已变动
                        if (errno == 2046) {
                            // Errors the framework has already handled are not passed on to the
                            // outer listener.
                            if (null != mListener && !isHandledInFramework) {
                                mListener.priceChange();
                            }
                        } else {
                            if (null != mListener && !isHandledInFramework) {
                                mListener.failed(errno, errMsg, isHandledInFramework);
                            }
                        }
                    }
                });
    }

    /** 第三方支付回调 */
    private HaoChangPayManager.IHaoChangPayResult iPayResult = new HaoChangPayManager.IHaoChangPayResult() {

        @Override
        public void onPaySuccess(String type) {
            // The handling is posted to the UI thread as a Task because it shows a toast and
            // starts a request on the activity.
            new Task(0, new ITaskHandler() {

                @Override
                public void handler(Task task, int errno, Object[] extras) {
                    // Results that arrive after release(), for example after the page-close event,
                    // are ignored.
                    if (!isRelease) {
                        if (mIPayListener != null) {
                            mIPayListener.onFinish();
                        }
                        if (mActivity != null) {
                            // The toast shows only when questionCost, still the amount of this
                            // order, is positive.
                            showSuccessHint(questionCost > 0);
                            // Reports status 0; whether the server call succeeds or fails, the
                            // outer listener is told success, with the updated info or with null.
                            new QAData(mActivity).paymentResult(itemId, payType, transactionId, 0,
                                    new QAData.IResult() {

                                        @Override
                                        public void onSuccess(QAInfo questionInfo) {
                                            if (mListener != null) {
                                                mListener.success(itemId, questionInfo);
                                            }
                                            // Ends the flow; the next payment has to call
                                            // getInstance again.
                                            release();
                                        }

                                        @Override
                                        public void onFailed(int errno, String errMsg,
                                                boolean isHandledInFramework) {
                                            if (mListener != null) {
                                                mListener.success(itemId, null);
                                            }
                                            release();
                                        }
                                    });
                        }
                    }
                }
            }).postToUI();
        }

        @Override
        public void onPayFail(final DravoZaPayManager.PayErrorBase errorBase, String type) {
            new Task(0, new ITaskHandler() {

                @Override
                public void handler(Task task, int errno, Object[] extras) {
                    if (!isRelease) {
                        if (mIPayListener != null) {
                            mIPayListener.onFinish();
                        }
                        // -2：微信取消支付，6001：支付宝取消支付
                        if ((errorBase.getErrorNo() == -2
                                || errorBase.getErrorNo() == 6001)
                                && mActivity != null) {
                            // Only a user cancel is reported to the server, as status -1 with no
                            // callback.
                            new QAData(mActivity).paymentResult(itemId, payType, transactionId, -1,
                                    null);
                        }
                        // Every payment failure, a cancel included, reaches the outer listener as
                        // code 0 with an empty message.
                        if (mListener != null) {
                            mListener.failed(0, "", false);
                        }
                        showFailedHint();
                        // Runs after the toast, so showFailedHint still has the activity.
                        release();
                    }
                }
            }).postToUI();
        }

        @Override
        public void onAuthSuccess(String type) {

        }
    };

    /** 设置支付监听 */
    public void setPayListener(PayListener mListener) {
        this.mListener = mListener;
    }

    /** 检查是否安装微信 */
    public boolean checkWeChatInstalled() {
        // Lets the caller check for the client app before choosing the WeChat vendor.
        return payManager.checkWeChatInstalled();
    }

    @Override
    public void onNotify(Object sender, int key, Object... args) {
        switch (key) {
            case 27:
                // Release comes first, so callbacks still pending are ignored by the time the
                // listener hears cancel.
                release();
                if (mListener != null) {
                    mListener.cancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 支付成功提示，只有支付时才需要显示提示，否则都是免费的，直接返回。
     * @param isPay 是否支付
     */
    private void showSuccessHint(boolean isPay) {
        if (!isPay) {
            return;
        }
        // Skipped when no activity is set, as after release().
        if (null != mActivity) {
            new PromptToast(mActivity).show(PromptToast.ToastType.HINT, R.string.pay_success);
        }
    }

    /** 支付失败提示 */
    private void showFailedHint() {
        if (null != mActivity) {
            new PromptToast(mActivity).show(PromptToast.ToastType.WARNING, R.string.pay_failed);
        }
    }

    /** 支付结果回调 */
    public interface PayListener {

        /**
         * 支付取消
         */
        void cancel();

        /**
         * 价格修改
         */
        void priceChange();

        /**
         * 支付失败
         * @param errno 错误号
         * @param errMsg 错误日志
         * @param isHandledInFramework 是否已处理
         */
        void failed(int errno, String errMsg, boolean isHandledInFramework);

        /**
         * 支付成功
         * @param id 问题id
         * @param questionInfo 问题信息
         */
        void success(String id, QAInfo questionInfo);
    }

    /** 支付监听 */
    public interface IPayListener {

        /** 支付流程结束时回调 */
        void onFinish();

        /** 下单失败时回调 */
        void onPriceChange();
    }
}
