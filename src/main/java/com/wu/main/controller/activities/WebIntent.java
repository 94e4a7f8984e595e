package com.wu.main.controller.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.controller.activities.ask.GuideDetailActivity;
import com.wu.main.controller.activities.course.detection.BaseDetectionActivity;
import com.wu.main.controller.activities.course.detection.gamut.GamutDetectionDemoActivity;
import com.wu.main.controller.activities.course.detection.intonation.IntonationDetectionDemoActivity;
import com.wu.main.controller.activities.course.detection.stability.VoiceStabilityDetectionDemoActivity;
import com.wu.main.controller.activities.course.practise.breath.CourseBreathPractiseActivity;
import com.wu.main.controller.activities.course.practise.intonation.CourseIntonationPractiseActivity;
import com.wu.main.controller.activities.lesson.LessonDetailActivity;
import com.wu.main.controller.activities.train.CourseArrangementActivity;
import com.wu.main.controller.activities.train.TeacherRatingActivity;
import com.wu.main.controller.activities.train.TrainManagerActivity;
import com.wu.main.controller.activities.user.UserProfileActivity;
import com.wu.main.entity.course.TrainType;
import com.wu.main.tools.haochang.log.Logger;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WebIntent {

    /**
     * Source Context for every Intent built here, and the one that starts them.
     */
    private Context context;

    public WebIntent(Context context) {
        this.context = context;
    }


    /**
     * 解析JSON创建Intent，autoStartActivity为true时直接启动Activity并返回null
     */
    private Intent createIntentAndStartActivity(String jsonStr, boolean autoStartActivity) {
        // Reads the top-level "uri" and the "args" object; uri values are compared ignoring case,
        // and an empty or unknown uri leaves intent null. For example
        // {"uri":"lesson","args":{"lessonId":5}} gives LessonDetailActivity with extra lessonId =
        // 5. When autoStartActivity is true the Intent is started and null is returned, so that
        // caller always gets null back; otherwise the built Intent is returned unstarted.
        Intent intent = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jsonObject = JsonUtils.getJSONObject(jsonStr);
                JSONObject argsJson = JsonUtils.getJSONObject(jsonObject, "args");
                String uri = JsonUtils.getString(jsonObject, "uri");
                if (!TextUtils.isEmpty(uri)) {
                    //训练
                    if ("train".equalsIgnoreCase(uri)) {
                        if (null != jsonObject) {
                            // trainType picks the practice screen through TrainType.getType:
                            // BREATH opens CourseBreathPractiseActivity, INTONATION opens
                            // CourseIntonationPractiseActivity, and trainId travels as the extra
                            // "courseId".
                            Integer trainId = JsonUtils.getInt(argsJson, "trainId");
                            Integer trainTypeInteger = JsonUtils.getInt(argsJson, "trainType");
                            int trainType = trainTypeInteger;
                            Class activityClass = null;
                            switch (TrainType.getType(trainType)) {
                                case BREATH:
                                    activityClass = CourseBreathPractiseActivity.class;
                                    break;
                                case INTONATION:
                                    activityClass = CourseIntonationPractiseActivity.class;
                                    break;
                            }
                            intent = new Intent(context, activityClass)
                                    .putExtra("courseId", trainId);
                        }
                    }
                    //课程
                    else if ("lesson".equalsIgnoreCase(uri)) {
                        if (null != jsonObject) {
                            Integer lessonId = JsonUtils.getInt(argsJson, "lessonId");
                            intent = new Intent(context, LessonDetailActivity.class)
                                    .putExtra("lessonId", lessonId);
                        }
                    }
                    //测试检测
                    else if ("check".equalsIgnoreCase(uri)) {
                        if (null != jsonObject) {
                            Integer checkId = JsonUtils.getInt(argsJson, "checkId");
                            // checkId is mapped through DetectionTypeEnum.getType to one of three
                            // demo detection screens; these Intents carry no extras, and a type
                            // outside the three cases leaves intent null.
                            BaseDetectionActivity.DetectionTypeEnum checkEnum = BaseDetectionActivity.DetectionTypeEnum.getType(checkId);
                            switch (checkEnum) {
                                case BREATH_STABILITY:
                                    intent = new Intent(context, VoiceStabilityDetectionDemoActivity.class);
                                    break;
                                case INTONATION:
                                    intent = new Intent(context, IntonationDetectionDemoActivity.class);
                                    break;
                                case GAMUT:
                                    intent = new Intent(context, GamutDetectionDemoActivity.class);
                                    break;
                            }
                        }
                    }
                    //用户主页
                    else if ("userpage".equalsIgnoreCase(uri)) {
                        if (null != jsonObject) {
                            // The user id is sent as a String extra "user_id", so an args userId
                            // of 42 arrives as "42".
                            Integer userId = JsonUtils.getInt(argsJson, "userId");
                            intent = new Intent(context, UserProfileActivity.class)
                                    .putExtra("user_id", String.valueOf(userId));
                        }
                    }
                    //问题详情
                    else if ("question".equalsIgnoreCase(uri)) {
                        intent = new Intent(context, GuideDetailActivity.class)
                                .putExtra("question_id", JsonUtils.getString(argsJson, "questionId"));
                    }
                    //日历页面
                    else if ("calendar".equalsIgnoreCase(uri)) {
                        // The same link opens a different screen by role: teachers get
                        // TrainManagerActivity told to jump to its calendar at args time with args
                        // type, everyone else gets CourseArrangementActivity for args workshopId.
                        if (BaseUserInfo.getUserInfo().isTeacher()) {
                            intent = new Intent(context, TrainManagerActivity.class);
                            intent.putExtra("isToCalendar", true);
                            intent.putExtra("startTime", JsonUtils.getLong(argsJson, "time"));
                            intent.putExtra("type", JsonUtils.getInt(argsJson, "type"));
                        } else {
                            intent = new Intent(context, CourseArrangementActivity.class)
                                    .putExtra("workshopId", JsonUtils.getInt(argsJson, "workshopId"));
                        }
                    }
                    //用户评价主页面
                    else if ("rating".equalsIgnoreCase(uri)) {
                        intent = new Intent(context, TeacherRatingActivity.class);
                        // The teacher is identified by the args key "id", forwarded as
                        // "teacherId".
                        intent.putExtra("teacherId", JsonUtils.getInt(argsJson, "id"));
                    }
                }
                // Starting here means a screen that cannot be resolved throws
                // ActivityNotFoundException, the only exception caught below; it is logged and
                // null is returned.
                if (autoStartActivity && intent != null) {
                    context.startActivity(intent);
                    intent = null;
                }
            } catch (ActivityNotFoundException e) {
                Logger.e("WebIntent", "ActivityNotFoundException", e);
                intent = null;
            }
        }
        return intent;
    }


    /**
     * 首先判断是否匹配指定格式，若是则直接跳转页面并返回null；
     * 若不是且来自WebView则将该String直接返回;
     */
    public String loadData(String url, boolean isFromWebView) {
        // For a jiaochang-wu link the screen is started by createIntentAndStartActivity, which
        // returns null in that mode, so the result stays null. For another URL from a WebView the
        // URL itself comes back for the WebView to load. Otherwise null is returned, after http
        // and https URLs are opened in WebViewActivity and anything else is ignored.
        String returnValue = null;
        if (!TextUtils.isEmpty(url)) {
            Logger.d(url);
            Pattern pattern = Pattern.compile(String.format(Locale.ENGLISH, "^%1$s://", "jiaochang-wu"), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                String base64 = matcher.replaceFirst("");
                Logger.d("jsonStr:" + base64);
                if (!TextUtils.isEmpty(base64)) {
                    base64 = base64.trim();

                    String jsonStr = "";
                    try {
                        // Text that is not valid Base64 leaves jsonStr empty, so nothing opens.
                        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);

                        jsonStr = new String(bytes);
                    } catch (IllegalArgumentException ignore) {
                    }
                    Logger.d(jsonStr);

                    Intent intent = createIntentAndStartActivity(jsonStr, true);
                    if (null != intent) {
                        if (isFromWebView) {
                            returnValue = intent.getAction();
                        } else {
                            returnValue = "";
                        }
                    }
                }
            } else {
                if (isFromWebView) {
                    returnValue = url;
                } else {
                    if (url.startsWith("http")) {
                        context.startActivity(new Intent(context, WebViewActivity.class)
                                .putExtra("url", url));
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * 若url为指定格式Scheme,则创建对应Intent
     */
    public Intent loadData(String url) {
        // Unlike the two-argument overload, nothing is started and non-scheme URLs yield null; the
        // caller receives the Intent and starts it.
        Intent returnValue = null;
        if (!TextUtils.isEmpty(url)) {
            Logger.d("WebIntent", url);
            Pattern pattern = Pattern.compile(String.format(Locale.ENGLISH, "^%1$s://", "jiaochang-wu"), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                // Trimmed before the empty check in loadDataForBase64, so a link with only
                // whitespace after :// produces no Intent.
                String base64 = matcher.replaceFirst("").trim();
                returnValue = loadDataForBase64(base64);
            }
        } else {
            Logger.d("WebIntent", "url is empty");
        }
        return returnValue;
    }

    private Intent loadDataForBase64(String base64Info) {
        // In loadData(String, boolean) a decode failure ends with nothing opened, but here parsing
        // goes on with the undecoded text. createIntentAndStartActivity is called with
        // autoStartActivity false, so the Intent is returned for the caller to start.
        Intent returnValue = null;
        if (!TextUtils.isEmpty(base64Info)) {
            String jsonStr;
            try {
                byte[] bytes = Base64.decode(base64Info, Base64.DEFAULT);

                jsonStr = new String(bytes);
            } catch (IllegalArgumentException ignore) {
                // 非Base64内容时按原文处理
                jsonStr = base64Info;
            }

            if (!TextUtils.isEmpty(jsonStr)) {
                Logger.d("WebIntent", "loadDataForBase64:" + jsonStr);
                returnValue = createIntentAndStartActivity(jsonStr, false);
            }
        }
        return returnValue;
    }
}
