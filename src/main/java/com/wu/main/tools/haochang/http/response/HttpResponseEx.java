/*
 * Turns one HTTP response into an HttpResponseResult. It reads the body stream as UTF-8 text and
 * parses it as JSON, and takes the serverTime and authorizeToken headers to update the app-wide
 * server clock offset. It then maps the body's errno to an HttpResponseEnum. Callers share one
 * lazily created instance with no per-call state, and the stream is always closed before the
 * method returns.
 */
package com.wu.main.tools.haochang.http.response;

import android.content.Context;
import android.text.TextUtils;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.app.utils.AppUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.tools.haochang.http.httpenum.HttpResponseEnum;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

/**
 * http数据基础回调包装
 */
public class HttpResponseEx {

	private static String TAG = HttpResponseEx.class.getSimpleName();

	/** httpResponse句柄 **/
	private static HttpResponseEx httpResponse = null;

	/**
	 * 获取句柄
	 */
	public static HttpResponseEx getHttpResponse() {
		// Created on the first call; every later call returns the same object.
		if (null == httpResponse) {
			httpResponse = new HttpResponseEx();
		}
		return httpResponse;
	}

	/**
	 * 数据解析
	 */
	public HttpResponseResult httpResponseProcess(Context context,
			InputStream is, Header[] headers) {
		// Fields set before an exception are kept, because the catch block only overwrites the
		// enum with UNKNOWN.
		HttpResponseResult returnValue = new HttpResponseResult();
		try {
			// 读取流内容
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is, "utf-8"), 256);
			StringBuilder builder = new StringBuilder();
			try {
				String line = null;
				// readLine drops line breaks, so lines are joined with no separator. An
				// IOException here ends reading, and whatever text was read so far is still
				// parsed.
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
			} catch (IOException e) {
			} finally {
				try {
					reader.close();
				} catch (IOException ex) {
				}
			}
			// 解析Json
			String result = builder.toString();
			builder.setLength(0);
			JSONObject jsonObject = JsonUtils.getJSONObject(result);
			// 根据响应头提取服务器时间和动态令牌

			long serTime = 0;
			String authorizeToken = "";
			if (null != headers && headers.length > 0) {
				String sTime = "";
				// 已匹配的头数量,两个头都取到后停止遍历
				int matchCount = 0;
				// The scan stops once two matching headers are seen. For [serverTime, X,
				// authorizeToken], the count is 1 at serverTime, X is skipped, and authorizeToken
				// makes it 2 and breaks. A repeated header also counts toward two.
				for (Header head : headers) {
					if (null == head || TextUtils.isEmpty(head.getName())) {
						continue;
					}
					if (head.getName().equals("serverTime")) {
						sTime = head.getValue();
						matchCount++;
						if (matchCount < 2) {
							continue;
						}
					} else if (head.getName().equals("authorizeToken")) {
						authorizeToken = head.getValue();
						matchCount++;
						if (matchCount < 2) {
							continue;
						}
					} else {
						continue;
					}
					break;
				}
				try {
					// An empty or missing header value throws NumberFormatException, which leaves
					// serTime at 0, so the stored time difference is not touched.
					serTime = Long.parseLong(sTime, 10);
				} catch (NumberFormatException e) {
					serTime = 0;
				}
				// 获取服务器和本地的时间差
				if (serTime != 0) {
					AppUtils.setServerTimeDiff(TimeUtils
							.getServerDifference(serTime));
				}
			}

			// 直接判断缓存匹配成功,将不会注入token和time对象
			String localCacheMatch = JsonUtils.getString(jsonObject,
					"localCacheMatch");
			// A cache hit returns with only the enum set, so errno stays 0 and data, token and
			// errmsg stay null. The server time difference has already been updated above.
			if (!TextUtils.isEmpty(localCacheMatch)
					&& localCacheMatch
							.equals("1")) {
				returnValue
						.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_CACHED);
				return returnValue;
			}
			// 处理结果请求结果标识和处理类型标识
			int errno = JsonUtils.getInt(jsonObject,
					"errno", -1);
			returnValue.setErrno(errno);
			final JSONObject data = JsonUtils.getJSONObject(jsonObject,
					"data");
			switch (errno) {
			case -1:
				returnValue
						.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_UNKNOWN);
				break;
			case 0:
				if (null != data) {
					if (errno == 0) {
						returnValue
								.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_NORMAL);
					} else {
						returnValue
								.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_TOKEN_OUTDATE);
					}
					// serTime and data are stored only on the success path, and only when data is
					// present.
					returnValue.setSerTime(serTime);
					returnValue.setData(data);
				} else {
					returnValue
							.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_UNKNOWN);
				}
				// On errno 0 with no token header, the logged-in user is cleared as a side effect,
				// whether or not data was present.
				if (TextUtils.isEmpty(authorizeToken)) {
					// 如果authorizeToken为空,则清除当前用户
					UserInfoUtils.clearUser();
				}else{
					returnValue.setAuthorizeToken(authorizeToken);
				}
				break;
			case 4001:// 令牌失效,需要跳转登陆页面
				returnValue
						.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_NEED_LOGIN);
				// Set to an empty string rather than left null.
				returnValue.setAuthorizeToken("");
				break;
			case 4005:// 签名已过期
				returnValue
						.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_SIGN_OUT_DATE);
				break;
			case 4002:// 版本号过低,需要更新
				// The data object is kept so the caller can read it alongside NEED_UPGRADE.
				returnValue.setData(JsonUtils.getJSONObject(jsonObject,
						"data"));
				returnValue
						.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_NEED_UPGRADE);
				break;
			case 4007:// 当前用户已经被封号
				returnValue
						.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_USER_FORBIDDEN);
				break;
			case 5003:// 服务器不可用
				returnValue
						.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_SERVER_UNAVAILABLE);
				break;
			// Any errno not listed, including other 4xxx codes, maps to ERROR.
			default:
				returnValue
						.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_ERROR);
				break;
			}
			// 提取errmsg,无论请求状态如何都尝试转换返回
			returnValue.setErrmsg(JsonUtils.getString(data, "message", null));
		} catch (Exception e) {
			// 捕获到容错,标志为未知问题
			returnValue.setHttpResponseEnum(HttpResponseEnum.HTTP_RESPONSE_UNKNOWN);
		} finally {
			// This runs after the early CACHED return as well, so the stream is closed on every
			// path.
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return returnValue;
	}
}
