/*
 * Callback told how many bytes can be written to a stream.
 */
package com.wu.main.tools.haochang.file.upload;

/*
 * 可写了监听器
 * */
public interface OnWriteStreamListener {
    public void onWriteStream(int length);
}
