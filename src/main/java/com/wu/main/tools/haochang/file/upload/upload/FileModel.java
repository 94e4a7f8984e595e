/*
 * Holds what both upload styles share: the transaction id, file name, method and upload URL read
 * from the server's JSON, the local path, and a progress listener passed into request bodies.
 * Subclasses implement upload(), which after a completed request calls parseUploadResponse to
 * store status, body and headers. Their getResponse() reads those stored fields, so calling it
 * before upload() sees code 0 and no body.
 */
package com.wu.main.tools.haochang.file.upload.upload;

import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.OnWriteStreamListener;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FileModel{

    public boolean isFailCanIgnore = false;

    //上传方式
    public enum ModeEnum{
        form("form"),block("block");
        String type;

        ModeEnum(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

    };

    public enum ContentType{
        /**
         * MIME strings for audio and image files; value holds the string.
         */
        audio("audio/x-m4a"),image("image/jpeg");
        public String value;
        ContentType(String value){
            this.value = value;
        }
    }

    protected long size;
    protected long uploaded;
    protected String transactionId;
    protected String filename;
    protected String url;
    protected String method;
    protected ModeEnum type;
    protected JSONObject resultHeaders;
    protected String body;
    protected int code;
    protected String filepath;
    protected OnWriteStreamListener mOnWriteStreamListener;

    FileModel(JSONObject data, String filepath, OnWriteStreamListener onWriteStreamListener){
        this.filepath = filepath;
        this.transactionId = JsonUtils.getString(data, "transactionId");
        this.filename = JsonUtils.getString(data, "fileName");
        this.method = JsonUtils.getString(data, "method");
        this.url = JsonUtils.getString(data, "uploadUrl");
        mOnWriteStreamListener = onWriteStreamListener;
    }

    protected void parseUploadResponse(Header[] headers, String body, int code){
        this.code = code;
        this.body = body;
        // A fresh object is made on each call, so headers from an earlier attempt never carry
        // over; null headers leave it empty, and a repeated header name keeps its last value.
        resultHeaders = new JSONObject();
        if(headers != null){
            for(Header header : headers){
                try {resultHeaders.put(header.getName(),header.getValue());} catch (JSONException ignored) {}
            }
        }
    }

    public abstract OnUploadListener.UploadCodeEnum upload();

    public abstract JSONObject getResponse();
}
