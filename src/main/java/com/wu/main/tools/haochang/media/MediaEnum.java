package com.wu.main.tools.haochang.media;

/**
 * A media event or error: its code (see MediaConstant) and its name or message.
 */
public class MediaEnum {

	public int id;
	public String name;

	public MediaEnum(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
