/*
 * Checked IOException subtype that carries only a detail message and adds no fields or behaviour.
 */
package com.wu.main.tools.haochang.http.client.base;

import java.io.IOException;

public class Base64DataException extends IOException{
	private static final long serialVersionUID = 1442765851546517775L;

	public Base64DataException(String detailMessage) {
		super(detailMessage);
	}
}
