/*
 * Holds a song's name and remote url; local stays unset here.
 */
package com.wu.main.tools.haochang.media.server;

public class BaseSongInfo
{
	public String name;
	String url;
	
	String local;
	
	public BaseSongInfo(String name, String url)
	{
		this.name = name;
		this.url = url;
	}
}
