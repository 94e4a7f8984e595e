/*
 * Group tag model whose parse returns null for null input and otherwise a GroupTag with tag unset.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat.openapi.models;

import org.json.JSONObject;

/**
 * 群组实体
 */
public class GroupTag {

	public String tag; 
	
	public static GroupTag parse(JSONObject obj) {
		if(obj == null ) {
			return null;
		}
				
		return new GroupTag();
	}
	
}
