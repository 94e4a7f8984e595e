/*
 * Holds one proxy request: a partial uri (getUrl and setUrl), a full uri (getOriginalUrl and
 * setOriginalUrl), a file name, and online and video flags.
 */
package com.wu.main.tools.haochang.media.server;

import android.text.TextUtils;

class ProxyRequestEx
{
	private String uriOfPart;
	private String uriOfFull;
	private String fileName;
	private boolean isOnline;
	private boolean isMv;
	
	public String getUrl()
	{
		return uriOfPart;
	}
	
	public void setUrl(String url)
	{
		this.uriOfPart = url;
	}
	
	public boolean isOnline()
	{
		return isOnline;
	}
	
	public void setOnline(boolean isOnline)
	{
		this.isOnline = isOnline;
	}
	
	public boolean isMv()
	{
		return isMv;
	}
	
	public void setMv(boolean isMv)
	{
		this.isMv = isMv;
	}
	
	public String getFileName()
	{
		return fileName;
	}
	
	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	
	/**
	 * Valid only when the file name and both uris are non-empty; the flags are not checked.
	 */
	public boolean isOk()
	{
		return !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(uriOfPart) &&
		        !TextUtils.isEmpty(uriOfFull);
	}

	public String getOriginalUrl()
	{
		return uriOfFull;
	}

	public void setOriginalUrl(String url)
	{
		this.uriOfFull = url;
	}
	
	/**
	 * Video requests are served as MP4, all others as M4A audio.
	 */
	public String getMimeType()
	{
		return isMv ? "video/mp4" : "audio/x-m4a";
	}
	
}
