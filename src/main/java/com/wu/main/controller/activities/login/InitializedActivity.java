/*
 * Finishes a new account's profile after login by collecting a nickname, a gender and an optional
 * avatar, then sending them to the server. The intent carries the login response JSON and the
 * login type; initData takes the token and user id from the JSON and, for QQ, Sina Weibo or WeChat
 * logins, prefills the nickname, gender and a downloaded avatar from the platform account. The
 * user can replace the avatar with a camera or album pick, and both paths write the same
 * mHeaderPath field. On commit the nickname is validated, a blocking loading dialog opens, the
 * avatar is uploaded if its file exists, and then the profile update is sent. Success completes
 * the login, clears the platform's stored data and finishes the screen. bindUserInfo writes to
 * views, so initViews must run before initData.
 */
package com.wu.main.controller.activities.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.edittext.EditTextWithCleanIcon;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.AppUtils;
import com.wu.main.app.utils.FormatRulesUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.app.utils.UserInfoUtils;
import com.wu.main.model.data.login.LoginData;
import com.wu.main.model.data.user.UserData;
import com.wu.main.model.info.app.LoginCompleteAction;
import com.wu.main.tools.haochang.file.download.DownloadListener;
import com.wu.main.tools.haochang.file.download.DownloadManager;
import com.wu.main.tools.haochang.file.upload.FileUploadManger;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FilePicture;
import com.wu.main.tools.haochang.file.upload.upload.BucketEnum;
import com.wu.main.tools.haochang.photo.IPhotoPickListener;
import com.wu.main.tools.haochang.photo.PhotoInfo;
import com.wu.main.tools.haochang.photo.PhotoPickManager;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformUserInfo;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformUtilsBase;
import com.wu.main.tools.thirdparty.qq_sina_wechat.qq.QqUtils;
import com.wu.main.tools.thirdparty.qq_sina_wechat.sina.SinaWeiboUtils;
import com.wu.main.tools.thirdparty.qq_sina_wechat.wechat.WeChat;
import com.wu.main.widget.title.TitleView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善资料
 */
public class InitializedActivity extends BaseActivity {

    /**
     * 用户json消息
     */
    public static final String USER_JSON = "user_json";

    /**
     * 登录类型
     */
    public static final String LOGIN_TYPE = "login_type";

    private ImageView mWonManBtn, mManBtn, mUserHeaderIv;
    private EditTextWithCleanIcon mNickEdit;
    private ShapeButton mCommitBtn;

    /**
     * mSex uses 1 for man and 2 for woman. It starts at 2, so the update request sends "2" unless
     * a gender is picked or prefilled.
     */
    private int mSex = 2, mLoginType;
    private int mUid;
    /**
     * An empty mHeaderPath means no avatar. commitData uploads only when this path names an
     * existing file.
     */
    private String mNickName, mUserToken, mHeaderPath = "";
    private LoginCompleteAction action;

    private InputMethodManager mManager;

    private PhotoPickManager mPickManager;
    private ArrayList<String> mAvatarModifyDataType;
    private DownloadListener mDownListener;
    private DisplayImageOptions options;

    /**
     * The action extra is added only when non-null, and receiveParam checks for it with hasExtra.
     * NEW_TASK lets a non-Activity context start this screen, and CLEAR_TASK finishes whatever the
     * task already held.
     */
    public static void open(Context act, String userJson, int loginType, LoginCompleteAction action) {
        Intent intent = new Intent(act, InitializedActivity.class);
        intent.putExtra(USER_JSON, userJson);
        intent.putExtra(LOGIN_TYPE, loginType);
        if(action != null) intent.putExtra(IntentConstant.IntentKey_login_action, action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RoundedBitmapDisplayer(138) rounds the avatar bitmap's corners with a radius of 138
        // pixels. Every avatar display in showUserHeader uses these options.
        options = LoadImageUtils.getBuilder().displayer(new RoundedBitmapDisplayer(138)).build();
    }

    @Override
    protected void initViews() {
        super.initViews();
        mManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        setContentView(R.layout.initialized_user_info_layout);

        ((TitleView) findViewById(R.id.title_view)).setTitle("完善资料");
        mCommitBtn = (ShapeButton) findViewById(R.id.commit_btn);
        // The button stays disabled until afterTextChanged sees a nickname that is not blank.
        mCommitBtn.setEnabled(false);
        mNickEdit = ((EditTextWithCleanIcon) findViewById(R.id.nick_edit));
        mNickEdit.setClickListener(new EditTextWithCleanIcon.BtnClickListener() {
            @Override
            public void rightClick() {
                new WarningDialog.Builder(InitializedActivity.this)
                        .setContent("昵称长度为2-14字，可使用系统自带表情、汉字、字母、数字、下划线、中划线、空格")
                        .setIconEnum(WarningDialog.warningIconEnum.warning)
                        .isDismissOnKeyBack(true)
                        .isDismissOnTouchOutside(true)
                        .build()
                        .show();

            }
        });
        mNickEdit.setEditTextWatcher(new EditTextWithCleanIcon.EditTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //计算字数
                int calculateSize = FormatRulesUtils.getWordSize(s.toString());
                // getWordSize may weight characters differently from length(), so the limit of 14
                // is in its units. Cutting at start drops the newly typed characters and also any
                // text after the insertion point, and the cursor is put back at start.
                if (calculateSize > 14) {
                    mNickEdit.getEditText().setText(s.toString().substring(0, start));
                    mNickEdit.getEditText().setSelection(start);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means a nickname of only spaces keeps the button disabled.
                mCommitBtn.setEnabled(s.toString().trim().length() > 0);
            }
        });

        mManBtn = (ImageView) findViewById(R.id.man_btn);
        mWonManBtn = (ImageView) findViewById(R.id.woman_btn);

        // Two 80dp icons share the screen width with three equal gaps. For example, at 1080px
        // width and density 3, each icon is 240px, so the margin is (1080 - 480) / 3 = 200px. Only
        // left margins are set, one per icon.
        int margin = (DeviceConfig.displayWidthPixels() - (DipPxConversion.dip2px(this, 80.0F) * 2)) / 3;  //margin
        LinearLayout.LayoutParams mManParams = (LinearLayout.LayoutParams) mManBtn.getLayoutParams();
        LinearLayout.LayoutParams mWomanParams = (LinearLayout.LayoutParams) mWonManBtn.getLayoutParams();
        mManParams.leftMargin = margin;
        mWomanParams.leftMargin = margin;

        // One listener serves all four views, and Click dispatches on the view id.
        Click click = new Click();

        mManBtn.setVisibility(View.VISIBLE);
        mWonManBtn.setVisibility(View.VISIBLE);

        mUserHeaderIv = ((ImageView) findViewById(R.id.header_iv));

        mUserHeaderIv.setOnClickListener(click);
        mManBtn.setOnClickListener(click);
        mWonManBtn.setOnClickListener(click);
        mCommitBtn.setOnClickListener(click);

        // The dialog list in onAvatarClick shows these entries, and onSelectItem maps the chosen
        // position back into this list. The order here therefore decides the order of the menu.
        mAvatarModifyDataType = new ArrayList<>();
        mAvatarModifyDataType.add(getString(R.string.camera));
        mAvatarModifyDataType.add(getString(R.string.fromAlbum));

        // Only the single-photo callback does anything. A picked photo's compressed path replaces
        // mHeaderPath, including a path set earlier by a platform avatar download.
        mPickManager = new PhotoPickManager(this, PhotoPickManager.PickType.TYPE_AVATAR, new IPhotoPickListener() {
            @Override
            public void onPickResult(PhotoInfo result) {
                if (result != null && !TextUtils.isEmpty(result.getCompressPhotoPath())) {
                    // 本地头像
                    mHeaderPath = result.getCompressPhotoPath();
                    showUserHeader(mHeaderPath);
                }
            }

            @Override
            public void onPickResult(ArrayList<PhotoInfo> result) {

            }
        });
    }

    /**
     * Uri.fromFile percent-encodes the path. Uri.decode turns sequences such as %20 back into a
     * space before the string reaches ImageLoader.
     */
    private void showUserHeader(String localPath) {
        final Uri uri = Uri.fromFile(new File(localPath));
        String url = Uri.decode(uri.toString());
        ImageLoader.getInstance().displayImage(url, mUserHeaderIv, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Once the rounded bitmap is loaded, the view's background placeholder is removed
                // so only the image shows.
                mUserHeaderIv.setBackgroundDrawable(null);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    @Override
    protected void receiveParam() {
        super.receiveParam();
        Intent intent = getIntent();
        if (intent.hasExtra(IntentConstant.IntentKey_login_action)) {
            this.action = intent.getParcelableExtra(IntentConstant.IntentKey_login_action);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        String mUserJson = getIntent().getStringExtra(USER_JSON);
        // A missing extra gives 0, which prefills nothing unless a LoginData constant equals 0.
        mLoginType = getIntent().getIntExtra(LOGIN_TYPE, 0);

        UserInfoUtils.updateToken("", true);

        // Without the JSON, mUserToken stays null, mUid stays 0, and no platform data is read.
        if (mUserJson != null) {
            try {
                JSONObject jsonObject = new JSONObject(mUserJson);
                // getString throws if "authorizeToken" is absent, and control then jumps to the
                // catch, so mUid is not read either and stays 0.
                mUserToken = jsonObject.getString("authorizeToken");
                mUid = JsonUtils.getJSONObject(jsonObject, "user").getInt("userId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            PlatformUtilsBase thirdPartyUtils = null;

            PlatformUserInfo userInfo = null;

            // QQ_LOGIN reads from QQ, SINA_LOGIN from Sina Weibo and WINCHAT_LOGIN from WeChat; any
            // other type leaves userInfo null, so nothing is prefilled.
            switch (mLoginType) {
                case LoginData.QQ_LOGIN:
                    thirdPartyUtils = new QqUtils(this);
                    userInfo = thirdPartyUtils.readUser(this);

                    break;
                case LoginData.SINA_LOGIN:
                    thirdPartyUtils = new SinaWeiboUtils(this);
                    userInfo = thirdPartyUtils.readUser(this);
                    break;
                case LoginData.WINCHAT_LOGIN:
                    thirdPartyUtils = new WeChat(this);
                    userInfo = thirdPartyUtils.readUser(this);
                    break;
            }

            // The helper is released right after its one readUser call, whichever platform created
            // it.
            if (thirdPartyUtils != null) {
                thirdPartyUtils.release();
            }
            if (userInfo != null) {
                bindUserInfo(userInfo);
            }
        }
    }

    private void bindUserInfo(PlatformUserInfo userInfo) {
        // The avatar is downloaded only when the platform gives a network URL. Otherwise
        // mHeaderPath stays empty and commit sends no avatar unless the user picks one.
        if (NetworkUtils.isNetUrl(userInfo.getAvatarUrl())) {
            // The file is named by user id; for example, uid 1024 gives CACHE_PATH + "1024.png".
            mHeaderPath = SDCardConfig.CACHE_PATH + mUid + ".png";
            // The listener is kept in mDownListener so onDestroy can remove it from the shared
            // DownloadManager instance.
            DownloadManager mDm = DownloadManager._ins().addListener(mDownListener = new DownloadListener() {
                @Override
                protected void onSuccess(long key, String taskId, String url, String path) {
                    // The download is keyed by mUid, so callbacks for other downloads on the same
                    // manager are ignored.
                    if (mUid == key) {
                        showUserHeader(path);
                    }
                }

                @Override
                protected void onFail(long key, String error) {

                }
            });
            mDm.download(mUid, userInfo.getAvatarUrl(), mHeaderPath);
        }
        mNickEdit.getEditText().setText(userInfo.getNickname());
        int sex = 2;
        // "f" gives woman (2). Any other value, including null, gives man (1), and calling equals
        // on the literal avoids a null dereference.
        if ("f".equals(userInfo.getGender())) {
            sex = 2;
        } else {
            sex = 1;
        }
        sexChange(sex);
    }

    /**
     * For a value of 1 or 2, exactly one icon shows as checked. The stored value is the one
     * updateInfo sends.
     */
    private void sexChange(int sex) {
        mManBtn.setImageResource(sex == 1 ? R.mipmap.login_gender_man_check : R.mipmap.login_gender_man_uncheck);
        mWonManBtn.setImageResource(sex == 2 ? R.mipmap.login_gender_woman_check : R.mipmap.login_gender_woman_uncheck);
        this.mSex = sex;
    }

    private void commitData() {
        String trimNickName = mNickEdit.getText().trim();
        if (FormatRulesUtils.isNickValid(this, trimNickName)) {
            mNickName = trimNickName;

            // The dialog cannot be cancelled by the user. It is closed by updateInfo's callbacks
            // or by the upload listener.
            new JiaoChangDialog.Builder(this)
                    .dialogEnum(JiaoChangDialog.DialogEnum.LOADING)
                    .cancelable(false)
                    .build()
                    .show();

            // If a platform avatar download has not finished, its file does not exist yet and the
            // profile is sent with no avatar.
            if (TextUtils.isEmpty(mHeaderPath) || !new File(mHeaderPath).exists()) {
                updateInfo("");

            } else {
                // The upload runs with the token and uid taken from the login JSON.
                // AvatarUploadListener then calls updateInfo with the uploaded file name or with
                // an empty id.
                FileUploadManger.getIns().uploadAvatar(this, new AvatarUploadListener(),
                        new FilePicture(mHeaderPath, BucketEnum.AVATAR.getBucket()),
                        mUserToken,
                        mUid);
            }
        }
    }

    /**
     * An empty avatarId sends the profile without an avatar. Every path through commitData ends
     * here, either directly or through AvatarUploadListener.
     */
    private void updateInfo(String avatarId) {
        UserData  userData = new UserData(this).setUpdateInfoListener(new UserData.IUpdateUserInfoListener() {
            @Override
            public void onSuccess(JSONObject json) {
                JiaoChangDialog.closeDialog();
                // Login is completed with the optional action taken from the intent. The stored
                // data of the platform used for sign-in is cleared afterwards.
                UserInfoUtils.loginComplete(InitializedActivity.this, action);
                switch (mLoginType) {
                    case LoginData.QQ_LOGIN:
                        QqUtils.clear(InitializedActivity.this);
                        break;
                    case LoginData.SINA_LOGIN:
                        SinaWeiboUtils.clear(InitializedActivity.this);
                        break;
                    case LoginData.WINCHAT_LOGIN:
                        WeChat.clear(InitializedActivity.this);
                        break;
                }
                finish();
            }

            @Override
            public void onFailed() {
                // On failure only the dialog closes. The screen stays open, so the user can press
                // commit again.
                JiaoChangDialog.closeDialog();
            }
        });

        // The gender goes as a string, so mSex 2 becomes "2". The two empty strings leave those
        // fields blank.
        userData.upDateUserInfo(avatarId, mSex + "", mNickName, "", "", mUserToken, true);
    }


    /**
     * Ids other than the four listed fall through and do nothing.
     */
    class Click extends OnBaseClickListener {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.header_iv:
                    onAvatarClick();
                    break;
                case R.id.man_btn:
                    sexChange(1);
                    break;
                case R.id.woman_btn:
                    sexChange(2);
                    break;
                case R.id.commit_btn:
                    commitData();
                    break;
            }
        }
    }


    private void onAvatarClick() {
        new JiaoChangDialog.Builder(this).dialogEnum(JiaoChangDialog.DialogEnum.LIST)
                .onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {
                    @Override
                    public void onSelectItem(int position) {
                        // The position indexes mAvatarModifyDataType because the same list was
                        // given to the dialog. Matching on the label text then picks camera or
                        // album.
                        String avatarModifyType = mAvatarModifyDataType.get(position);
                        if (!TextUtils.isEmpty(avatarModifyType)) {
                            if (avatarModifyType.equals(getString(R.string.camera))) {
                                mPickManager.onCameraClick();
                            } else if (avatarModifyType.equals(getString(R.string.fromAlbum))) {
                                mPickManager.onAlbumClick();
                            }
                        }
                    }
                })
                .dialogList(mAvatarModifyDataType)
                .cancelable(true)
                .build()
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results reach the picker. A cancelled camera or album screen leaves the
        // current avatar unchanged.
        if (resultCode == RESULT_OK) {
            mPickManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The Activity receives touches that no child view consumed, so tapping empty space hides
        // the keyboard. The checks for a focused view and a window token avoid passing null to the
        // InputMethodManager.
        if (event.getAction() == MotionEvent.ACTION_DOWN && InitializedActivity.this.getCurrentFocus() != null) {
            if (InitializedActivity.this.getCurrentFocus().getWindowToken() != null) {
                mManager.hideSoftInputFromWindow(
                        InitializedActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.closeApp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDownListener is set only when bindUserInfo started a download. Removing it stops the
        // shared manager from calling into this destroyed screen.
        if (mDownListener != null) {
            DownloadManager._ins().removeListener(mDownListener);
        }

    }

    private class AvatarUploadListener implements OnUploadListener<FilePicture, Boolean> {

        @Override
        public void onWaiting(FilePicture filePhoto) {

        }

        @Override
        public void onStart(FilePicture filePhoto) {

        }

        @Override
        public void onPercentChange(FilePicture filePhoto, int progress) {

        }

        /**
         * After an upload error the dialog closes and the profile is still sent without an avatar.
         * updateInfo does not reopen the dialog, so that request runs with no loading indicator.
         */
        @Override
        public void onError(FilePicture filePhoto, UploadCodeEnum errorCode) {
            JiaoChangDialog.closeDialog();
            updateInfo("");
        }

        @Override
        public void onComplete(FilePicture filePhoto, Boolean needUpdate) {
            // When needUpdate is true, the uploaded file name becomes the avatar id. When it is
            // false, the dialog closes first and the profile is sent with an empty avatar id.
            String avatar = "";
            if (needUpdate) {
                avatar = filePhoto.getFileName();
            } else {
                JiaoChangDialog.closeDialog();
            }
            updateInfo(avatar);
        }
    }
}
