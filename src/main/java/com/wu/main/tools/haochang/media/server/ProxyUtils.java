/*
 * Parses HTTP byte-range header values into long arrays, falling back to fixed defaults for any
 * part that is absent or not a number, so callers never see a parse exception.
 */
package com.wu.main.tools.haochang.media.server;

import android.text.TextUtils;

/**
 * 代理工具类
 */
class ProxyUtils {

	/**
	 * 从Request请求头中解析拖动范围信息，如Range: bytes=1340033024-
	 * 
	 * @param rangeValue
	 * @return
	 */
	protected static long[] getResolveRangeInfoFromRequestHeader(String rangeValue) {
		// Returns [start, end], where an end of -1 means open-ended. "bytes=100-200" gives [100,
		// 200]; "bytes=100-" gives [100, -1] because the empty end fails to parse; "bytes=-500"
		// keeps {0, -1}, since a dash at index 0 is not accepted.
		long[] returnValue = { 0, -1 };
		if (!TextUtils.isEmpty(rangeValue) && rangeValue.startsWith("bytes=")) {
			String temp = rangeValue.substring("bytes=".length());
			int minusIndex = temp.indexOf('-');
			if (minusIndex > 0) {
				try {
					returnValue[0] = Long.parseLong(temp.substring(0, minusIndex));
				} catch (NumberFormatException ex) {
					returnValue[0] = 0;
				}
				try {
					returnValue[1] = Long.parseLong(temp.substring(minusIndex + 1));
				} catch (NumberFormatException ex) {
					returnValue[1] = -1;
				}
			}
		}
		return returnValue;
	}

	/**
	 * 从Response响应头中解析拖动范围信息，如：Content-Range: bytes 0-1340033023/1340033024
	 * 
	 * @return [起始进度，结束进度，文件长度]
	 */
	protected static long[] getResolveRangeInfoFromResponseHeader(String rangeValue) {
		long[] returnValue = { 0, 0, -1 };
		if (!TextUtils.isEmpty(rangeValue)) {
			rangeValue = rangeValue.replaceAll("[\\[|\\]]", "");
			if (rangeValue.startsWith("bytes")) {
				String temp = rangeValue.substring("bytes".length());
				int dirIndex = temp.indexOf('/');
				if (dirIndex > 0) {
					// 解析范围
					String range = temp.substring(0, dirIndex).trim();
					int minusIndex = range.indexOf('-');
					if (minusIndex > 0) {
						try {
							returnValue[0] = Long.parseLong(range.substring(0, minusIndex));
						} catch (NumberFormatException ex) {
							returnValue[0] = 0;
						}
						try {
							returnValue[1] = Long.parseLong(range.substring(minusIndex + 1));
						} catch (NumberFormatException ex) {
							returnValue[1] = 0;
						}
					}
					// 解析文件长度
					try {
						returnValue[2] = Long.parseLong(temp.substring(dirIndex + 1));
					} catch (NumberFormatException ex) {
						returnValue[2] = -1;
					}
				}
			}
		}
		return returnValue;
	}
}
