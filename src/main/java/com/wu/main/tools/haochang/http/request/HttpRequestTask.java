/*
 * Runs one HTTP request described by a builder through the shared async client and routes every
 * outcome to the builder's listeners. execute builds the request and registers its key in the
 * shared queue of HttpRequestUtils, so an identical request already in flight is turned away. It
 * then hands the request to the client with a response handler that sorts the parsed reply by
 * HttpResponseEnum and shows toasts, dialogs or the login screen to match. onFinish frees the key,
 * closes the loading dialog and may call execute again after a signature-expired reply. The retry
 * flag and counter are instance state: onSuccess writes the flag and finishHttpRequest reads it.
 */
package com.wu.main.tools.haochang.http.request;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.JiaoChangApplication;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.controller.activities.login.LoginActivity;
import com.wu.main.model.data.AppData;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.http.HttpError;
import com.wu.main.tools.haochang.http.HttpException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.wu.main.tools.haochang.http.httpenum.HttpCacheEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpRequestLoadingEnum;
import com.wu.main.tools.haochang.http.httpenum.HttpResponseEnum;
import com.wu.main.tools.haochang.http.response.HttpResponseEx;
import com.wu.main.tools.haochang.http.response.HttpResponseResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Locale;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class HttpRequestTask {

    /**
     * Carries every setting and listener for the request; only the constructor assigns it, and
     * every handler reads it.
     */
    private HttpRequestBuilder builder;
    /**
     * Set by onSuccess on HTTP_RESPONSE_SIGN_OUT_DATE, then read and cleared by finishHttpRequest,
     * which runs from onFinish after onSuccess and re-executes the request.
     */
    private boolean isRetry = false;
    /**
     * Counts retries already started and is never reset. With RETRY_MAX at 2, a sign-outdated
     * reply retries at counts 0 and 1. A third one finds 2 < 2 false, so the task just finishes
     * without calling the failed listener.
     */
    private int retryCount = 0;
    private final int RETRY_MAX = 2;

    public HttpRequestTask(HttpRequestBuilder builder) {
        this.builder = builder;
    }

    /**
     * The Void arguments are ignored. Every failure before sending goes to
     * httpRequestFailedListener and returns before the start listener runs. A null builder makes
     * the call do nothing.
     */
    public void execute(Void... voids) {
        HttpRequestEx httpRequestEx = new HttpRequestEx();
        if (builder != null) {
            HttpUriRequest request;
            try {
                request = httpRequestEx.makeHttpUriRequest(builder);
                // A builder that yields no request is reported with code 2 and an empty message.
                if (request == null) {
                    if (builder.httpRequestFailedListener != null) {
                        builder.httpRequestFailedListener.onError(2, "", false);
                    }
                    return;
                }
            } catch (Exception e) {
                // Only an HttpException flagged as net-unreachable gets the unavailable dialog and
                // HTTP_REQUEST_NET_UNREACHABLE. Any other exception is reported as
                // HTTP_REQUEST_EXCEPTION_ERROR.
                if (e instanceof HttpException) {
                    HttpException httpException = (HttpException) e;
                    if (httpException.getHttpExceptionEnum() != null
                            && (httpException.getHttpExceptionEnum() ==
                            HttpException.HttpExceptionEnum.HTTP_EXCEPTION_NET_UNREACHABLE)) {
                        if (builder.context != null) {
                            showSingleDialog(builder.context.getString(R.string.http_unavailable_message));
                        }
                        if (builder.httpRequestFailedListener != null) {
                            builder.httpRequestFailedListener.onError(HttpError.HTTP_REQUEST_NET_UNREACHABLE, "", false);
                        }
                        return;
                    }
                }
                if (builder.httpRequestFailedListener != null) {
                    builder.httpRequestFailedListener.onError(HttpError.HTTP_REQUEST_EXCEPTION_ERROR, "", false);
                }
                return;
            }
            try {
                // Refused when the same key is already queued, and also when the key is empty, for
                // example because a parameter is null. Both cases are reported as
                // HTTP_REQUEST_REPEAT. If the 64-entry queue is full, add throws instead, and the
                // catch at the bottom reports HTTP_REPONSE_UNKNOW_ERROR.
                if (!HttpRequestUtils.addToBlockingQueue(builder)) {
                    if (builder.httpRequestFailedListener != null) {
                        builder.httpRequestFailedListener.onError(HttpError.HTTP_REQUEST_REPEAT, "", false);
                    }
                    return;
                }
                if (builder.httpRequestStartListener != null) {
                    builder.httpRequestStartListener.onRequestStart();
                }
                // The key string passed here is the same one cancelRequestTask later hands to
                // cancelRequest.
                JiaoChangApplication.appHttpClient.execute(builder.context,
                        HttpRequestUtils.getFromBlockingQueue(builder),
                        request, new AsyncHttpResponseHandler() {
                            @Override
                            public void onStart() {
                                super.onStart();
                                // The blocking loading dialog opens only for an online request
                                // with default loading mode whose context is an Activity that
                                // isn't finishing. cancelableLoading decides whether a touch
                                // outside dismisses it.
                                if (null != builder
                                        && builder.context != null
                                        && !builder.isOffline
                                        && (builder.context instanceof Activity)
                                        && !((Activity) builder.context).isFinishing()
                                        && (builder.httpRequestLoadingEnum == HttpRequestLoadingEnum.HTTP_LOADING_DEFAULT)) {
                                    new JiaoChangDialog.Builder(builder.context)
                                            .dialogEnum(JiaoChangDialog.DialogEnum.LOADING)
                                            .cancelableOnTouchOutside(builder.cancelableLoading)
                                            .build().show();
                                }
                            }

                            @Override
                            public void onSuccess(int statusCode,
                                                  Header[] headers,
                                                  byte[] responseBody) {
                                if (builder == null) {
                                    return;
                                }
                                // Offline builders ignore the reply entirely; onFinish still runs
                                // afterwards and frees the key.
                                if (builder.isOffline) {
                                    return;
                                }
                                if (responseBody == null) {
                                    if (builder.httpRequestFailedListener != null) {
                                        builder.httpRequestFailedListener.onError(HttpError.HTTP_REPONSE_UNKNOW_ERROR, "", false);
                                    }
                                    return;
                                }

                                // The raw body is wrapped in a stream and parsed together with the
                                // headers, and the resulting enum picks the branch below.
                                InputStream inputStream = new ByteArrayInputStream(responseBody);
                                HttpResponseResult httpResponseResult = HttpResponseEx.
                                        getHttpResponse().httpResponseProcess
                                                (builder.context, inputStream, headers);
                                HttpResponseEnum responseEnum = httpResponseResult.getHttpResponseEnum();
                                if (responseEnum != null) {
                                    switch (responseEnum) {
                                        case HTTP_RESPONSE_ERROR:
                                            if (builder == null) {
                                                break;
                                            }
                                            if (builder.isOffline) {
                                                break;
                                            }
                                            String errorMsg = httpResponseResult.getErrmsg();
                                            int errorCode = httpResponseResult.getErrno();
                                            // Codes listed in errorCodeFilter suppress only the
                                            // user-visible message; the failed listener still gets
                                            // the code and message. With toasts on, a null message
                                            // shows a dialog built around the numeric code, and a
                                            // non-null one shows a toast, which itself skips empty
                                            // text.
                                            if (!builder.errorCodeFilter.contains(errorCode)) {
                                                if (builder.isShowToast) {
                                                    if (errorMsg == null) {
                                                        showNotDefinedErrorMsg(errorCode);
                                                    } else {
                                                        shotToast(errorMsg);
                                                    }
                                                }
                                            }
                                            if (builder.httpRequestFailedListener != null) {
                                                builder.httpRequestFailedListener.onError(httpResponseResult.getErrno(),
                                                        errorMsg, false);
                                            }
                                            break;
                                        // A token-outdated reply is handled exactly like a normal
                                        // one, so its data still reaches the success listeners.
                                        case HTTP_RESPONSE_NORMAL:
                                        case HTTP_RESPONSE_TOKEN_OUTDATE:
                                            JSONObject jsonObject = httpResponseResult.getData();
                                            // A non-empty new token replaces the stored one
                                            // through UserInfoUtils, unless the builder supplies
                                            // its own authorizeToken callback, which then receives
                                            // it instead.
                                            if (null != httpResponseResult.getAuthorizeToken()
                                                    && !TextUtils.isEmpty(httpResponseResult.getAuthorizeToken())) {
                                                if (null == builder.authorizeToken) {
                                                    UserInfoUtils.updateToken(httpResponseResult.getAuthorizeToken(), true);
                                                } else {
                                                    builder.authorizeToken.onAuthorizeToken(httpResponseResult.getAuthorizeToken());
                                                }
                                            }
                                            String localCacheToken = JsonUtils.getString(jsonObject, "localCacheToken", "");
                                            if (!TextUtils.isEmpty(localCacheToken)
                                                    && builder.context != null
                                                    && builder.httpCacheEnum != HttpCacheEnum.ENABLE_INVALID) {
                                                if (builder.httpCacheEnum == HttpCacheEnum.ENABLE_VALID) {

                                                }
                                            }
                                            // Both success listeners may fire, the plain one
                                            // first, and the second also gets the server time.
                                            // Missing data becomes HTTP_REPONSE_NO_DATA.
                                            if (jsonObject != null) {
                                                if (builder.httpRequestSucessListener != null) {
                                                    builder.httpRequestSucessListener.onResponseSuccess(jsonObject);
                                                }
                                                if (builder.httpRequestSucessWithSerListener != null) {
                                                    builder.httpRequestSucessWithSerListener.onResponseSucess(jsonObject,
                                                            httpResponseResult.getSerTime());
                                                }
                                            } else {
                                                if (builder.httpRequestFailedListener != null) {
                                                    builder.httpRequestFailedListener.onError(HttpError.HTTP_REPONSE_NO_DATA, "", false);
                                                }
                                            }
                                            break;
                                        // No listener is called here. The flag makes
                                        // finishHttpRequest re-execute the same builder once this
                                        // handler has finished.
                                        case HTTP_RESPONSE_SIGN_OUT_DATE:
                                            if (retryCount < RETRY_MAX) {
                                                isRetry = true;
                                            }
                                            break;
                                        // clearUserInfo already prompts about the invalid token
                                        // and reports HTTP_REPONSE_TOKEN_INVALID. This adds a
                                        // second single-button dialog whose button opens the login
                                        // page.
                                        case HTTP_RESPONSE_USER_FORBIDDEN:
                                            clearUserInfo(httpResponseResult.getErrmsg());
                                            showSingleDialog(httpResponseResult.getErrmsg(), true);
                                            break;
                                        // Same logout as the forbidden case but without the extra
                                        // dialog; the prompt and the TOKEN_INVALID report come
                                        // from clearUserInfo.
                                        case HTTP_RESPONSE_NEED_LOGIN:
                                            if (builder == null) {
                                                break;
                                            }
                                            if (builder.isOffline) {
                                                break;
                                            }
                                            clearUserInfo(httpResponseResult.getErrmsg());
                                            break;
                                        // The upgrade link comes from the "url" field of the reply
                                        // data. The failed listener gets the server errno with an
                                        // empty message.
                                        case HTTP_RESPONSE_NEED_UPGRADE:
                                            showServerDialog(httpResponseResult.getErrmsg(),
                                                    HttpResponseEnum.HTTP_RESPONSE_NEED_UPGRADE,
                                                    JsonUtils.getString(httpResponseResult.getData(), "url"));
                                            if (builder.httpRequestFailedListener != null) {
                                                builder.httpRequestFailedListener.onError(httpResponseResult.getErrno(),
                                                        "", false);
                                            }
                                            break;
                                        // Unlike the upgrade case, the failed listener also
                                        // receives the server message here.
                                        case HTTP_RESPONSE_SERVER_UNAVAILABLE:
                                            showServerDialog(httpResponseResult.getErrmsg(),
                                                    HttpResponseEnum.HTTP_RESPONSE_SERVER_UNAVAILABLE, null);
                                            if (builder.httpRequestFailedListener != null) {
                                                builder.httpRequestFailedListener.onError(httpResponseResult.getErrno(),
                                                        httpResponseResult.getErrmsg(), false);
                                            }
                                            break;
                                        // Any enum value not handled above is reported as
                                        // HTTP_REPONSE_UNKNOW_ERROR.
                                        default:
                                            if (builder == null) {
                                                break;
                                            }
                                            if (builder.isOffline) {
                                                break;
                                            }
                                            if (builder.httpRequestFailedListener != null) {
                                                builder.httpRequestFailedListener.onError(HttpError.HTTP_REPONSE_UNKNOW_ERROR, "", false);
                                            }
                                            break;
                                    }
                                } else {
                                    if (builder.httpRequestFailedListener != null) {
                                        builder.httpRequestFailedListener.onError(HttpError.HTTP_REPONSE_UNKNOW_ERROR, "", false);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers,
                                                  byte[] responseBody,
                                                  Throwable error) {
                                // Each path below ends in one HTTP_REQUEST_NET_ERROR callback;
                                // they differ only in the user prompt. For pull-to-refresh with
                                // toasts enabled, only a timeout toasts; other errors fall through
                                // to the plain callback. Otherwise a ConnectException cause, or a
                                // message starting "UnknownHostException", shows the unavailable
                                // dialog when isShowDefaultNetUnavailableDialog is set.
                                if (builder == null) {
                                    return;
                                }
                                if (builder.isOffline) {
                                    return;
                                }
                                if (builder.isPullToRefresh
                                        && builder.isShowToastByPull) {
                                    if (error instanceof SocketTimeoutException) {
                                        String failMsg = builder.context.getResources().getString(R.string.http_request_timeout);
                                        shotToast(failMsg);
                                        if (builder.httpRequestFailedListener != null) {
                                            builder.httpRequestFailedListener.onError(HttpError.HTTP_REQUEST_NET_ERROR, "", false);
                                        }
                                        return;
                                    }
                                } else if (error != null
                                        && ((error.getCause() instanceof ConnectException)
                                        || (!TextUtils.isEmpty(error.getMessage()) && error.getMessage().startsWith("UnknownHostException")))) {
                                    if (builder.isShowDefaultNetUnavailableDialog) {
                                        String failMsg = builder.context.getString(R.string.http_unavailable_message);
                                        showSingleDialog(failMsg);
                                        if (builder.httpRequestFailedListener != null) {
                                            builder.httpRequestFailedListener.onError(HttpError.HTTP_REQUEST_NET_ERROR, "", false);
                                        }
                                        return;
                                    }
                                }
                                if (builder.httpRequestFailedListener != null) {
                                    builder.httpRequestFailedListener.onError(HttpError.HTTP_REQUEST_NET_ERROR, "", false);
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // finishHttpRequest returns false when it has started a retry, so
                                // httpFinishListener fires only after the final attempt.
                                if (finishHttpRequest()) {
                                    if (builder.httpFinishListener != null) {
                                        builder.httpFinishListener.onFinish();
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {
                                super.onCancel();
                                // Freeing the key lets the same request be issued again after a
                                // cancel.
                                HttpRequestUtils.removeFromBlockingQueue(builder);
                                Log.d("http", " task cancel :" + builder.interfaceName);
                                if (builder.httpCancelListener != null) {
                                    builder.httpCancelListener.onCancel();
                                }
                            }
                        });
            } catch (Exception e) {
                // Frees the key and the loading dialog when anything after queuing threw, so the
                // request isn't left blocked as a duplicate.
                finishHttpRequest();
                if (builder.httpRequestFailedListener != null) {
                    builder.httpRequestFailedListener.onError(HttpError.HTTP_REPONSE_UNKNOW_ERROR, "", false);
                }
            }
        }
    }


    /**
     * Frees the key and closes the loading dialog when the context is a live Activity, the request
     * is online and the loading mode isn't NONE. It then starts a pending retry and returns false;
     * otherwise it returns true.
     */
    private boolean finishHttpRequest() {
        boolean isHttpFinish = true;
        if (builder == null) {
            return isHttpFinish;
        } else {
            HttpRequestUtils.removeFromBlockingQueue(builder);
            if (builder != null
                    && builder.context != null
                    && !builder.isOffline
                    && builder.context instanceof Activity
                    && !((Activity) builder.context).isFinishing()
                    && builder.httpRequestLoadingEnum != HttpRequestLoadingEnum.HTTP_LOADING_NONE) {
                JiaoChangDialog.closeDialog(JiaoChangDialog.DialogEnum.LOADING);
            }
            // The key was removed above first, so the re-executed request passes
            // addToBlockingQueue instead of being refused as a repeat.
            if (isRetry) {
                isRetry = false;
                isHttpFinish = false;
                retryCount++;
                execute();
            }
        }
        return isHttpFinish;
    }

    /**
     * Shown only when the context is a BaseActivity; the error code fills the format placeholder
     * of the undefined-error string. Other contexts show nothing.
     */
    private void showNotDefinedErrorMsg(int errorCode) {

        if (builder.context instanceof BaseActivity) {
            new WarningDialog.Builder(builder.context)
                    .setContent(String.format(Locale.getDefault(), builder.context.getString(R.string.operation_fail_undefine_error), errorCode))
                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                    .setPositiveText(R.string.http_user_token_invalid_positive)
                    .build()
                    .show();
        }
    }

    /**
     * Same dialog, with no redirect to login on dismissal.
     */
    private void showSingleDialog(String message) {
        showSingleDialog(message, false);
    }

    /**
     * Appears only for BaseActivity contexts. The positive and negative callbacks are empty, and
     * only onOnlyCancelClick acts, opening the login page when showLoginPage is true.
     */
    private void showSingleDialog(String message, final boolean showLoginPage) {
        if (builder.context instanceof BaseActivity) {
            new WarningDialog.Builder(builder.context)
                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                    .setIconEnum(WarningDialog.warningIconEnum.warning)
                    .setContent(message)
                    .setListener(new WarningDialog.IOnWarningDialogListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onOnlyCancelClick() {
                            if (showLoginPage) {
                                onStartLoginActivity();
                            }
                        }
                    })
                    .build()
                    .show();
        }
    }

    /**
     * An upgrade reply goes to AppData.showUpdateDialog whatever the context type. A
     * server-unavailable reply shows a plain dialog only for a BaseActivity. Any other enum shows
     * nothing.
     */
    private void showServerDialog(String message, HttpResponseEnum serverResponseEnum, String upgradeUrl) {
        if (serverResponseEnum == HttpResponseEnum.HTTP_RESPONSE_NEED_UPGRADE) {
            new AppData().showUpdateDialog(this.builder.context, message, false, upgradeUrl);
        } else if (serverResponseEnum == HttpResponseEnum.HTTP_RESPONSE_SERVER_UNAVAILABLE) {
            if (builder.context instanceof BaseActivity) {
                new WarningDialog.Builder(builder.context)
                        .setContent(message)
                        .setButtonEnum(WarningDialog.warningButtonEnum.single)
                        .build()
                        .show();
            }

        }
    }

    /**
     * Skips the toast silently when there is no live Activity or the text is empty.
     */
    private void shotToast(String msg) {
        if (builder.context != null
                && (builder.context instanceof Activity)
                && !((Activity) builder.context).isFinishing()
                && !TextUtils.isEmpty(msg)) {
            new PromptToast(builder.context).show(PromptToast.ToastType.WARNING, msg);
        }
    }

    /**
     * A BaseActivity gets a dialog that neither Back nor a touch outside can dismiss, and its
     * button opens LoginActivity on a cleared task with no transition. Any other context opens
     * LoginActivity at once. FLAG_ACTIVITY_NEW_TASK is what Android requires to start an Activity
     * from a non-Activity context.
     */
    private void processAuthorizeTokenInvalid(String message) {
        if (builder.context instanceof BaseActivity) {
            new WarningDialog.Builder(builder.context)
                    .setIconEnum(WarningDialog.warningIconEnum.fail)
                    .isDismissOnKeyBack(false)
                    .isDismissOnTouchOutside(false)
                    .setContent(message)
                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                    .setPositiveText(builder.context.getString(R.string.http_user_token_invalid_positive))
                    .setListener(new WarningDialog.IOnWarningDialogListener() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }

                        @Override
                        public void onOnlyCancelClick() {
                            Intent intent = new Intent(builder.context, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            Activity activity = (Activity) builder.context;
                            activity.startActivity(intent);
                            activity.overridePendingTransition(0, 0);
                        }
                    })
                    .build()
                    .show();
        } else {
            Intent intent = new Intent(builder.context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            builder.context.startActivity(intent);
        }
    }

    /**
     * The kick-out event is sent and the token blanked before the user data is cleared. The prompt
     * needs a context, but the TOKEN_INVALID report is sent even without one.
     */
    private void clearUserInfo(String message) {
        EventProxy.notifyEvent(IEventConstant.EVENT_BE_KICK_OUT);
        UserInfoUtils.updateToken("", true);
        UserInfoUtils.clearUser();
        if (builder.context != null) {
            processAuthorizeTokenInvalid(message);
        }
        if (builder.httpRequestFailedListener != null) {
            builder.httpRequestFailedListener.onError(HttpError.HTTP_REPONSE_TOKEN_INVALID, "", false);
        }
    }

    /**
     * A non-Activity context needs a new, cleared task. An Activity only clears the stack above
     * the login page, and it starts login from its parent Activity when it is hosted inside one.
     */
    private void onStartLoginActivity() {
        Intent intent = new Intent(builder.context, LoginActivity.class);
        Activity activity = null;
        if (!(builder.context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            activity = (Activity) builder.context;
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (activity == null) {
            builder.context.startActivity(intent);
        } else {
            if (activity.getParent() instanceof Activity) {
                activity = (Activity) activity.getParent();
            }
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }
}
