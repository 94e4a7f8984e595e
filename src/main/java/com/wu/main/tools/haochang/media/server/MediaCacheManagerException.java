/*
 * Checked exception for media cache failures; the cause-only constructor uses the cause's toString
 * as its message, or null when the cause is null.
 */
package com.wu.main.tools.haochang.media.server;

public class MediaCacheManagerException extends Exception
{
	private static final long serialVersionUID = 1738727754570987647L;
	
	public MediaCacheManagerException(String detailMessage)
	{
		super(detailMessage);
	}
	
	public MediaCacheManagerException(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public MediaCacheManagerException(Throwable throwable)
	{
		super((throwable == null) ? null : throwable.toString(), throwable);
	}
}
