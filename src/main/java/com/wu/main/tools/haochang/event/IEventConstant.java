package com.wu.main.tools.haochang.event;

/**
 * 工程事件定义
 */
public interface IEventConstant {
	/** 位置变化 */
	int EVENT_LOCATION_CHANGED = 1;
	/** 被踢出 */
	int EVENT_BE_KICK_OUT = 2;
	/** 登出 */
	int EVENT_LOGOUT = 3;
	/** 文件上传 */
	int EVENT_FILE_UPLOAD_START = 4;
	/**
	 * Ids 4 to 8 form the file upload group: start, error, progress, complete and wait.
	 */
	int EVENT_FILE_UPLOAD_ERROR = 5;
	/**
	 * Every value here must stay distinct, because observers are keyed by the plain int. A shared
	 * value would reach the listeners of both events.
	 */
	int EVENT_FILE_UPLOAD_PROGRESS = 6;
	/**
	 * All ids are far below EVENT_FAMILY_STEP (65536), so they lie in family 0, the family
	 * EventProxy reports.
	 */
	int EVENT_FILE_UPLOAD_COMPLETE = 7;
	/**
	 * A new event takes the next unused number. 38 and 39 are both taken, though declared out of
	 * order.
	 */
	int EVENT_FILE_UPLOAD_WAIT = 8;
	/** 更新用户信息 */
	int EVENT_UPDATE_USER_INFO = 9;
	/** 拔插耳机 */
	int EVENT_HEADSET_ACTION = 10;
	/** 音频焦点 */
	int EVENT_AUDIO_FOCUS = 11;
	/** 删除动态 */
	int EVENT_CIRCLE_DELETE_TRENDS = 12;
	/** 圈子消息数刷新 */
	int EVENT_CIRCLE_MESSAGE_COUNT_REFRESH = 13;
	/** 发布动态 */
	int EVENT_POST_TREND_SUCCESS = 14;
	/** 点赞成功 */
	int EVENT_PRAISE_SUCCESS = 15;
	/** 评论成功 */
	int EVENT_COMMENT_SUCCESS = 16;
	/** 删除评论成功*/
	int EVENT_COMMENT_DELETE_SUCCESS = 17;
	/* 动态页面刷新完成*/
	int EVENT_HOME_PAGE_FINISH = 18;
	/** 屏幕开启*/
	int EVENT_SCREEN_ON = 19;
	/** 屏幕关闭*/
	int EVENT_SCREEN_OFF = 20;
	/** 屏幕解锁*/
	int EVENT_SCREEN_PRESENT = 21;
	/** 播放器数据源变化*/
	int EVENT_PLAYER_DATASOURCE_CHANGE = 22;
	/** 缓存失败*/
	int EVENT_PLAYER_CACHE_FAILURE = 23;
	/** 缓存更改*/
	int EVENT_PLAYER_CACHE_CHANGE = 24;
	/** 选择范围超过*/
	int EVENT_SELECT_OUT_OF_RANGE = 25;
	/** 选择数变化*/
	int EVENT_SELECT_NUMBER_CHANGE = 26;
	/** 支付取消*/
	int EVENT_PAY_CANCEL = 27;
	/** 动态发布失败*/
	int EVENT_POST_TREND_FAILED = 28;
	/** 动态发布取消 */
	int EVENT_POST_TREND_CANCEL = 29;
	/** 生成分享图片完成 */
	int EVENT_CREATE_SHARE_IMAGE_COMPLETE = 30;
	/** 有新的上传数据 */
	int EVENT_NEW_UPLOAD_DATA = 31;
	/** 课程收藏*/
	int EVENT_LESSON_COLLECT = 32;
	/** 解答问题成功 */
	int EVENT_ANSWERS_QUESTION_SUCCESS = 33;
	/** 主页引导完成 */
	int EVENT_HOME_GUIDE_COMPLETE = 34;
	/** 主页计划练习完成 */
	int EVENT_HOME_PLAN_PRACTISE_COMPLETE = 35;
	/** 课程请求完毕*/
	int EVENT_LESSON_REQUEST_COMPLETE = 36;
	/** 添加练习 */
	int EVENT_ADD_PRACTICE = 37;
	/** 添加课程 */
	int EVENT_ADD_LESSON = 39;
	/** 添加音频作品 */
	int EVENT_ADD_AUDIO_WORK = 38;
	/** IM登录成功 */
	int EVENT_IM_LOGIN_SUCCESS = 40;
	/** IM登录失败 */
	int EVENT_IM_LOGIN_FAIL = 41;
	/** IM消息接口返回成功 */
	int EVENT_IM_MSG_RESULT_SUCCESS = 42;
	/** IM消息接口返回失败 */
	int EVENT_IM_MSG_RESULT_FAIL = 43;
	/** IM消息更新 */
	int EVENT_IM_MSG_UPDATE = 44;
	/** 录音完成 */
	int EVENT_RECORD_COMPLETED = 45;
	/** 作业练习完毕 */
	int EVENT_WORK_PRACTICE_COMPLETED = 46;
	/** IM群聊刷新 */
	int EVENT_IM_GROUP_TALK_REFRESH = 47;
	/** IM群聊接收消息设置 */
    int EVENT_IM_GROUP_RECEIVE_MSG_OPT = 48;
    /** NE登录成功 */
    int EVENT_NE_LOGIN_SUCCESS = 49;
    /** NE登录失败 */
    int EVENT_NE_LOGIN_FAIL = 50;
    /** 作业结束 */
    int EVENT_FINISH_WORK = 51;
    /** 网络切换 */
    int EVENT_NET_CHANGE = 52;
}
