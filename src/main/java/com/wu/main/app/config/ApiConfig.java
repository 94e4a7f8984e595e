package com.wu.main.app.config;

/**
 * <p>
 * 描述：项目 API 配置文件
 * </p>
 */

public class ApiConfig {

    // ***************地址配置 OK *********************************************************************
    // 二维码
    public static final String QR_CODE = String.format("%s%s", "https://www.app.example", "/static/download/images/img-pc/test.jpg");

    // 介绍页面
    public static final String GUIDE_INTRO = "https://test-api.app.example/static/introduction/introduction.html";

    // Web 跳转参数
    public static final String WEB_ARGS = "args";
    /**
     * The scheme is a bare name without "://". WEB_URI and WEB_ARGS are parameter key names, not
     * values.
     */
    public static final String WEB_SCHEME = "jiaochang-wu";
    public static final String WEB_URI = "uri";


    // 服务器连接代码
    public static String APP = "/api/jiaochang/app"; // 返回APP相关数据，如版本、下载地址等 OK

    // 认证相关API
    public static String VERSION = "/api/jiaochang/version"; // app版本更新 OK
    /**
     * These paths are relative, start with "/", and are not final, so assigning one anywhere
     * changes what every later reader sees.
     */
    public static String TELPHONE = "/api/login/telphone"; // 手机登陆 OK
    /**
     * This is the login captcha. The captcha for binding a phone is PHONE_CAPTCHA under
     * /api/account.
     */
    public static String TELPHONE_CAPTCHA = "/api/login/telphone/captcha"; // 登录验证码 OK
    public static String OAUTH = "/api/login/oauth"; // 第三方登录 OK
    /**
     * Same path as EMAIL_NEW_PASSWORD. They are separate constants, so editing one leaves the
     * other unchanged.
     */
    public static String EMAIL_LOGIN = "/api/login/email"; // 邮箱登陆 OK
    public static String EMAIL_CAPTCHA = "/api/login/email/captcha"; // 邮箱验证码 OK
    public static String EMAIL_REGISTER = "/api/registry/email"; // 邮箱注册 OK
    /**
     * Same path as EMAIL_LOGIN; only the constant name marks its purpose here.
     */
    public static String EMAIL_NEW_PASSWORD = "/api/login/email"; // 邮箱新密码设定 OK
    public static String LOGIN_OUT = "/api/login/logout"; // 用户退出 OK

    public static String UPLOAD_FILE = "/api/upload/transaction"; // 上传文件 OK


    // 用户相关API
    public static String USER_INFO = "/api/user/me";//获取个人信息 OK
    public static String USER_ACCOUNT = "/api/account/information";//获取平台绑定信息 OK
    /**
     * This is the binding captcha under /api/account, distinct from TELPHONE_CAPTCHA under
     * /api/login.
     */
    public static String PHONE_CAPTCHA = "/api/account/telphone/captcha"; //  获取手机验证码 OK
    public static String BIND_PHONE = "/api/account/telphone"; // 绑定手机号码 OK
    /**
     * Despite the generic name, the path is the mail binding endpoint under /api/account.
     */
    public static String EMAIL_API = "/api/account/mail"; // 绑定邮箱 OK
    public static String CHANGE_PASSWORD = "/api/account/password"; // 修改密码 OK


    /**
     * COURSE_HISTORY and ME_RECORD extend this path but are written out in full, so changing this
     * prefix does not update them.
     */
    public static String COURSE_ME = "/api/courses/me"; // 获取客户端对应模块数据 OK
    public static String COURSE_HISTORY = "/api/courses/me/history"; // 最近听过的课程 OK
    public static String MY_TRAIN_LIST =  "/api/train/me"; // 我的曲谱 OK
    /**
     * Breath check result. CHECK_RESULT_NEW is a separate path under /api/check.
     */
    public static String CHECK_RESULT =  "/api/courses/check/breath"; // 呼吸检测结果 OK
    public static String RECOMMENDATION =  "/api/courses/check/recommendation"; // 推荐课程 OK
    public static String SETTING =  "/api/account/setting"; // 保存用户基本设置名称 OK
    public static String ME_RECORD =  "/api/courses/me/record"; // 我的录制 OK
    public static String UPLOAD_VOICE_DOCUMENT =  "/api/courses/me/record"; // 上传录音文档


    /**
     * The circle paths under /api/circle are each spelled out in full, not built from a shared
     * prefix.
     */
    public static String CIRCLE_API =  "/api/circle/circle"; // 我的动态 OK
    public static String PRAISE_LIST =  "/api/circle/praise"; // 赞列表 OK
    public static String FOLLOW =  "/api/user/follow"; // 关注操作 OK
    public static String FEED_API =  "/api/circle/feed"; // 获取圈子列表 OK
    public static String REPORT_API =  "/api/jiaochang/report"; // 举报操作  OK
    /**
     * Carries the same comment as COMMENT_API but adds "/new", so it is a different endpoint.
     */
    public static String NEWS_API =  "/api/circle/comment/new"; // 获取圈子类的评论、点赞、关注 OK
    public static String COMMENT_API =  "/api/circle/comment"; // 获取圈子类的评论、点赞、关注 OK
    public static String USER_FEED =  "/api/user/home/feed"; // 主页动态 OK
    public static String PHOTO_LIST =  "/api/user/photo"; // 照片墙的照片列表 OK
    public static String BLACK_API =  "/api/user/blacklist"; // 黑名单操作 OK
    /**
     * One path serves both the recommendation list and the fans list.
     */
    public static String FANS_API =  "/api/user/fans"; // 为您推荐和fans列表 OK
    /**
     * Sub-path of FOLLOW. SEARCH_FANS below is likewise a sub-path of FANS_API.
     */
    public static String SEARCH_FOLLOW =  "/api/user/follow/search"; // 搜索我关注的人 OK
    public static String SEARCH_FANS =  "/api/user/fans/search"; // 搜索fans OK
    public static String CIRCLE_REMIND = "/api/circle/remind"; // 关注动态提醒  OK
    public static String PUSH_BIND = "/api/user/push"; // push设备绑定  OK
    public static String NOTIFY = "/api/circle/notify"; // 获取通信消息  OK

    public static String ABOUT =  "/api/jiaochang/about"; // 关于我们  OK
    public static String FEEDBACK =  "/api/jiaochang/feedback"; // 意见反馈  OK
    /**
     * Binding and unbinding of platform accounts. Third-party login uses OAUTH under /api/login.
     */
    public static String PLATFORM_API =  "/api/account/oauth"; // 平台接口（绑定、解绑）

    public static String QUESTION_PRICE = "/api/question/price"; // 获取问答支付相关属性 OK
    public static String QUESTIONS_API =  "/api/question/questions"; // 获取问答列表 OK
    public static String QUESTIONS_INFO =  "/api/question/info"; // 获取问答详情 OK
    public static String ANSWERS_API =  "/api/question/answers"; // 回答问题 OK
    public static String PAY_API =  "/api/pay/payment"; // 支付  OK
    public static String QUESTION_UNSELECTED =  "/api/question/unselected"; // 获取问答列表(我的、我的收听)  OK
    public static String QUESTION_MARK =  "/api/question/mark"; // 提问页面标签接口  OK
    /**
     * Payment methods are fetched from /api/question, not from PAY_API under /api/pay.
     */
    public static String POINT_API =  "/api/question/point"; // 获取支付方式

    // 测试结果 OK
    public static String CHECK_RESULT_NEW =  "/api/check/result";
    // 精准度检测信息 OK
    public static String CHECK_INFO = "/api/check/info";
    /** 用户的气息、音域检测记录 */
    public static String CHECK_RECORD = "/api/check/record";
    // 开启精准测试
    public static String QUESTION_OPEN = "/api/question/open";
    // 开启灵动学习
    public static String QUESTION_STUDY = "/api/question/study";
    // 静音操作
    public static String JIAOCHANG_SILENCE = "/api/jiaochang/silence";
    // 设置完成
    public static String QUESTION_FINISH = "/api/question/finish";
    // 问题分享
    public static String QUESTION_SHARE = "/api/share/build";

    // 曲谱搜索 OK
    public static String SEARCH_KEY =  "/api/train/search/key"; // 曲谱搜索
    /**
     * Tag filtering is TRAIN_FILTER and keyword search is SEARCH_KEY. Both live under
     * /api/train/search.
     */
    public static String TRAIN_INFO = "/api/train/info"; // 曲谱详情接口
    public static String TRAIN_LIST =  "/api/train/list"; // 曲谱-根据二级菜单返回曲谱列表
    public static String TRAIN_FILTER = "/api/train/search/tag"; // 曲谱列表
    /**
     * Shares its comment with TRAIN_ME_HISTORY; the two differ only in the last segment, log
     * versus history.
     */
    public static String TRAIN_ME_LOG = "/api/train/me/log"; // 获取我的曲谱情况
    public static String TRAIN_ME_HISTORY = "/api/train/me/history"; // 获取我的曲谱情况

    // 教练课程页
    /** 问答转发 */
    public static String QUESTION_TRANSFER = "/api/question/transfer";
    /**
     * 课程列表
     */
    public static String LESSON_LIST = "/api/lesson/list";
    /**
     * 课程详情
     */
    public static String LESSON_API = "/api/lesson/info";
    /** 我的课程 */
    public static String LESSON_ME_API = "/api/lesson/me";

    // 我的首页属性
    /** 获取我的首页 根据精准度检测的结果 */
    public static String HOME_DETECTION_RESULT = "/api/check/scores";
    /** 获取我的首页问答测试 的评价 */
    public static String HOME_QA_RESULT = "/api/diagnose/info";
    /** 学习计划详情 */
    public static String HOME_PLAN_DETAIL = "/api/plan/details";
    // 我参与的学习计划列表
    public static String PLAN_LIST = "/api/plan/list";
    /** 听过某门课程 */
    public static String PLAN_COURSE_WATCH = "/api/lesson/watch";
    /** 根据具体的学习计划 重新生成一次学习计划 */
    public static String HOME_PLAN_REBUILD = "/api/plan/renew";
    /** 提问页 课程引导 */
    public static String QUESTION_GUIDELIST = "/api/question/guidelist";
    /** 教练 留言 */
    public static String QUESTION_LEAVE_MSG = "/api/question/addmessage";
    /** 课程检索 */
    public static String LESSON_SEARCH = "/api/lesson/search";
    /** 添加某个学习计划 */
    public static String PLAN_ADD = "/api/plan/add";
    /** 回答 页面 标记已读 */
    public static String LABEL_READ = "/api/question/me/view";
    /** 商城列表 */
    public static String TRAIN_MALL_LIST = "/api/market/list";
    /**
     * 用户已经听过的课程
     */
    public static String TRAIN_USER_LESSON = "/api/lesson/me";
    /** 对课程评价,评分 */
    public static String LESSON_RATING = "/api/lesson/rating";
    /**
     * 益智节奏 课程结果
     */
    public static String BEAT_INFO = "/api/upload/beats";
    /** 歌词搜索, 与BEAT_INFO同一接口 */
    public static String SEARCH_LYC = "/api/upload/beats";
    // 工作室网络接口
    /**
     * 用户课程列表
     */
    public static String MARKET_WORKSHOP_LIST = "/api/market/workshop/list";
    /**
     * 获取工作室直播间信息
     */
    public static String ROOM_INFO = "/api/videochat/room";
    /**
     * 工作室教练腾讯token
     */
    public static String TENCENT_IM_INFO = "/api/im/token";
    /**
     * 用户的工作室课程信息和学生列表信息（学生类型、学生姓名）。
     */
    public static String MARKET_WORKSHOP_DETAIL = "/api/market/workshop/detail";
    /** 生成课程家校课程互通直接备注的接口 */
    public static String WORKSHOP_REMARK = "/api/workshop/remark";
    /** 生成家校作业作业的接口 */
    public static String WORKSHOP_HOMEWORK = "/api/workshop/homework";
    /** 给老师可布置的作业列表 */
    public static String WORKSHOP_HOMEWORK_LIST = "/api/workshop/homework/list";
    /** 教练录音课程（录音上传服务器） */
    public static String WORKSHOP_HOMEWORK_AUDIO = "/api/workshop/homework/audio";
    /** 检定教练活体接口 */
    public static String WORKSHOP_CAPTCHA = "/api/workshop/captcha";
    /**
     * 发出学生已布置的work（已提交）信息
     */
    public static String WORKSHOP_TELPHONE = "/api/workshop/telphone";
    /**
     * 学生已布置work的刷新(结合本地work次数记录)、（学生列表）
     */
    public static String WORKSHOP_SCHEDULE = "/api/workshop/schedule";
    /**
     * 腾讯IM获取组内配置信息
     */
    public static String WORKSHOP_SEND = "/api/workshop/send";
    /**
     * 业务接口
     */
    public static String WORKSHOP_INFO = "/api/workshop/info";
    /**
     * 获取当前登录用户参加的IM群信息
     */
    public static String IM_GROUP_DETAIL = "/api/workshop/me/detail";
    /**
     * 作品起航
     */
    public static String WORKSHOP_START = "/api/workshop/start";
    /**
     * 某一课程中，学生列表
     */
    public static String WORKSHOP_STUDENT = "/api/workshop/students";
    /**
     * 腾讯IM日历
     */
    public static String WORKSHOP_CALENDAR = "/api/workshop/calendar";
    /**
     * 腾讯IM获取组列表
     */
    public static String WORKSHOP_LIST = "/api/workshop/list";
    /**
     * 腾讯IM获取组列表
     */
    public static String IM_GROUP_LIST = "/api/workshop/me/list";
    /**
     * 课程备注
     */
    public static String ACCOUNT_ANNOTATIONNAME = "/api/account/annotationName";

    /* 网易获取Token
    */
    public static String NET_EASE_ACCOUNT ="/api/netease/token";
}
