package com.wu.main.model.info;

@SuppressWarnings("unused")
public enum SharePointType {

	/**
	 * ordinal() follows this declaration order, so reordering changes any stored or compared
	 * ordinal.
	 */
	NoShare, Detection, Practise; //不分享 检测报告  练习记录

}
