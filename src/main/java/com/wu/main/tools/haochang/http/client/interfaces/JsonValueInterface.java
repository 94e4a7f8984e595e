/*
 * Implementers supply their value as bytes already escaped for use inside JSON.
 */
package com.wu.main.tools.haochang.http.client.interfaces;

public interface JsonValueInterface {

    public byte[] getEscapedJsonValue();
    
}
