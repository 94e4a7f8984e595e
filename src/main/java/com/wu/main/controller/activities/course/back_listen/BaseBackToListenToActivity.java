/*
 * Plays back a recorded practice audio file beside a graph built from a list of timed points, and
 * leaves the graph itself to subclasses. receiveParam reads the audio path, title, name and point
 * source from the intent, and initViews builds the shared layout and asks initGraphView for the
 * graph. initData then shows a loading dialog, loads the points from a local file or a download,
 * and prepares the MediaManager singleton without starting playback. Two flags must both be true
 * before the dialog closes or the controller button does anything: canPlay on the media side and
 * frequencyDataReady on the point side. Media events then drive playIng and playComplete in the
 * subclass.
 */
package com.wu.main.controller.activities.course.back_listen;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.tools.haochang.file.download.DownloadListener;
import com.wu.main.tools.haochang.file.download.DownloadManager;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaEnum;
import com.wu.main.tools.haochang.media.MediaManager;
import com.wu.main.widget.title.TitleView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 基础公共部分
 */
public abstract class BaseBackToListenToActivity extends BaseActivity {
    /*-----------------------constant-----------------------*/
    public static final String KEY_AUDIO_PATH = "audioPath";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TALK_NAME = "talkName";

    /*-----------------------variables-----------------------*/
    protected MediaManager mediaManager;
    protected ImageViewWithEffects mControllerBtn;
    /**
     * Set once the player reports its duration or an error. Together with frequencyDataReady it
     * gates the controller button and the loading dialog.
     */
    protected boolean canPlay = false;
    //频率库标志
    protected boolean frequencyDataReady = false;
    /**
     * Track length, parsed from the first argument of media action 7. Subclasses read it to show
     * progress.
     */
    protected long durationTime = 0;
    protected String mTitle;
    protected String mAudioPath;
    private String talkingName;
    private String pointPath;
    /*-----------------------functions-----------------------*/

    @Override
    protected void receiveParam() {
        super.receiveParam();
        mTitle = getIntent().getStringExtra(KEY_TITLE);
        mAudioPath = getIntent().getStringExtra(KEY_AUDIO_PATH);
        talkingName = getIntent().getStringExtra(KEY_TALK_NAME);
        // The point source uses the literal key "pointPath" rather than a constant, and the
        // subclasses' open methods write the same literal.
        pointPath = getIntent().getStringExtra("pointPath");
    }

    /**
     * Id of the pending point download, taken from the current time. The listener uses it to
     * ignore events for other downloads on the shared DownloadManager.
     */
    private long downId;
    private PointDataDownloadListener mDownloadListener;

    /**
     * Chooses how to load the point data. An http value is downloaded into the cache folder, any
     * other value is read as a local file path, and an empty value means there are no points, so
     * the data side is marked ready at once.
     */
    private void preparePoint(String pointData) {
        if (!TextUtils.isEmpty(pointData)) {
            //说明是个网络地址
            if (pointData.startsWith("http")) {
                String localPath = SDCardConfig.CACHE_PATH + "pointData" + File.separator;
                // Takes the text after the last separator as the file name; for example, a value
                // ending in "/hz/12.json" gives "12.json".
                String fileName = pointData.substring(pointData.lastIndexOf(File.separator) + 1, pointData.length());
                int suffixIndex = fileName.indexOf(".");
                // A name with no dot after its first character is not downloaded, and the data
                // side is marked ready with an empty point list.
                if (suffixIndex > 0) {
                    if (mDownloadListener == null) {
                        mDownloadListener = new PointDataDownloadListener();
                    }
                    DownloadManager downloadManager = DownloadManager._ins();
                    // The listener is registered on the singleton before the request is made, and
                    // onDestroy unregisters it.
                    downloadManager.addListener(mDownloadListener);
                    downloadManager.downloadDetection(
                            downId = System.currentTimeMillis(),
                            fileName,
                            new String[]{pointData},
                            localPath);
                } else {
                    frequencyDataReady = true;
                    cancelDialog();
                }
            } else {
                // 说明是个SD卡地址
                readPointData(pointData);
            }
        } else {
            // There is no cancelDialog call here: initData calls this before the player exists, so
            // canPlay is still false and the dialog would stay open anyway.
            frequencyDataReady = true;
        }
    }

    @Override
    protected String buildTalkingDataName() {
        // Falls back to the parent's name when the intent carried no name.
        return !TextUtils.isEmpty(talkingName) ? talkingName : super.buildTalkingDataName();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.back_listen_activty);
        TitleView titleView = (TitleView) findViewById(R.id.title_view);
        titleView.setTitle(mTitle);
        LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.graph_layout);
        // The container is cleared so that initGraphView starts from an empty layout.
        mLinearLayout.removeAllViews();
        initGraphView(mLinearLayout);

        mControllerBtn = (ImageViewWithEffects) findViewById(R.id.controller_btn);
        mControllerBtn.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                // Taps are ignored until both the audio and the points are ready; after that, each
                // tap goes to resumePlay.
                if (canPlay && frequencyDataReady)
                    mediaManager.resumePlay();
            }
        });
    }

    protected abstract void initGraphView(LinearLayout container);

    protected abstract void resolvePointData(JSONArray jsonArray) throws JSONException;

    @Override
    protected void initData() {
        super.initData();
        // The dialog is shown first because preparePoint may read a local file synchronously and
        // call cancelDialog before it returns.
        loadDialog();
        preparePoint(pointPath);
        if (!TextUtils.isEmpty(mAudioPath)) {
            mediaManager = MediaManager._ins();
            mediaManager.setInterval(10);
            // Named by its whole path: every practice names its recordings by step ("1.m4a"), and
            // the media cache would answer a bare name with another practice's recording.
            mediaManager.setAutoPlay(false, true)
                    .play(mAudioPath, mAudioPath);
            mediaManager.setListener(new MediaManager.MediaListener() {
                @Override
                protected void onError(MediaEnum mediaEnum) {
                    super.onError(mediaEnum);
                    // An error also sets canPlay so that the loading dialog can close, and the
                    // subclass is told through playFailed.
                    canPlay = true;
                    cancelDialog();
                    playFailed();
                }

                @Override
                protected void onAction(MediaActionEnum action) {
                    switch (action.id) {
                        case 7:
                            // The first argument of action 7 is parsed as the track length; this
                            // is the point at which the audio side counts as ready.
                            durationTime = Long.valueOf(action.obj[0].toString());
                            canPlay = true;
                            cancelDialog();
                            break;
                        case 8:
                            mControllerBtn.setImageResource(R.mipmap.course_stop);
                            break;
                        case 10:
                            mControllerBtn.setImageResource(R.mipmap.course_begin);
                            break;
                        case 9:
                            //播放状态更新回调
                            playIng(Long.valueOf(action.obj[0].toString()));
                            break;
                        case 13:
                            //歌曲播放完成回调
                            playComplete();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Empty hook called after a media error. Subclasses override it to react, for example by
     * showing a message.
     */
    protected void playFailed() {
    }

    /**
     * 播放进度回调
     *
     * @param playIngTime 播放到的时机时间
     */
    protected abstract void playIng(long playIngTime);

    /**
     * 播放完成回调
     */
    protected abstract void playComplete();

    private void loadDialog() {
        new JiaoChangDialog.Builder(this).dialogEnum(JiaoChangDialog.DialogEnum.LOADING)
                .exclusiveMode()
                .build()
                .show();
    }

    private void cancelDialog() {
        // Closes the dialog only when both sides are ready. This lets the media path and the point
        // path call it in any order, and whichever finishes last closes the dialog.
        if (canPlay && frequencyDataReady) {
            JiaoChangDialog.closeDialog();
        }
    }

    /**
     * Reads the whole file into one string, parses it as a JSON object and passes its "data" array
     * to the subclass.
     */
    private void readPointData(String pointData) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(pointData));
            String readString = reader.readLine();
            StringBuilder builder = new StringBuilder();
            while (readString != null) {
                builder.append(readString);
                readString = reader.readLine();
            }
            JSONArray data = new JSONObject(builder.toString()).optJSONArray("data");
            resolvePointData(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The data side is marked ready even when reading or parsing fails. A missing or bad
            // file then leaves an empty graph instead of a dialog that never closes.
            frequencyDataReady = true;
            cancelDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // When the activity pauses while audio is playing, it makes the same resumePlay call that
        // the controller button uses.
        if (MediaManager._ins().isPlaying()) {
            MediaManager._ins().resumePlay();
        }
    }

    @Override
    public void finish() {
        // Playback is stopped and the shared player released before the activity finishes.
        MediaManager._ins().stopPlay();
        MediaManager._ins().release();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the download listener from the singleton manager; the listener exists only
        // if a download was started.
        if (mDownloadListener != null)
            DownloadManager._ins().removeListener(mDownloadListener);
    }

    /**
     * Receives results for every download on the shared manager, but acts only on the one whose id
     * matches downId.
     */
    private class PointDataDownloadListener extends DownloadListener {
        @Override
        protected void onFail(long id, String tips) {
            if (downId == id) {
                // A failed download still marks the data side ready so that the dialog can close.
                frequencyDataReady = true;
                cancelDialog();
            }
        }

        @Override
        protected void onSuccess(long id, String filename, String fileLocalPath, String newFilePath) {
            if (downId == id) {
                // The path of the saved file is the folder followed by the file name.
                readPointData(newFilePath + filename);
            }
        }
    }
}
