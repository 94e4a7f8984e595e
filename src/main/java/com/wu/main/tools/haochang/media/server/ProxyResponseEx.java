/*
 * Holds the shared per-request state of a local media proxy response: the upstream status, headers
 * and content length, the cache file, and a running byte count with a percentage derived from it.
 * Writers add downloaded byte counts through setResponseLength while readers poll
 * getResponseLength, so both use the same lock. The class also tracks the open upstream
 * connections so that disconnect can close them together. checkBandwidthSupport blocks while the
 * bandwidth flag is set, until setNeedBandwidthSupport(false) or the online-close listener
 * releases it. The first-request and cancel flags are plain one-shot markers.
 */
package com.wu.main.tools.haochang.media.server;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 代理Response辅助信息类
 */
class ProxyResponseEx {

	// 线上url连接返回头
	private volatile Map<String, List<String>> mHttpHeader;
	// 线上url连接状态
	private volatile NanoHTTPD.Response.IStatus mState;

	// 缓存文件
	private volatile File mCacheFile;

	/**
	 * Content length reported by upstream; zero or less means unknown, and then no percentage is
	 * computed.
	 */
	private volatile long totalLength;
	/**
	 * Bytes counted so far; setResponseLength adds to it, while the five-argument setInfo sets it
	 * outright.
	 */
	private volatile long responseLength;
	/**
	 * Progress from 0 to 100, updated only together with responseLength.
	 */
	private volatile float mPercentage;
	/**
	 * Cleared by the first isFirstProcess call, so only that call sees true.
	 */
	private volatile boolean isFirstProcess = true;

	private volatile boolean isCancel = false;

	private volatile boolean isNeedBandwidthSupport = false;
	/**
	 * Upper bound in milliseconds (10 s) that checkBandwidthSupport waits for the flag to clear.
	 */
	private final long mMaxCheckBandwidthSupportWaitTime = 10 * 1000;

	/**
	 * Guards responseLength instead of this object's monitor on one specific device model and
	 * manufacturer; the other synchronized members still use the monitor.
	 */
	private ReentrantLock mLock = new ReentrantLock();

	/**
	 * Upstream connections registered while downloading, so disconnect can close all of them at
	 * once.
	 */
	private final List<HttpURLConnection> listConnection = new ArrayList<HttpURLConnection>();
	private IResponseExOnlineListenter mIResponseExOnlineListenter;

	/**
	 * 获取返回的http的头信息
	 * 
	 * @return
	 */
	public Map<String, List<String>> getOnlineHeaderFields() {
		return mHttpHeader;
	}

	/**
	 * 获取缓存文件的输入流
	 * 
	 * @return
	 */
	public InputStream getCacheFileInputStream() {
		// Each call opens a new stream that the caller must close; it returns null when
		// FileNotFoundException is thrown.
		InputStream returnValue = null;
		try {
			returnValue = new FileInputStream(mCacheFile);
		} catch (FileNotFoundException e) {
		}
		return returnValue;
	}

	/**
	 * 获取缓存文件大小
	 * 
	 * @return
	 */
	public long getCacheFileLength() {
		// Returns the upstream content length given to setInfo, not the size of the file on disk.
		return totalLength;
	}

	/**
	 * 获取返回的http的状态
	 * 
	 * @return
	 */
	public NanoHTTPD.Response.IStatus getOnlineStatus() {
		return mState;
	}

	public void setTempFile(File file) {
		mCacheFile = file;
	}

	public void setInfo(NanoHTTPD.Response.IStatus httpResponseState, Map<String, List<String>> httpResponseHeader,
			long contentLength, URL onlineUrl) {
		this.mState = httpResponseState;
		this.mHttpHeader = httpResponseHeader;
		this.totalLength = contentLength;
	}

	public void setInfo(NanoHTTPD.Response.IStatus httpResponseState, Map<String, List<String>> httpResponseHeader,
			long contentLength, long responseLength, URL onlineUrl) {
		this.mState = httpResponseState;
		this.mHttpHeader = httpResponseHeader;
		this.totalLength = contentLength;
		this.responseLength = responseLength;
	}

	public boolean isResponseComplete() {
		// An unknown length (0 or less) never counts as complete; with a total of 5000 it is
		// complete only at exactly 5000 bytes, not at 4999 and not after an overshoot to 5100.
		return totalLength > 0 && responseLength == totalLength;
	}

	/**
	 * 获取response长度
	 *
	 * @return
	 */
	public long getResponseLength() {
		long returnValue;
		// Makes the same device-string check as setResponseLength, so a read always takes the same
		// lock the writer used.
		if ("m1 metal Meizu".equals(android.os.Build.MODEL + " " + android.os.Build.MANUFACTURER)) {
			mLock.lock();
			try {
				returnValue = responseLength;
			} finally {
				mLock.unlock();
			}
		} else {
			synchronized (this) {
				returnValue = responseLength;
			}
		}
		return returnValue;
	}

	/**
	 * 获取处理进度
	 * 
	 * @return
	 */
	public float getResponsePercentage() {
		return mPercentage;
	}

	/**
	 * 设置response长度
	 *
	 * @param length
	 */
	public void setResponseLength(int length) {
		if ("m1 metal Meizu".equals(android.os.Build.MODEL + " " + android.os.Build.MANUFACTURER)) {
			mLock.lock();
			try {
				responseLength += length;
				if (totalLength > 0) {
					// Example: a totalLength of 4000 and a responseLength of 1000 after the add
					// give 1000/4000*100 = 25.0; with an unknown length the old percentage stays.
					this.mPercentage = responseLength * 1.00f / (totalLength * 1.00f) * 100;
				}
			} finally {
				mLock.unlock();
			}
		} else {
			synchronized (this) {
				responseLength += length;
				if (totalLength > 0) {
					this.mPercentage = responseLength * 1.00f / (totalLength * 1.00f) * 100;
				}
			}
		}
	}

	/**
	 * 第一次请求代理端口
	 * 
	 * @return
	 */
	public boolean isFirstProcess() {
		boolean returnValue = false;
		// The unlocked check skips locking once the flag is cleared; the locked read-and-clear
		// still lets only one of two racing callers get true.
		if (isFirstProcess) {
			synchronized (this) {
				returnValue = isFirstProcess;
				isFirstProcess = false;
			}
		}
		return returnValue;
	}

	/**
	 * 设置取消网络请求标志
	 * 
	 * @param isCancel
	 */
	public void setCanceled(boolean isCancel) {
		this.isCancel = isCancel;
	}

	/**
	 * 当前请求是否被取消
	 * 
	 * @return
	 */
	public boolean isCancel() {
		return isCancel;
	}

	/**
	 * 添加在线链接
	 * 
	 * @param connection
	 */
	public void addOnlineHttpURLConnection(HttpURLConnection connection) {
		if (connection != null) {
			listConnection.add(connection);
		}
	}

	/**
	 * 移除在线链接
	 * 
	 * @param connection
	 */
	public void removeOnlineHttpURLConnection(HttpURLConnection connection) {
		if (connection != null) {
			listConnection.remove(connection);
		}
	}

	/**
	 * 释放所有的在线链接
	 */
	public void disconnect() {
		// An exception from one disconnect is swallowed so the rest are still closed; the list is
		// emptied afterwards.
		for (HttpURLConnection connection : listConnection) {
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception e) {
				}
			}
		}
		listConnection.clear();
	}

	/**
	 * 设置是否需要等待带宽支持
	 * 
	 * @param isNeedBandwidthSupport
	 */
	public void setNeedBandwidthSupport(boolean isNeedBandwidthSupport) {
		synchronized (this) {
			this.isNeedBandwidthSupport = isNeedBandwidthSupport;
			// Only clearing the flag wakes threads waiting in checkBandwidthSupport; setting it
			// wakes nobody.
			if (!this.isNeedBandwidthSupport) {
				notifyAll();
			}
		}
	}

	/**
	 * 是否需要等待带宽支持
	 * 
	 * @return
	 */
	public boolean isNeedBandwidthSupport() {
		synchronized (this) {
			return this.isNeedBandwidthSupport;
		}
	}

	/**
	 * 检测带宽支持
	 * 
	 * @return 是否需要进行带宽检测
	 */
	public boolean checkBandwidthSupport() {
		boolean returnValue = false;
		synchronized (this) {
			// Returns false at once when no wait is needed. Otherwise it returns true whether
			// woken by notifyAll, timed out after 10 s or interrupted, so the result means a wait
			// happened, not that bandwidth is available.
			if (isNeedBandwidthSupport) {
				try {
					wait(mMaxCheckBandwidthSupportWaitTime);
					returnValue = true;
				} catch (InterruptedException e) {
					e.printStackTrace();
					returnValue = true;
				}
			}
		}
		return returnValue;
	}

	/**
	 * 获取代理在线监听器
	 * 
	 * @return
	 */
	public IResponseExOnlineListenter getResponseExOnlineListenter() {
		// Creates one listener lazily; its close callback clears the bandwidth flag, which
		// releases any thread waiting in checkBandwidthSupport.
		if (mIResponseExOnlineListenter == null) {
			mIResponseExOnlineListenter = new IResponseExOnlineListenter() {

				@Override
				public void onResponseOnlineClose() {
					// 清空带宽等待
					setNeedBandwidthSupport(false);
				}
			};
		}
		return mIResponseExOnlineListenter;
	}

	public interface IResponseExOnlineListenter {
		public void onResponseOnlineClose();
	}
}
