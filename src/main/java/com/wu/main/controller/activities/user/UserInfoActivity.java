/*
 * Lets the signed-in user view and edit nickname, gender, district and avatar. initData fills the
 * labels from the shared BaseUserInfo record, sets up the avatar and gender list dialogs and the
 * photo picker, and fills in the location. It uses a location fix LocationManager already holds,
 * or else registers a listener before starting it. Each edit changes the shared record and sends a
 * full update through UserData with avatar id, gender, nickname, city, province and token. A new
 * avatar is first uploaded, and its file name becomes the avatar id. Nickname and district come
 * from child activities whose results arrive in onActivityResult.
 */
package com.wu.main.controller.activities.user;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.model.data.user.UserData;
import com.wu.main.model.info.user.UserInfo;
import com.wu.main.tools.haochang.file.upload.OnUploadListener;
import com.wu.main.tools.haochang.file.upload.fileinfo.FilePicture;
import com.wu.main.tools.haochang.photo.IPhotoPickListener;
import com.wu.main.tools.haochang.photo.PhotoInfo;
import com.wu.main.tools.haochang.photo.PhotoPickManager;
import com.wu.main.tools.thirdparty.baidu.LocationDataInfo;
import com.wu.main.tools.thirdparty.baidu.LocationManager;
import com.wu.main.widget.image.HeaderImageView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity {

    // 头像控件
    private HeaderImageView mUserHeader;
    // 性别
    private ArrayList<String> mSexList;

    /**
     * Labels for the avatar dialog. onAvatarClick compares the chosen label with the same string
     * resources to pick camera or album, so the text here must match them.
     */
    private ArrayList<String> mAvatarModifyDataType;

    /**
     * Created in initData for avatar picking. Camera and album results reach it through
     * onActivityResult.
     */
    private PhotoPickManager mPickManager;

    // 性别展示控件
    private BaseTextView mSexTv;
    // 区县展示控件
    private BaseTextView mDistrictTv;
    // 昵称展示控件
    private BaseTextView mNickNameTv;


    /**
     * Request code for ChooseProvinceActivity; its result carries "SelectProvince" and
     * "SelectCity".
     */
    public static final int CHOOSE_REQUEST_CODE = 100;

    /**
     * Request code for ModifyNicknameActivity; its result carries "nickname".
     */
    public static final int MODIFY_NICKNAME_CODE = 200;
    /**
     * 省
     */
    private String mProvince;
    /**
     * 市
     */
    private String mCity;
    /**
     * Path of the compressed picked image. onPickResult sets it and commitAvatar uploads it.
     */
    private String newAvatarPath;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_user);
        Click click = new Click();
        findViewById(R.id.nickname_layout).setOnClickListener(click);
        mUserHeader = (HeaderImageView) findViewById(R.id.user_header);
        mUserHeader.setOnClickListener(click);
        mNickNameTv = (BaseTextView) findViewById(R.id.nick_tv);
        findViewById(R.id.sex_layout).setOnClickListener(click);
        findViewById(R.id.district_layout).setOnClickListener(click);
        mSexTv = (BaseTextView) findViewById(R.id.sex_tv);
        mDistrictTv = (BaseTextView) findViewById(R.id.district_tv);
    }

    @Override
    protected void initData() {
        super.initData();
        UserInfo userInfo = BaseUserInfo.getUserInfo();
        mNickNameTv.setText(userInfo.getNickname());
        // Gender 1 shows the man label; any other value, 2 included, shows woman.
        mSexTv.setText(userInfo.getGender() == 1 ? R.string.man : R.string.woman);
        // With no location or an empty city, the unknown-district string is shown.
        if (userInfo.getLocation() != null && !TextUtils.isEmpty(userInfo.getLocation().getCity())) {
            mDistrictTv.setText(userInfo.getLocation().getCity());
        } else {
            mDistrictTv.setText(R.string.unknow_district);
        }

        mAvatarModifyDataType = new ArrayList<>();
        mAvatarModifyDataType.add(getString(R.string.camera));
        mAvatarModifyDataType.add(getString(R.string.fromAlbum));

        mSexList = new ArrayList<>();
        mSexList.add(getString(R.string.man));
        mSexList.add(getString(R.string.woman));
        mUserHeader.setImage(userInfo.getAvatarUrl());

        // For a single pick, the local file is shown at once as a decoded file URI, and then
        // commitAvatar uploads it. Picks without a compressed path are ignored.
        mPickManager = new PhotoPickManager(this, PhotoPickManager.PickType.TYPE_AVATAR, new IPhotoPickListener() {

            @Override
            public void onPickResult(PhotoInfo info) {
                if (info != null && !TextUtils.isEmpty(info.getCompressPhotoPath())) {
                    newAvatarPath = info.getCompressPhotoPath();
                    mUserHeader.setImage(Uri.decode(Uri.fromFile(new File(newAvatarPath)).toString()));

                    commitAvatar();
                }
            }

            @Override
            public void onPickResult(ArrayList<PhotoInfo> mList) {

            }
        });

        // A held fix with an empty city counts as none, so the listener path is taken. The
        // listener is registered before init so the first fix it reports is caught.
        LocationDataInfo locationDataInfo = LocationManager.getInstance().get();
        if (locationDataInfo != null && !TextUtils.isEmpty(locationDataInfo.getCity())) {
            updateDistrictInfo(locationDataInfo);
        } else {
            LocationManager.getInstance().registerLocationManagerListener(new LocationManager.ILocationManagerListener() {
                @Override
                public void onReceive(LocationDataInfo info) {
                    if (info != null){
                        updateDistrictInfo(info);
                    }
                }
            });
            LocationManager.getInstance().init(getApplicationContext(), false);
        }
    }

    /**
     * Stores the fix in the shared record and sends the full profile with the current avatar id,
     * gender and nickname plus the fix's city and province. Both callbacks are empty, so the
     * result is not reported and the district label is not changed here.
     */
    private void updateDistrictInfo(LocationDataInfo info){
        UserInfo userInfo = BaseUserInfo.getUserInfo();
        userInfo.setLocation(info);
        // 更新本地并提交用户信息
        new UserData(this).setUpdateInfoListener(new UserData.IUpdateUserInfoListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            @Override
            public void onFailed() {

            }
        }).upDateUserInfo(
                userInfo.getAvatarId(),
                String.valueOf(userInfo.getGender()),
                userInfo.getNickname(),
                userInfo.getLocation().getCity(),
                userInfo.getLocation().getProvince(),
                BaseUserInfo.getToken(), false);
    }


    /**
     * Opens a list dialog. The selected position is mapped to its label and passed to the picker's
     * camera or album flow, whose result returns through onActivityResult.
     */
    private void onAvatarClick() {
        new JiaoChangDialog.Builder(UserInfoActivity.this).dialogEnum(JiaoChangDialog.DialogEnum.LIST)
                .onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {

                    @Override
                    public void onSelectItem(int position) {
                        String selectedType = mAvatarModifyDataType.get(position);
                        if (!TextUtils.isEmpty(selectedType)) {
                            if (selectedType.equals(getString(R.string.camera))) {
                                mPickManager.onCameraClick();
                            } else if (selectedType.equals(getString(R.string.fromAlbum))) {
                                mPickManager.onAlbumClick();
                            }

                        }
                    }
                }).dialogList(mAvatarModifyDataType).cancelable(true).build().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The district label shows only the city. Province and city are saved at once with the
        // current avatar, and again on the next modifyUserInfo call.
        if (requestCode == CHOOSE_REQUEST_CODE && data != null) {
            mProvince = data.getStringExtra("SelectProvince");
            mCity = data.getStringExtra("SelectCity");
            mDistrictTv.setText(mCity);
            modifyUserInfo(BaseUserInfo.getUserInfo().getAvatarId());

        } else if (resultCode == RESULT_OK) {
            // Any other OK result, the nickname one included, is passed to the picker.
            mPickManager.onActivityResult(requestCode, resultCode, data);
        }

        // This check runs apart from the branch above. The label changes only on an OK result that
        // carries data.
        if (requestCode == MODIFY_NICKNAME_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                mNickNameTv.setText(data.getStringExtra("nickname"));
            }
        }
    }

    /**
     * Sends an update only when the chosen gender differs from the stored one, with 1 for man and
     * 2 for woman. For example, stored 1 and man chosen sends nothing, while stored 1 and woman
     * chosen stores 2 and sends it.
     */
    private void checkSex() {
        new JiaoChangDialog.Builder(this).dialogEnum(JiaoChangDialog.DialogEnum.LIST)
                .onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {

                    @Override
                    public void onSelectItem(int position) {
                        String selectedType = mSexList.get(position);
                        if (!TextUtils.isEmpty(selectedType)) {
                            // Read before any change so it can be compared with the choice.
                            int gender = BaseUserInfo.getUserInfo().getGender();
                            if (selectedType.equals(getString(R.string.man))) {
                                if (gender != 1) {
                                    BaseUserInfo.getUserInfo().setGender(1);
                                    new UserData(UserInfoActivity.this)
                                            .upDateUserInfo(BaseUserInfo.getUserInfo().getAvatarId(),
                                                    String.valueOf(BaseUserInfo.getUserInfo().getGender()),
                                                    BaseUserInfo.getUserInfo().getNickname(),
                                                    BaseUserInfo.getUserInfo().getLocation().getCity(),
                                                    BaseUserInfo.getUserInfo().getLocation().getProvince(),
                                                    BaseUserInfo.getToken(), false);
                                }
                            } else if (selectedType.equals(getString(R.string.woman))) {
                                if (gender != 2) {
                                    BaseUserInfo.getUserInfo().setGender(2);

                                    new UserData(UserInfoActivity.this)
                                            .upDateUserInfo(BaseUserInfo.getUserInfo().getAvatarId(),
                                                    String.valueOf(BaseUserInfo.getUserInfo().getGender()),
                                                    BaseUserInfo.getUserInfo().getNickname(),
                                                    BaseUserInfo.getUserInfo().getLocation().getCity(),
                                                    BaseUserInfo.getUserInfo().getLocation().getProvince(),
                                                    BaseUserInfo.getToken(), false);
                                }
                            }
                            // The label is rewritten even when no request was sent.
                            mSexTv.setText(selectedType);
                        }
                    }
                }).dialogList(mSexList).cancelable(true).build().show();
    }

    /**
     * Routes taps by view id. The four ids are the views given this listener in initViews.
     */
    class Click extends OnBaseClickListener {

        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.user_header:
                    onAvatarClick();
                    break;
                case R.id.nickname_layout:
                    startActivityForResult(new Intent(UserInfoActivity.this,
                            ModifyNicknameActivity.class), MODIFY_NICKNAME_CODE);
                    break;
                case R.id.sex_layout:
                    checkSex();
                    break;
                case R.id.district_layout:
                    chooseCity();
                    break;
            }
        }

    }

    /**
     * Starts the picker with empty province and city. The choice comes back under the same keys
     * with CHOOSE_REQUEST_CODE.
     */
    private void chooseCity() {
        Intent intent = new Intent(this,
                ChooseProvinceActivity.class);
        intent.putExtra("SelectProvince", "");
        intent.putExtra("SelectCity", "");
        startActivityForResult(intent, CHOOSE_REQUEST_CODE);
    }

    /**
     * With a picked path, uploads the file and sends the profile when the upload completes.
     * Without one, it resends the current avatar id. An upload error only closes the dialog and
     * sends no profile update.
     */
    private void commitAvatar() {
        UserData data = new UserData(UserInfoActivity.this);

        if (!TextUtils.isEmpty(newAvatarPath)) {
            data.uploadAvatar(newAvatarPath,
                    new OnUploadListener<FilePicture, Boolean>() {

                        @Override
                        public void onWaiting(FilePicture fileInfo) {

                        }

                        @Override
                        public void onStart(FilePicture fileInfo) {
                        }

                        @Override
                        public void onPercentChange(FilePicture fileInfo, int percent) {

                        }

                        @Override
                        public void onError(FilePicture fileInfo, UploadCodeEnum messageCode) {
                            JiaoChangDialog.closeDialog();
                        }

                        @Override
                        public void onComplete(FilePicture fileInfo, Boolean result) {

                            // The uploaded file's name is sent as the new avatar id.
                            modifyUserInfo(fileInfo.getFileName());
                        }
                    });
        } else {
            modifyUserInfo(BaseUserInfo.getUserInfo().getAvatarId());
        }


    }

    /**
     * Copies the province and city picked earlier into the shared location, skipping empty ones so
     * they don't blank the stored values, then sends the full update. For example, an empty
     * mProvince with mCity set changes only the city.
     */
    private void modifyUserInfo(String avatarId) {
        UserInfo userinfo = BaseUserInfo.getUserInfo();
        if (!TextUtils.isEmpty(mProvince)) {
            userinfo.getLocation().setProvince(mProvince);
        }
        if (!TextUtils.isEmpty(mCity)) {
            userinfo.getLocation().setCity(mCity);
        }
        new UserData(UserInfoActivity.this).setUpdateInfoListener(new UserData.IUpdateUserInfoListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            @Override
            public void onFailed() {

            }
        }).upDateUserInfo(avatarId,
                String.valueOf(userinfo.getGender()),
                userinfo.getNickname(),
                userinfo.getLocation().getCity(),
                userinfo.getLocation().getProvince(),
                BaseUserInfo.getToken(), false);

    }
}
