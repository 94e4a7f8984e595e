/*
 * Fetches one lyric file and hands its text back to the caller. open starts this screen for a
 * result with song name, singer and lyric URL as extras. receiveParam reads them back and
 * initViews puts the names on screen, so receiveParam has to run first. initData downloads the
 * lyric through the shared DownloadManager behind a loading dialog that cannot be dismissed. The
 * listener then parses the file into lrcText and shows it, and the sing button returns lrcText
 * under "lyric" and closes.
 */
package com.wu.main.controller.activities.ask.lrc;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.tools.haochang.file.download.DownloadListener;
import com.wu.main.tools.haochang.file.download.DownloadManager;
import com.wu.main.tools.haochang.lyric.LyricParserWithRE;

public class LrcDetailActivity extends BaseActivity {

    /**
     * The extra keys used here must match the ones receiveParam reads back.
     */
    public static void open(BaseActivity context, String songName, String singerName, String lrcUrl, int requestCode) {
        context.startActivityForResult(new Intent(context, LrcDetailActivity.class)
                .putExtra("mSongName", songName)
                .putExtra("mSingerName", singerName)
                .putExtra("mLrcUrl", lrcUrl), requestCode);
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        mSongName = getIntent().getStringExtra("mSongName");
        mSingerName = getIntent().getStringExtra("mSingerName");
        mLrcUrl = getIntent().getStringExtra("mLrcUrl");
    }

    private BaseTextView mBtvSongName, mBtvSinger, mBtvLrcText;
    private String mSongName, mSingerName, mLrcUrl;
    private String lrcText, lrcLocalPath;
    /**
     * Task id of this screen's own download; both listener callbacks compare against it, so
     * callbacks for any other download are ignored.
     */
    private long mDownloadTaskId;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_lrc_detail);
        mBtvSongName = (BaseTextView) findViewById(R.id.btv_song_name);
        mBtvSinger = (BaseTextView) findViewById(R.id.btv_singer);
        mBtvSongName.setText(mSongName);
        mBtvSinger.setText(mSingerName);
        ShapeButton mSbSing = (ShapeButton) findViewById(R.id.sb_sing);
        mSbSing.setOnClickListener(this);
        mBtvLrcText = (BaseTextView) findViewById(R.id.btv_lrc_text);
    }

    @Override
    protected void initData() {
        super.initData();
        // With no lyric URL nothing is downloaded and no dialog is shown, so lrcText stays null.
        if (!TextUtils.isEmpty(mLrcUrl)) {
            DownloadManager._ins().addListener(downloadListener);
            // The current time in milliseconds serves as the task id, and the listener is
            // registered before the download starts so it is in place for any callback of this
            // task.
            mDownloadTaskId = TimeUtils.getCurrentTimeMilli();
            new JiaoChangDialog.Builder(this)
                    .dialogEnum(JiaoChangDialog.DialogEnum.LOADING)
                    .cancelableOnTouchOutside(false)
                    .cancelable(false).build().show();
            // The local file name is derived from the URL, so the same lyric URL always maps to
            // the same file under LRC_PATH.
            lrcLocalPath = SDCardConfig.LRC_PATH + SDCardUtils.getFilenameWithPath(mLrcUrl, true);
            DownloadManager._ins().download(mDownloadTaskId, mLrcUrl, lrcLocalPath);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // If the download failed or has not finished yet, lrcText is still null and null is what
        // the caller receives.
        setResult(Activity.RESULT_OK, new Intent().putExtra("lyric", lrcText));
        finish();
    }

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        protected void onFail(long downloadTaskId, String msg) {
            // On failure only the dialog closes; the lyric area stays empty and the sing button
            // still works.
            if (downloadTaskId == mDownloadTaskId) {
                JiaoChangDialog.closeDialog();
            }
        }

        @Override
        protected void onSuccess(long downloadTaskId, String filename, String loadUrl, String saveLocalPath) {
            if (downloadTaskId == mDownloadTaskId) {
                // The file is parsed from the path the manager reports for this task, not from
                // lrcLocalPath.
                lrcText = LyricParserWithRE.parseLyricFileToNewData(saveLocalPath);
                JiaoChangDialog.closeDialog();
                mBtvLrcText.setText(lrcText);
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        DownloadManager._ins().removeListener(downloadListener);
    }
}
