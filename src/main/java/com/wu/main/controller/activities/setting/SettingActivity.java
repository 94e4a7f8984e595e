/*
 * Builds the settings screen. initViews sets up the list with a footer whose logout button calls
 * LoginData.loginOut, and initData fills SettingListAdapter with fixed rows. The click listener
 * routes item ids 1 to 9 to other screens or to cleanCache. Two rows carry live values, the
 * downloaded-course count from CurriculumDownInfoDao and the cache size from CleanupCacheFile, and
 * both are refreshed through replaceData. Download management and the mute test list open for a
 * result with code 200, and onActivityResult recounts downloads when either returns RESULT_OK.
 */
package com.wu.main.controller.activities.setting;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.CleanupCacheFile;
import com.wu.main.controller.activities.user.UserInfoActivity;
import com.wu.main.controller.adapters.setting.SettingListAdapter;
import com.wu.main.entity.course.TrainDownInfo;
import com.wu.main.model.data.login.LoginData;
import com.wu.main.model.database.curriculum.CurriculumDownInfoDao;
import com.wu.main.model.info.setting.SettingInfo;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：设置
 *
 */
public class SettingActivity extends BaseActivity {

    private ListView mListView;
    private SettingListAdapter mAdapter;
    /**
     * Shared by initData and onActivityResult to count downloaded course records.
     */
    private final CurriculumDownInfoDao dao = new CurriculumDownInfoDao();

    @Override
    protected void initViews() {
        setContentView(R.layout.setting_layout);
        ((TitleView) findViewById(R.id.title_view)).setTitle("设置");
        mListView = (ListView) findViewById(R.id.list_view);
        View footerView = LayoutInflater.from(this).inflate(R.layout.setting_footer_layout, null);
        footerView.findViewById(R.id.logout_btn).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                new LoginData(SettingActivity.this).loginOut(SettingActivity.this);
            }
        });
        // The footer is added before initData sets the adapter.
        mListView.addFooterView(footerView);
    }

    @Override
    protected void initData() {
        // A null result shows the download row as "0"; otherwise it shows the number of stored
        // records.
        List<TrainDownInfo> courseDownInfos = dao.queryAll(TrainDownInfo.class);
        ArrayList<SettingInfo> list = new ArrayList<>();
        // The first argument of each row matches a case in the click switch below; for example,
        // the cache row uses 5 and is replaced later with the same arguments.
        list.add(new SettingInfo(1, 0, "个人资料", ""));
        list.add(new SettingInfo(2, 1, getString(R.string.account_manager), ""));
        list.add(new SettingInfo(4, 2, "黑名单", ""));
        list.add(new SettingInfo(3, 0, "消息推送", ""));
        list.add(new SettingInfo(8, 1, getString(R.string.download_course_manage), courseDownInfos == null ? "0" :
                String.valueOf(courseDownInfos.size())));
        list.add(new SettingInfo(5, 2, "清理缓存", ""));
        list.add(new SettingInfo(9, 0, "静音测试", ""));
        list.add(new SettingInfo(6, 1, "关于", ""));
        list.add(new SettingInfo(7, 2, "反馈", ""));
        mAdapter = new SettingListAdapter(this, list);
        // The cache row starts with an empty value and is replaced with the size string once
        // CleanupCacheFile reports it.
        new CleanupCacheFile().getCacheSize(new CleanupCacheFile.ICalculateCacheSizeListener() {

            @Override
            public void cacheSize(String SizeStr) {
                mAdapter.replaceData(new SettingInfo(5, 2, "清理缓存", SizeStr));
            }

        });// 获得缓存的大小

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The long item id is cast to int to select the target; ids without a case do
                // nothing.
                switch ((int) id) {
                    case 1:
                        startActivity(new Intent(SettingActivity.this, UserInfoActivity.class));
                        break;
                    case 2:
                        // 账号管理
                        startActivity(new Intent(SettingActivity.this, AccountManagerActivity.class));
                        break;
                    case 3:
                        // 消息推送
                        startActivity(new Intent(SettingActivity.this, MessagePushActivity.class));
                        break;
                    case 4:
                        // 黑名单
                        startActivity(new Intent(SettingActivity.this, BlackListActivity.class));
                        break;
                    case 5:
                        // 清理缓存
                        cleanCache();
                        break;
                    case 6:
                        // 关于
                        startActivity(new Intent(SettingActivity.this, AboutActivity.class));
                        break;
                    case 7:
                        // 反馈
                        startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
                        break;
                    case 8:
                        // 课程下载管理
                        startActivityForResult(new Intent(SettingActivity.this, DownloadCourseManageActivity.class),
                                200);
                        break;
                    case 9:
                        // 静音测试
                        startActivityForResult(new Intent(SettingActivity.this, SilenceTestListActivity.class), 200);
                        break;
                }
            }
        });
    }

    /**
     * Asks for confirmation first; only the positive button cleans, and the negative and cancel
     * buttons leave everything unchanged.
     */
    private void cleanCache() {
        new WarningDialog.Builder(this).setTitle(R.string.setting_clean_cache).setContent(R.string
                .setting_clean_cache_hint).setButtonEnum(
                WarningDialog.warningButtonEnum.both).setPositiveText(R.string.sure).setNegativeText(R.string.cancel)
                .setListener(new WarningDialog.IOnWarningDialogListener() {

                    @Override
                    public void onPositiveClick() {
                        CleanupCacheFile cleanUP = new CleanupCacheFile();
                        // The done listener is set before cleaning starts, so the completion
                        // callback has a receiver.
                        cleanUP.setCleanCacheListener(new CleanupCacheFile.ICleanCacheListener() {

                            @Override
                            public void onCleanDone(String sizeStr) {
                                // The row is set to a fixed "0.0M" once cleaning reports done.
                                mAdapter.replaceData(new SettingInfo(5, 2, "清理缓存", "0.0M"));
                            }
                        });
                        cleanUP.cleanCacheFiles();// 清理缓存
                    }

                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onOnlyCancelClick() {

                    }
                }).build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds the download row with a fresh count from the dao after a returning screen
        // reports success.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            int size = dao.queryAll(TrainDownInfo.class).size();
            mAdapter.replaceData(new SettingInfo(8, 1, getString(R.string.download_course_manage),
                    String.valueOf(size)));
        }

    }
}
