/*
 * Callback contract for an upload: ARG is the value passed to the upload, and RESULT is what
 * onComplete delivers on success.
 */
package com.wu.main.tools.haochang.file.upload;

/*
 * 媒体上传监听器
 * */
public interface OnUploadListener<ARG, RESULT> {
    /**
     * Outcome codes passed to onError. The manager sends networkError when no network is
     * available.
     */
    public enum UploadCodeEnum {
        success,
        fileNotExist,
        requestMethodeError,
        uploadException,
        applyFail,
        applyFailWithInnerHandle,
        completeFail,
        completeFailWithInnerHandle,
        canceled,
        networkError,
        fileTamper,
        playListIdEmpty
    }

    public void onWaiting(ARG argument);

    public void onStart(ARG argument);

    public void onPercentChange(ARG argument, int percent);

    public void onError(ARG argument, UploadCodeEnum err);

    public void onComplete(ARG argument, RESULT result);
}
