/*
 * Uploads a whole local file as a single multipart/form-data POST or PUT: the server-given
 * parameters become text parts, followed by the file as a part named by fileKey. The constructor
 * reads the key and parameters from the JSON and takes the MIME type from the caller. upload()
 * checks the file, builds the request, sends it with 30-second timeouts and stores status, body
 * and headers. getResponse() then wraps these with the transaction id and file name. Bytes written
 * while sending are reported to the listener through McMultipartEntity.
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
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Form extends FileModel{

    private String mimeType;
    private String fileKey;
    /**
     * Parsed from the JSON string under "parameters"; null makes the request fail to build.
     */
    private JSONObject param;

    public Form(JSONObject jsonObject, String filepath, String mimeType, OnWriteStreamListener onWriteStreamListener) {
        super(jsonObject, filepath, onWriteStreamListener);
        fileKey = JsonUtils.getString(jsonObject, "fileKey");
        param = JsonUtils.getJSONObject(JsonUtils.getString(jsonObject, "parameters"));
        this.mimeType = mimeType;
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
            // Null means an empty or unsupported method, missing parameters, or a parameter that
            // could not be encoded; all of these map to requestMethodeError.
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
            // Unlike Block, headers are taken even when the response has no entity, so getResponse
            // has them after any completed request.
            Header[] headers = httpResponse.getAllHeaders();
            if(entity != null){
                bodyStr = EntityUtils.toString(entity);
            }
            // Any status code counts as success here; the code only travels back to the caller
            // inside getResponse.
            parseUploadResponse(headers, bodyStr, code);
        }catch (Exception e){
            LogFile.writeLog("Form.class invoke upload fail: " + e.toString(), LogFile.LogType.Upload);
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
                Logger.d("request abort exception " + e.toString());
            }
        }
        return OnUploadListener.UploadCodeEnum.success;
    }

    @Override
    public JSONObject getResponse() {
        JSONObject formJson = JsonUtils.buildJsonObject("transactionId", transactionId);
        formJson = JsonUtils.buildJsonObject(formJson, "fileName", filename);
        JSONObject responseJson = JsonUtils.buildJsonObject("code", code);
        responseJson = JsonUtils.buildJsonObject(responseJson, "body", body);
        responseJson = JsonUtils.buildJsonObject(responseJson, "headers", resultHeaders);
        // The inner object is added as a string, so the caller gets code, body and headers as
        // serialized JSON text rather than a nested object.
        formJson = JsonUtils.buildJsonObject(formJson, "response", responseJson.toString());
        return formJson;
    }

    private HttpEntityEnclosingRequestBase getHttpRequest(File file){
        HttpEntityEnclosingRequestBase httpRequest = null;
        ArrayList<NameValuePair> paramList = null;
        if (TextUtils.isEmpty(method)) return null;
        if (method.equalsIgnoreCase("post")) {
            httpRequest = new HttpPost(url);
        }else if(method.equalsIgnoreCase("put")){
            httpRequest = new HttpPut(url);
        }else return null;
        paramList = new ArrayList<NameValuePair>();
        if(param == null) return null;
        Iterator<String> iter = param.keys();
        while(iter.hasNext()){
            String key = iter.next();
            paramList.add(new BasicNameValuePair(key, JsonUtils.getString(param, key)));
        }
        // The boundary in this header must equal the one given to the entity below, or the server
        // cannot split the parts; both use the same literal.
        httpRequest.setHeader("Content-Type","multipart/form-data; boundary=9431149156168");
        McMultipartEntity reqEntity = new McMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
                "9431149156168", Charset.forName("utf-8"), mOnWriteStreamListener);
        if(paramList != null){
            for (NameValuePair keyValue : paramList) {
                String key = keyValue.getName();
                String value = keyValue.getValue();
                try {
                    // Text parts are added before the file part, which is always last.
                    reqEntity.addPart(key, new StringBody(value));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
        // mimeType comes from the caller and labels the file part; fileKey names the form field
        // the server reads the file from.
        FileBody fileBody = new FileBody(file, mimeType);
        reqEntity.addPart(fileKey, fileBody);
        httpRequest.setEntity(reqEntity);
        return httpRequest;
    }

}
