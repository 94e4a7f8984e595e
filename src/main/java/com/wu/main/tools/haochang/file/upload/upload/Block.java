/*
 * Uploads one byte range of a local file as the raw body of a single POST or PUT request. The
 * constructor takes the chunk's URL, method and headers from its JSON and its starting offset from
 * the caller. upload() builds the request from these and sends it with 30-second connect and read
 * timeouts. It then stores status, body and headers through parseUploadResponse, so getResponse()
 * can report the code and body afterwards.
 */
package com.wu.main.tools.haochang.file.upload.upload;

import android.text.TextUtils;

import com.dravoza.haochang.tools.log.Logger;
import com.dravoza.haochang.utils.JsonUtils;
import com.wu.main.tools.haochang.file.download.SslUtils;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.OnWriteStreamListener;
import com.wu.main.tools.haochang.log.LogFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class Block extends FileModel{

    private int blockIndex;
    private long blockSize;
    private long offset;
    /**
     * Parsed from the JSON string under "headers"; if it is null, getHttpRequest yields null and
     * upload reports requestMethodeError.
     */
    private JSONObject headers;

    Block(JSONObject data, String filepath, long offset, OnWriteStreamListener onWriteStreamListener) {
        super(data, filepath, onWriteStreamListener);
        blockIndex = JsonUtils.getInt(data, "blockIndex");
        blockSize = JsonUtils.getLong(data, "chunkSize");
        headers = JsonUtils.getJSONObject(JsonUtils.getString(data, "headers"));
        // The offset is where this chunk starts in the file and comes from the caller; blockSize,
        // read from "chunkSize", is how many bytes from there go into the body.
        this.offset = offset;
    }

    @Override
    public OnUploadListener.UploadCodeEnum upload() {
        if (TextUtils.isEmpty(filepath)) return OnUploadListener.UploadCodeEnum.fileNotExist;
        File file = new File(filepath);
        if(!file.exists() || file.isDirectory()){
            return OnUploadListener.UploadCodeEnum.fileNotExist;
        }
        HttpEntityEnclosingRequestBase httpRequest = null;
        HttpClient httpClient = null;
        try{
            // A null request covers an empty or unknown method, absent headers, and a file that
            // cannot be opened or skipped, all reported as requestMethodeError.
            httpRequest = getHttpRequest(file);
            if(httpRequest == null){
                return OnUploadListener.UploadCodeEnum.requestMethodeError;
            }
            httpClient = SslUtils.getSslHttpClient(url);
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.SO_TIMEOUT, 30000);
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
            final HttpResponse httpResponse = httpClient.execute(httpRequest);
            final HttpEntity entity = httpResponse.getEntity();
            String bodyStr = null;
            int code = httpResponse.getStatusLine().getStatusCode();
            // Headers are kept only when there is a body entity; with no entity, null headers
            // reach parseUploadResponse and resultHeaders ends up empty.
            Header[] headers = null;
            if(entity != null){
                bodyStr = EntityUtils.toString(entity);
                headers = httpResponse.getAllHeaders();
            }
            // The success below is returned whenever the exchange finishes without an exception,
            // whatever the status code; the status is only kept in code for getResponse.
            parseUploadResponse(headers, bodyStr, code);
        }catch (Exception e){
            LogFile.writeLog("Block.class invoke upload fail: blockIndex = " + blockIndex + " --" + e.toString(), LogFile.LogType.Upload);
            return OnUploadListener.UploadCodeEnum.uploadException;
        }finally {
            try{
                if(httpRequest != null){
                    httpRequest.abort();
                }
                if(httpClient != null){
                    httpClient.getConnectionManager().shutdown();
                }
            }catch (UnsupportedOperationException e){
                Logger.d("block   request abort exception " + e.toString());
            }
        }
        return OnUploadListener.UploadCodeEnum.success;
    }

    @Override
    public JSONObject getResponse() {
        JSONObject responseJson = JsonUtils.buildJsonObject("code", code);
        JsonUtils.buildJsonObject(responseJson, "body", body);
        return responseJson;
    }

    private HttpEntityEnclosingRequestBase getHttpRequest(File file){
        HttpEntityEnclosingRequestBase httpRequest = null;
        // The method is matched ignoring case, so "POST" and "put" both work; anything else
        // returns null.
        if (TextUtils.isEmpty(method)) return null;
        if (method.equalsIgnoreCase("post")) {
            httpRequest = new HttpPost(url);
        }else if(method.equalsIgnoreCase("put")){
            httpRequest = new HttpPut(url);
        }else return null;

        if(headers == null) return null;
        Iterator<String> iter = headers.keys();
        while(iter.hasNext()){
            String key = iter.next();
            // The length comes from the entity (blockSize); HttpClient adds Content-Length itself
            // and refuses a request that already carries one.
            if("content-length".equalsIgnoreCase(key)){
                continue;
            }
            httpRequest.setHeader(key, JsonUtils.getString(headers, key));
        }
        McInputStreamEntity reqEntity = null;
        try {
            InputStream fInputStream = new FileInputStream(file);
            // Skips to this chunk's start: with offset 200 and blockSize 100, bytes 200 to 299 of
            // the file make up the body.
            if (offset > 0) fInputStream.skip(offset);
            reqEntity = new McInputStreamEntity(fInputStream, blockSize, mOnWriteStreamListener);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        httpRequest.setEntity(reqEntity);
        return httpRequest;
    }

    public long getBlockSize() {
        return blockSize;
    }
}
