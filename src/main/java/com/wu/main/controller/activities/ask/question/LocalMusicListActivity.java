/*
 * Browses folders from SDCardConfig.ROOT_FILE downward to pick an audio file. getFileList lists
 * one folder into the adapter and records it in parentFile. backToTop reads parentFile to climb
 * one level, or closes the screen at the root; the title's left button and the system back key
 * both go through it. Tapping a folder descends into it, while a file is chosen through the
 * adapter's import callback, which returns its duration and path and closes.
 */
package com.wu.main.controller.activities.ask.question;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.titleview.ListTitleView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.controller.adapters.ask.LocalMusicListAdapter;
import com.wu.main.widget.title.TitleView;

import java.io.File;
import java.util.ArrayList;

public class LocalMusicListActivity extends BaseActivity {

    private ListTitleView list_title_view;
    private LocalMusicListAdapter mAdapter;
    /**
     * Folder currently listed; every getFileList call replaces it.
     */
    private File parentFile;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.local_music_list_layout);
        TitleView title_view = (TitleView) findViewById(R.id.title_view);
        title_view.setLeftClickListener(new TitleView.IOnLeftBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                backToTop();
            }
        });
        BaseListView mListView = (BaseListView) findViewById(R.id.list_view);
        list_title_view = (ListTitleView) findViewById(R.id.list_title_view);
        mAdapter = new LocalMusicListAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setImportListener(new LocalMusicListAdapter.IImportListener() {
            @Override
            public void OnImportListener(int duration, String path) {
                setResult(Activity.RESULT_OK, new Intent().putExtra("local_music_duration", duration).putExtra("local_music_path", path));
                finish();
            }
        });
        mListView.setOnItemClickListener(new OnBaseItemClickListener() {
            @Override
            public void onBaseItemClick(AdapterView<?> parent, View view, int position, long id) {
                // File rows do nothing here; they are picked through the adapter's import callback
                // instead.
                File file = mAdapter.getItem(position);
                if (file.isDirectory()) {
                    getFileList(file.getAbsolutePath());
                }
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        getFileList(SDCardConfig.ROOT_FILE.getPath());
    }

    private void getFileList(String path){
        ArrayList<File> fileList = new ArrayList<>();
        parentFile = new File(path);
        list_title_view.setTitleText(parentFile.getPath());
        // listFiles gives null when the path is not a readable folder, and the adapter then gets
        // an empty list.
        File[] files = parentFile.listFiles();
        if (files != null)
            for (File file : files) {
                if (file != null) {
                    String name = file.getName();
                    if ( file.isDirectory() ) {
                        // hidden and empty folders are skipped
                        if ( !name.startsWith(".") ) {
                            // Any entry counts, so a folder that holds only hidden files is still
                            // listed.
                            String[] list = file.list();
                            if ( list != null && list.length > 0 )
                                fileList.add(file);
                        }
                    } else {
                        String type = SDCardUtils.getFileTypeByName(file.getName());
                        // A file is kept only when getFileTypeByName returns one of these four
                        // dotted audio types; all other files are left out.
                        if (".mp3".equals(type) || ".m4a".equals(type) || ".aac".equals(type) || ".wav".equals(type))
                            fileList.add(file);
                    }
                }
            }
        mAdapter.setData(fileList);
    }

    private void backToTop() {
        String parentPath = parentFile.getPath();
        // The root is recognised by comparing path strings, which keeps the user from climbing
        // above ROOT_FILE.
        if (parentFile == null || parentPath.equals(SDCardConfig.ROOT_FILE.getPath())) {
            finish();
        } else {
            // Going up lists the parent folder, which in turn becomes parentFile.
            getFileList(parentFile.getParent());
        }
    }


    @Override
    public void onBackPressed() {
        backToTop();
    }
}
