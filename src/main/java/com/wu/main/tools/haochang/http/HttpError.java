/*
 * Integer error codes for HTTP requests and responses, grouped by range: negative values for
 * unknown failures, 1 to 6 for client-side request problems such as bad parameters or no network,
 * 101 and 102 for response states, and four-digit 20xx values for errors reported by the server.
 */
package com.wu.main.tools.haochang.http;

/**
 * http请求错误码
 * 
 */
public class HttpError {
    public static final int HTTP_REQUEST_BUILD_NULL = 6;// 请求创建为空 

    /**
     * This unknown error is on the response side and is kept apart from the request-side code -1
     * below.
     */
    public static final int HTTP_REPONSE_UNKNOW_ERROR = -100;// 请求未知错误 

    public static final int HTTP_REQUEST_REPEAT = 5;// 重复请求

    public static final int HTTP_REQUEST_NET_ERROR = 4;// 网络错误
    
    public static final int HTTP_REQUEST_NET_UNREACHABLE = 3;// 网络不可用

    public static final int HTTP_REQUEST_PARAM_ERROR = 2;// 请求参数错误

    public static final int HTTP_REQUEST_EXCEPTION_ERROR = 1;// 请求异常

    public static final int HTTP_REQUEST_UNKNOW_ERROR = -1;// 请求未知错误
    
    /**
     * Codes from 101 upward describe the reply rather than the request.
     */
    public static final int HTTP_REPONSE_NO_DATA = 101; // 没有更多数据               
    
    public static final int HTTP_REPONSE_TOKEN_INVALID = 102; // token无效            
    
    /**
     * Server business codes are not listed in numeric order, so check the whole list for a clash
     * before adding one.
     */
    public static final int HTTP_REQUEST_BLOCKED = 2022;//用户被封
    
    public static final int HTTP_REQUEST_BLACK_LIST_OVERFLOW = 2021;         //限制加入黑名单的数量       
    
    public static final int HTTP_REQUEST_CONTENT_PLATFORM_IS_BIND = 2031;    //该内容已被配置为置顶或广告
    
    public static final int HTTP_REQUEST_EMAIL_HAS_AUTHENTICATION = 2033;    //该邮箱已经通过验证       
    
    public static final int HTTP_REQUEST_CONTENT_SHIELD = 2034;              //该内容涉嫌违反国家法律法规，内容无法浏览   
    
    public static final int HTTP_REQUEST_CONTENT_EMAIL_NOT_VERIFY = 2030;    //该邮箱未通过验证        
    
    public static final int HTTP_REQUEST_CONTENT_EMAIL_IS_BIND = 2014;       //LBS绑定的邮箱已经存在       
    
    public static final int HTTP_REQUEST_TWICE_PASSWORD_SAME = 2017;         //新密码和旧密码不能相同  
    
    public static final int HTTP_REQUEST_IDENTITY_NOT_CONFORMITY = 2038;     //身份验证不通过
    
    public static final int HTTP_REQUEST_QUESTIONS_HAVE_BEEN_ANSWERED = 2039;//问题已被抢答
    
    public static final int HTTP_REQUEST_PRACTICE_SOLD_OUT = 2028;           //练歌房已被抢完
    
    public static final int HTTP_REQUEST_QUESTION_CLOSED = 2037;             //问题已关闭
    
    public static final int HTTP_REQUEST_CONTENT_DELETED_OR_SHIELD = 2018;   //操作失败，作品可能被删除或者屏蔽
    public static final int HTTP_REQUEST_QUESTION_NO_REPLAY = 2040;          //没有权限回复问题
    public static final int HTTP_REQUEST_QUESTION_NOT_EXIT = 2041;           //问题不存在
    public static final int HTTP_REQUEST_QUESTION_PRICE_CHANGED = 2046;      //问题变价
    
}
