/*
 * Keeps at most one upload task running at a time, behind a shared instance created on first use.
 * Each public upload method builds a specific FilesUploadTask, gives it the shared finish
 * listener, and passes it to startSingletonTask. That method checks the network, cancels any task
 * still running, stamps the new task with the current time as its id and starts it. The finish
 * listener clears the current task only when the finishing task is still the current one.
 * cancelTaskByArgument and canUploadSong let callers stop or query the running task. When there is
 * no network, the failure is reported both to the listener and as an EVENT_FILE_UPLOAD_ERROR
 * event.
 */
package com.wu.main.tools.haochang.file.upload;

import android.content.Context;

import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.tools.haochang.file.upload.fileinfo.FileAudio;
import com.wu.main.tools.haochang.file.upload.fileinfo.FileMulti;
import com.wu.main.tools.haochang.file.upload.fileinfo.FilePicture;
import com.wu.main.tools.haochang.file.upload.task.FilesUploadTask;
import com.wu.main.tools.haochang.file.upload.task.UploadAvatarTask;
import com.wu.main.tools.haochang.file.upload.task.UploadCircleCoverTask;
import com.wu.main.tools.haochang.file.upload.task.UploadFeedTask;
import com.wu.main.tools.haochang.file.upload.task.UploadPicturesTask;
import com.wu.main.tools.haochang.file.upload.task.UploadPlaylistCoverTask;
import com.wu.main.tools.haochang.file.upload.task.UploadSongTask;
import com.wu.main.tools.haochang.file.upload.task.UploadSongsTask;

import java.util.List;

import org.json.JSONObject;

/*
 * 文件上传管理器
 * 此单例模块中，所有的任务均不能同时进行。
 * */
public class FileUploadManger {

    /**
     * Created by the first getIns call and reused by every later call.
     */
    private static FileUploadManger gIns;
    private NetworkUtils.NetWorkEnum startQueueNetWork;

    /**
     * The running task, or null when idle; reads and writes in startSingletonTask,
     * cancelTaskByArgument and the finish listener hold this manager's lock.
     */
    private FilesUploadTask<?, ?> currentSington;

    private EventObserver eventObserver = new EventObserver() {
        @Override
        public void onNotify(Object holder, int what, Object... params) {
            // registered events are currently not handled
        }
    };

    private FilesUploadTask.OnFinishListener mSingtonOnFinishListener = new FilesUploadTask.OnFinishListener() {
        @Override
        public void onFinish(FilesUploadTask<?, ?> target) {
            synchronized (FileUploadManger.this) {
                // The identity check matters when task A was replaced by task B: A's late finish
                // callback sees a different current task and leaves B in place.
                if (target == currentSington) {
                    currentSington = null;
                }
            }
        }
    };

    private FileUploadManger() {
        // Subscribes to kick-out and logout events, so the first getIns call is what registers
        // them.
        EventProxy.addEventListener(eventObserver, IEventConstant.EVENT_BE_KICK_OUT, IEventConstant.EVENT_LOGOUT);
    }

    public static FileUploadManger getIns() {
        if (gIns == null) {
            gIns = new FileUploadManger();
        }
        return gIns;
    }

    /**
     * Returns the started task's id (its start time in milliseconds), or 0 when the network is
     * unavailable and nothing was started.
     */
    public long uploadAvatar(Context context, OnUploadListener<FilePicture, Boolean> listener, FilePicture files) {
        return startSingletonTask(new UploadAvatarTask(context, listener, files, mSingtonOnFinishListener), listener, files);
    }

    /**
     * Same as the overload above, but the token and uid are handed to the task instead of being
     * left to its own defaults.
     */
    public long uploadAvatar(Context context, OnUploadListener<FilePicture, Boolean> listener, FilePicture files, String accessToken, int authUid) {
        return startSingletonTask(new UploadAvatarTask(context, listener, files, mSingtonOnFinishListener, accessToken, authUid), listener, files);
    }

    /*
     * 上传播发 ------------------------------------------------------------
     * */
    public long uploadFeed(Context context, FileMulti files, OnUploadListener<FileMulti, JSONObject> listener) {
        return startSingletonTask(new UploadFeedTask(context, listener, files, mSingtonOnFinishListener), listener, files);
    }

    /*
     * 上传歌曲
     * */
    public boolean canUploadSong(Context context) {
        // Returns false and shows a single-button "upload in progress, please wait" dialog while
        // any task is running, whatever its kind; otherwise returns true without showing anything.
        boolean result = true;
        if (null != currentSington) {
            JiaoChangDialog.Builder builder = new JiaoChangDialog.Builder(context);
            builder.dialogEnum(JiaoChangDialog.DialogEnum.SINGLE).contentName("有作品正在上传中，请等待");
            builder.onCustomDialogListener(new JiaoChangDialog.Builder.OnCustomDialogListener() {
                @Override
                public void onOnlyCancelClick() {
                    //do nothing
                }

                @Override
                public void onCancelClick() {
                    //do nothing
                }

                @Override
                public void onOkClick() {
                    //do nothing
                }
            });
            builder.build().show();
            result = false;
        }
        return result;
    }

    public long uploadSong(Context context, FileAudio files, OnUploadListener<FileAudio, JSONObject> listener) {
        // Unlike the other upload methods, this returns 1 on start instead of the task id, and 0
        // when the network is unavailable.
        long result = 0;

        NetworkUtils.NetWorkEnum netWork = NetworkUtils.getNetWorkState();
        if (netWork == NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE) {
            if (listener != null) {
                listener.onError(files, OnUploadListener.UploadCodeEnum.networkError);
            }
            EventProxy.notifyEvent(IEventConstant.EVENT_FILE_UPLOAD_ERROR, 0, files, OnUploadListener.UploadCodeEnum.networkError);
        } else {
            UploadSongTask task = new UploadSongTask(files, context, listener, mSingtonOnFinishListener);
            startSingletonTask(task, listener, files);
            result = 1;
        }
        return result;
    }

    /*
     * 批量上传歌曲
     * */
    public long uploadSongs(Context context, boolean isShowNetworkUnavailableDialog, List<FileAudio> files, OnUploadListener<List<FileAudio>, JSONObject> listener) {
        long result = 0;

        NetworkUtils.NetWorkEnum netWork = NetworkUtils.getNetWorkState();
        if (netWork == NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE) {
            if (listener != null) {
                listener.onError(files, OnUploadListener.UploadCodeEnum.networkError);
            }
            EventProxy.notifyEvent(IEventConstant.EVENT_FILE_UPLOAD_ERROR, 0, files, OnUploadListener.UploadCodeEnum.networkError);
        } else {
            UploadSongsTask task = new UploadSongsTask(context, files, listener, mSingtonOnFinishListener);
            // The flag must be set before startSingletonTask, because that call starts the task at
            // once.
            task.setShowNetworkUnavailableDialog(isShowNetworkUnavailableDialog);
            startSingletonTask(task, listener, files);
            result = 1;
        }
        return result;
    }

    /*
     * 上传圈子封面图------------------------------
     */
    public long uploadCircleCover(Context context, OnUploadListener<String, String> listener, String file) {
        return startSingletonTask(new UploadCircleCoverTask(context, listener, file, mSingtonOnFinishListener), listener, file);
    }


    /*
     * 上传歌单封面图片------------------------------
     */
    public long uploadPlaylistCover(Context context, OnUploadListener<String, JSONObject> listener, String file, String playlistId) {
        return startSingletonTask(new UploadPlaylistCoverTask(context, listener, file, playlistId, mSingtonOnFinishListener), listener, file);
    }


    /*
     * 上传图片
     * */
    public long uploadPictures(Context context, OnUploadListener<List<FilePicture>, JSONObject> listener, List<FilePicture> files) {
        // Defaults: a missing file is not tolerated, and the network-unavailable dialog is shown.
        return uploadPictures(context, listener, files, false, true);
    }

    public long uploadPictures(Context context, OnUploadListener<List<FilePicture>, JSONObject> listener, List<FilePicture> files, boolean isCompatibleFileLost, boolean isShowNetworkUnavailableDialog) {
        UploadPicturesTask task = new UploadPicturesTask(context, listener, files, mSingtonOnFinishListener);
        // Both settings are applied before the task starts, since startSingletonTask starts it
        // immediately.
        task.setShowNetworkUnavailableDialog(isShowNetworkUnavailableDialog);
        task.setCompatibleFileLost(isCompatibleFileLost);
        return startSingletonTask(task, listener, files);
    }

    /**
     * Returns the new task's id or 0. A running task is cancelled rather than queued, so the
     * latest call always wins.
     */
    private <ARG, RESULT> long startSingletonTask(FilesUploadTask<ARG, RESULT> task, OnUploadListener<ARG, RESULT> listener, ARG argument) {
        long result = 0;
        NetworkUtils.NetWorkEnum netWork = NetworkUtils.getNetWorkState();
        if (netWork == NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE) {
            if (listener != null)
                listener.onError(argument, OnUploadListener.UploadCodeEnum.networkError);
            EventProxy.notifyEvent(IEventConstant.EVENT_FILE_UPLOAD_ERROR, 0, argument, OnUploadListener.UploadCodeEnum.networkError);
        } else {
            synchronized (this) {
                if (currentSington != null) {
                    currentSington.cancel();
                    // Clearing the field before the reassignment means the cancelled task's finish
                    // callback no longer matches the current task.
                    currentSington = null;
                }
                currentSington = task;
                // The id is a millisecond timestamp, so two tasks started within the same
                // millisecond get equal ids.
                currentSington.setId(System.currentTimeMillis());
                currentSington.start();
                result = currentSington.getId();
            }
        }
        return result;
    }

    /**
     * A null argument is ignored. The running task is cancelled only when equalArgument matches;
     * otherwise nothing happens.
     */
    public void cancelTaskByArgument(Object argument) {
        if (argument != null) {
            synchronized (this) {
                if (currentSington != null && currentSington.equalArgument(argument)) {
                    currentSington.cancel();
                    currentSington = null;
                }
            }
        }
    }


}
