/*
 * Network types a request may run on; Any allows either.
 */
package com.wu.main.tools.haochang.http.httpenum;

public enum HttpNetEnum {
	Any,  //表示不论WIFI或者Mobile都执行
	WIFI,
	Mobile,

}
