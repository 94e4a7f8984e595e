/*
 * Works out where a song should play from and reports the result through abstract callbacks that a
 * subclass implements. start checks, in order, a cached file, network availability, a remote url
 * and traffic authorization, then calls back with a local, error, abnormal-state or success
 * result. When USE_PROXY is on, the chosen address is rewritten through ProxyManager. The stoped
 * flag, set by stop and cleared by start, makes a late onNotify do nothing.
 */
package com.wu.main.tools.haochang.media.server;

import android.app.Activity;
import android.text.TextUtils;

import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.tools.haochang.event.EventObserver;

/**
 * 用于播放歌曲的类信息映射
 */
public abstract class PlayingSong implements EventObserver
{
	
	/**本地代理相关配置*/
	public static boolean USE_PROXY = true;
	
	public volatile BaseSongInfo songInfo;//必须，歌曲
	/**
	 * Holds a cache path, a proxied address or the remote url, whichever branch of start or a
	 * callback set last.
	 */
	public volatile String url;
	
	public volatile boolean isAutoPause;
	public volatile boolean isByUser;//是否用户点击播放
	
	public volatile float cachePersent;
	public volatile boolean isCacheFailed;//缓存失败
	
	public volatile int duration;
	public volatile int current;//当前位置
	
	private volatile boolean stoped;//用于处理异步通知
	private volatile boolean isDelayDialog;
	
	public PlayingSong(final BaseSongInfo songInfo)
	{
		this.songInfo = songInfo;
	}
	
	public void stop()
	{
		stoped = true;
	}
	
	/**
	 * If isDelayDialog is true and checkNetwork fails, no callback fires yet; the flag waits for
	 * checkNetAuth to run authorization with an Activity. A null songInfo goes straight to
	 * onLocalFile with url unchanged.
	 */
	public void start(final boolean isDelayDialog)
	{
		stoped = false;
		if (songInfo == null)//歌曲信息为空
		{
			onLocalFile(this);
		}
		else
		{
			final NetworkUtils.NetWorkEnum netWorkState = NetworkUtils.getNetWorkState();
			url = MediaCacheManager.getCacheFilePath(songInfo.name);
			if (!TextUtils.isEmpty(url))
			{
				if (USE_PROXY)
				{
					// generateUrl returns null while the proxy is not running; the cached path is
					// kept then.
					final String proxyUrl = ProxyManager.generateUrl(url);
					if (!TextUtils.isEmpty(proxyUrl))
					{
						url = proxyUrl;
					}
				}
				onLocalFile(this);
			}
			else if (netWorkState == NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE)
			{
				onError(this);
			}
			else if (TextUtils.isEmpty(songInfo.url))
			{
				onSongStateAbnormal(this);
			}
			else if (isDelayDialog && !TrafficAuthorizeUtil.checkNetwork())
			{
				this.isDelayDialog = true;
			}
			else
			{
				netAuth(null);
			}
		}
	}
	
	public void checkNetAuth(final Activity context)
	{
		if (isDelayDialog)
		{
			isDelayDialog = false;
			netAuth(context);
		}
	}
	
	private void netAuth(final Activity context)
	{
		TrafficAuthorizeUtil.authorize(context, new TrafficAuthorizeUtil.ITrafficAuthorizeListener()
		{
			
			@Override
			public void onUnauthorized()
			{
				onCancelAuthorize(PlayingSong.this);
			}
			
			@Override
			public void onAuthorized()
			{
				// If songInfo.url is empty here, authorization ends with no callback.
				if (!TextUtils.isEmpty(songInfo.url))
				{
					url = songInfo.url;
					if (USE_PROXY)
					{
						url = ProxyManager.generateUrl(url);
					}
					onSuccess(PlayingSong.this);
				}
			}
		});
	}
	
	@Override
	public void onNotify(Object sender, int what, Object... args)
	{
		System.out.println("PlayingSong.onNotify");
	}
	
	public void onNotify(final String netUrl)
	{
		if (!stoped)
		{
			if (USE_PROXY)
			{
				url = ProxyManager.generateUrl(netUrl);
			}
			else
			{
				url = netUrl;
			}
			onSongInfoUpdated(this);
		}
	}
	
	public abstract void onError(PlayingSong playingSong);
	
	public abstract void onLocalFile(PlayingSong playingSong);
	
	public abstract void onSuccess(PlayingSong playingSong);
	
	public abstract void onSongStateAbnormal(PlayingSong playingSong);
	
	public abstract void onCancelAuthorize(PlayingSong playingSong);
	
	public abstract void onSongInfoUpdated(PlayingSong playingSong);
}
