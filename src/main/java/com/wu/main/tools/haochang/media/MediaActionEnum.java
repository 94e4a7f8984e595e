/*
 * Named, indexed action value with optional extra arguments; the two-argument constructor leaves
 * obj null.
 */
package com.wu.main.tools.haochang.media;

public class MediaActionEnum extends MediaEnum{

	public Object[] obj;

	protected MediaActionEnum(int index, String name, Object... obj) {
		super(index, name);
		this.obj = obj;
	}

	protected MediaActionEnum(int index, String name) {
		super(index, name);
	}
}
