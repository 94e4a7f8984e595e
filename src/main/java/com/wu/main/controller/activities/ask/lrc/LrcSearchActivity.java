/*
 * Searches lyrics by keyword and returns the chosen lyric's text to the caller under "lyric". The
 * keyboard's search action sends the keyword to LrcData, whose onResult fills the list through
 * refreshAdapter. A row tap opens LrcDetailActivity for a result, which onActivityResult passes
 * straight up. A row's sing button instead downloads that lyric here and returns its parsed text
 * once the file arrives.
 */
package com.wu.main.controller.activities.ask.lrc;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.utils.SoftKeyboardUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.adapters.ask.lrc.LrcListAdapter;
import com.wu.main.model.data.ask.lrc.LrcData;
import com.wu.main.model.info.ask.BeatInfo;
import com.wu.main.tools.haochang.file.download.DownloadListener;
import com.wu.main.tools.haochang.file.download.DownloadManager;
import com.wu.main.tools.haochang.lyric.LyricParserWithRE;
import com.wu.main.widget.title.SeekTitleBar;

import java.util.List;

public class LrcSearchActivity extends BaseActivity implements SeekTitleBar.ClickListener, TextView.OnEditorActionListener, LrcData.IBeatSearchListener, LrcListAdapter.ILrcListListener {

    private final int LRC_DETAIL_REQUEST = 100;

    private BaseListView mBlvList;
    private View mVEmpty;
    private LrcData data;
    private LrcListAdapter adapter;
    /**
     * Id of the download started by the sing button, matched by both listener callbacks. A second
     * tap replaces it, so an earlier, slower download no longer finishes the screen.
     */
    private long lrc_download_task;
    private String lrcText;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_lrc_search);
        SeekTitleBar titleBar = (SeekTitleBar) findViewById(R.id.seek_bar);
        titleBar.setClickListener(this);
        titleBar.setOnEditorActionListener(this);
        mBlvList = (BaseListView) findViewById(R.id.blv_list);
        mBlvList.setOnItemClickListener(new OnBaseItemClickListener() {
            @Override
            public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
                BeatInfo beatInfo = (BeatInfo) parent.getItemAtPosition(position);
                if ( beatInfo != null ) {
                    LrcDetailActivity.open(LrcSearchActivity.this, beatInfo.getName(), beatInfo.getSingerName(), beatInfo.getLyric(), LRC_DETAIL_REQUEST);
                }
            }
        });
        mVEmpty = findViewById(R.id.btv_empty);
    }

    @Override
    protected void initData() {
        super.initData();
        data = new LrcData(this);
        data.setSearchListener(this);
        DownloadManager._ins().addListener(downloadListener);
    }

    /**
     * The title bar's left, select and delete buttons do nothing on this screen; only the right
     * button acts, by backing out.
     */
    @Override
    public void leftBtnClick() {

    }

    @Override
    public void selectBtnClick() {

    }

    @Override
    public void deleteBtnClick() {

    }

    @Override
    public void rightBtnClick() {
        onBackPressed();
    }

    @Override
    public void onResult(boolean isSuccess, List<BeatInfo> list) {
        // A failed search changes nothing, so the previous rows or empty view stay as they were.
        if (isSuccess) {
            refreshAdapter(list);
        }
    }

    @Override
    public void onSingClick(BeatInfo beatInfo) {
        lrc_download_task = TimeUtils.getCurrentTimeMilli();
        // Same URL-derived file name as LrcDetailActivity uses, so both screens save a given lyric
        // to the same path.
        String lrc_local_path = SDCardConfig.LRC_PATH + SDCardUtils.getFilenameWithPath(beatInfo.getLyric(), true);
        DownloadManager._ins().download(lrc_download_task, beatInfo.getLyric(), lrc_local_path);
        // The user cannot dismiss this dialog; the listener's onFail or onSuccess for this task
        // closes it.
        new JiaoChangDialog.Builder(this).dialogEnum(JiaoChangDialog.DialogEnum.LOADING).cancelableOnTouchOutside(false).cancelable(false).build().show();
    }

    @Override
    public void finish() {
        super.finish();
        DownloadManager._ins().removeListener(downloadListener);
        SoftKeyboardUtils.closeSoftKeyBoard(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if ( actionId == EditorInfo.IME_ACTION_SEARCH ) {
            searchSongInfo(v.getText().toString());
        }
        // Returning false leaves the editor action unconsumed, so the default handling still runs
        // after the search starts.
        return false;
    }

    private void searchSongInfo(String keyword) {
        // An empty keyword takes the empty-list path in refreshAdapter instead of querying
        // LrcData.
        if ( TextUtils.isEmpty(keyword) ) {
            refreshAdapter(null);
        } else {
            data.lrcSearch(keyword);
        }
    }

    private void refreshAdapter(List<BeatInfo> list) {
        // The adapter is built on the first result and only refilled afterwards, so the sing
        // listener is attached once.
        if ( adapter == null ) {
            adapter = new LrcListAdapter(this, list);
            adapter.setSingListener(this);
            mBlvList.setAdapter(adapter);
        } else {
            adapter.setData(list);
        }
        // Exactly one of the list and the empty view is visible at a time.
        if ( CollectionUtils.isEmpty(list) ) {
            mBlvList.setVisibility(View.GONE);
            mVEmpty.setVisibility(View.VISIBLE);
        } else {
            mBlvList.setVisibility(View.VISIBLE);
            mVEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and canceled results are ignored; an OK result's Intent, with its
        // "lyric" extra, goes unchanged to this screen's caller.
        if ( requestCode == LRC_DETAIL_REQUEST && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private DownloadListener downloadListener = new DownloadListener() {
        @Override
        protected void onFail(long downloadTaskId, String msg) {
            // On failure only the dialog closes and the user stays on the results.
            if ( downloadTaskId == lrc_download_task ) {
                JiaoChangDialog.closeDialog();
            }
        }

        @Override
        protected void onSuccess(long downloadTaskId, String filename, String loadUrl, String saveLocalPath) {
            // On success the parsed text is returned under "lyric" and the search screen closes,
            // skipping the detail screen.
            if ( downloadTaskId == lrc_download_task ) {
                lrcText = LyricParserWithRE.parseLyricFileToNewData( saveLocalPath );
                JiaoChangDialog.closeDialog();
                setResult(Activity.RESULT_OK, new Intent().putExtra("lyric", lrcText));
                finish();
            }
        }
    };

}
