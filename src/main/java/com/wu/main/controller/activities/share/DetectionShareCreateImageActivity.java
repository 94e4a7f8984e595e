/*
 * Builds a square share card for a Stability, Intonation or Gamut detection result and hands it to
 * the base class to be saved as an image. receiveParam reads the result and the output path, and
 * initViews sizes the layout from the display width and fills it by check type. Most types can
 * capture as soon as the activity resumes, but Stability clears imageLoadComplete until its curve
 * data has been read from a local JSON file or downloaded and parsed. string2Obj, or a failed
 * download, sets the flag back and calls startCreateImage(), which waits for both
 * imageLoadComplete and isInResume before capturing after 50 ms.
 */
package com.wu.main.controller.activities.share;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.welrelia.main.TSStabilityPoint;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.ApiConfig;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.model.info.share.detection.BaseCheckResultShareInfo;
import com.wu.main.model.info.share.detection.GamutCheckResultShareInfo;
import com.wu.main.model.info.share.detection.IntonationDetectionRecordShareInfo;
import com.wu.main.model.info.share.detection.StabilityCheckResultShareInfo;
import com.wu.main.tools.haochang.file.download.DownloadListener;
import com.wu.main.tools.haochang.file.download.DownloadManager;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.stabilityview.StabilityCreateImageView;
import com.wu.main.widget.view.intonation.IntonationTestResultView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 绘制分享图片
 */
public class DetectionShareCreateImageActivity extends BaseCreateImageActivity {
    private BaseCheckResultShareInfo mShareResultInfo;
    private View detectionShareResultImageLayout;
    /**
     * Starts true so Intonation and Gamut results are captured on the first resume; only the
     * Stability branch sets it false until its curve data is ready.
     */
    private boolean imageLoadComplete = true;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        mShareResultInfo = getIntent().getParcelableExtra("checkResultShareInfo");
        shareImagePath = getIntent().getStringExtra("shareImagePath");
    }


    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.share_create_image_layout);
        detectionShareResultImageLayout = findViewById(R.id.detection_share_image_layout);
        /* 调整title背景图大小 */
        View linearLayout = findViewById(R.id.content_bg_layout);
        // The title background's height is a fixed fraction of the screen width, so on a 720
        // px-wide screen it is 350 px tall.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (DeviceConfig.displayWidthPixels() * 0.4861111f));
        int margin = DipPxConversion.dip2px(this, 40);
        // The top margin also scales with width, so on a 720 px-wide screen 720 × 0.38 = 273.6
        // truncates to 273 px, plus 40 dp margins on both sides.
        lp.setMargins(margin, (int) (DeviceConfig.displayWidthPixels() * 0.38f), margin, 0);
        linearLayout.setLayoutParams(lp);


        // The card is a square, display width on each side, which matches the width of the bitmap
        // the base class draws it into.
        detectionShareResultImageLayout.setLayoutParams(new FrameLayout.LayoutParams(DeviceConfig.displayWidthPixels(), DeviceConfig.displayWidthPixels()));
        initShareInfoImage();
    }

    @Override
    public void onResume() {
        super.onResume();
        startCreateImage();
    }

    /**
     * Reads a UTF-8 text file line by line and adds a newline after each line, so a file with
     * lines a and b gives "a\nb\n". On any exception it returns whatever was read so far, possibly
     * an empty string.
     */
    private String file2String(String file) {
        StringBuilder result = new StringBuilder("");
        try {
            File myFile = new File(file);
            FileInputStream inputStream = new FileInputStream(myFile);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }


    private void initShareInfoImage() {
        if (mShareResultInfo != null) {
            BaseTextView title = (BaseTextView) findViewById(R.id.title_view);
            final ImageView qr_code_iv = (ImageView) findViewById(R.id.qr_code_iv);
            final TextView qr_code_tv = (TextView) findViewById(R.id.qr_code_tv);
            // The QR caption starts hidden and is shown only if the QR image loads with a bitmap;
            // a failed load hides both views.
            qr_code_tv.setVisibility(View.GONE);
            DisplayImageOptions displayImageOptions = LoadImageUtils.getBuilder().build();
            ImageLoadingListener loadingListener = new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, android.view.View view) {
                    Logger.d("Fucker", "onLoadingStarted:");
                }

                @Override
                public void onLoadingFailed(String imageUri, android.view.View view, FailReason failReason) {
                    Logger.d("Fucker", "onLoadingFailed:");
                    qr_code_iv.setVisibility(View.GONE);
                    qr_code_tv.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
                    Logger.d("Fucker", "onLoadingComplete:");
                    if (loadedImage != null) {
                        qr_code_iv.setVisibility(View.VISIBLE);
                        qr_code_tv.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, android.view.View view) {

                }
            };
            // The QR code load does not gate the capture here; the image may be created before it
            // has arrived.
            ImageLoader.getInstance().displayImage(ApiConfig.QR_CODE, qr_code_iv, displayImageOptions, loadingListener);

            BaseTextView scoreFlag = (BaseTextView) findViewById(R.id.score_flag);
            HeaderImageView avatar_iv = (HeaderImageView) findViewById(R.id.avatar_iv);
            avatar_iv.setImage(BaseUserInfo.getUserInfo().getAvatarUrl());
            BaseTextView nick_name_tv = (BaseTextView) findViewById(R.id.nick_name_tv);
            nick_name_tv.setText(BaseUserInfo.getUserInfo().getNickname());

            BaseTextView introTv = (BaseTextView) findViewById(R.id.intro_tv);
            NumberTextView gradeTv = (NumberTextView) findViewById(R.id.score_tv);
            /**分享呼吸情况*/
            if (!TextUtils.isEmpty(mShareResultInfo.getScoreScale()) && mShareResultInfo.isShowScoreScale()) {
                introTv.setText(getString(R.string.detection_breath_detect_result_beat, mShareResultInfo.getScoreScale()));
            }
            View count_layout = findViewById(R.id.count_layout);
            NumberTextView count_tv = (NumberTextView) findViewById(R.id.count_tv);
            String titleStr = "";
            String scoreFlagStr = "";
            // Defaults used if the check type matches none of the three cases: empty title and
            // score label and the normal breath background.
            int bgResId = R.mipmap.share_breath_normal_bg;
            switch (mShareResultInfo.getCheckType()) {
                case Stability:
                    count_layout.setVisibility(View.GONE);
                    gradeTv.setVisibility(View.VISIBLE);
                    gradeTv.setText(mShareResultInfo.getGrade());
                    // Holds back capture until the stability curve has data or its download has
                    // failed.
                    imageLoadComplete = false;
                    //吐气稳定性检测
                    titleStr = getString(R.string.detection_history_stability);
                    scoreFlagStr = getString(R.string.share_score);
                    bgResId = R.mipmap.share_breath_normal_bg;
                    /*稳定性吐气比较曲线*/
                    final StabilityCreateImageView resultImage = (StabilityCreateImageView) findViewById(R.id.stability_image);
                    resultImage.initView(15, -15);
                    resultImage.setVisibility(View.VISIBLE);
                    final StabilityCheckResultShareInfo info = (StabilityCheckResultShareInfo) mShareResultInfo;
                    // The intro line is hidden when the share comes from a saved record.
                    introTv.setVisibility(info.ismIsFormRecord() ? View.GONE : View.VISIBLE);

                    // 本地有保存则直接读取，否则下载
                    File file = new File(info.getDataFile());
                    if (file != null && file.exists() && file.isFile()) {
                        string2Obj(resultImage, info.getDataFile());
                    } else {
                        final String directory = SDCardConfig.DETECTION_PATH(0);
                        SDCardUtils.createFolderIfNotExist(directory);
                        // The current time serves as the download id, and the listener compares
                        // against it so callbacks for other downloads are ignored.
                        final long downId = System.currentTimeMillis();
                        DownloadManager._ins().download(downId, AppConfig.getDownloadUrl(info.getDataFile()), directory);
                        DownloadManager._ins().addListener(new DownloadListener() {
                            @Override
                            protected void onSuccess(long id, String userInfo, String channel, String localFilePath) {
                                if (downId == id) {
                                    string2Obj(resultImage, localFilePath);
                                }
                            }

                            @Override
                            protected void onFail(long id, String msg) {
                                // On failure the card is captured without a curve, so the dialog
                                // still closes and the screen finishes.
                                if (downId == id) {
                                    Log.e("msg", "" + msg);
                                    imageLoadComplete = true;
                                    startCreateImage();
                                }
                            }
                        });
                    }
                    break;
                case Intonation:
                    //音调检测
                    count_layout.setVisibility(View.GONE);
                    gradeTv.setVisibility(View.VISIBLE);
                    gradeTv.setText(mShareResultInfo.getGrade());
                    titleStr = getString(R.string.detection_history_intonation);
                    scoreFlagStr = getString(R.string.share_score);
                    bgResId = R.mipmap.share_test_tune_bg;
                    IntonationTestResultView view = (IntonationTestResultView) findViewById(R.id.intonation_test_result_view);
                    view.setVisibility(View.VISIBLE);
                    view.setResultInfo(((IntonationDetectionRecordShareInfo) mShareResultInfo).getResultList());
                    break;
                case Gamut:
                    //音域检测
                    gradeTv.setVisibility(View.GONE);
                    count_layout.setVisibility(View.VISIBLE);
                    // Gamut shows a count instead of a score, so the grade view is hidden and the
                    // grade text moves to gamut_grade_tv.
                    count_tv.setText(String.valueOf(((GamutCheckResultShareInfo) mShareResultInfo).getCount()));
                    titleStr = getString(R.string.detection_history_gamut);
                    scoreFlagStr = getString(R.string.range);
                    bgResId = R.mipmap.share_test_range_bg;
                    BaseTextView gamut_grade_tv = (BaseTextView) findViewById(R.id.gamut_grade_tv);
                    gamut_grade_tv.setVisibility(View.VISIBLE);
                    gamut_grade_tv.setText(mShareResultInfo.getGrade());
                    break;
            }
            title.setText(titleStr);
            scoreFlag.setText(scoreFlagStr);
            // A new record replaces the type's background with the best-result background and
            // shows the best flag, whatever the check type.
            detectionShareResultImageLayout.setBackgroundResource(mShareResultInfo.isNewRecord() ? R.mipmap.share_breath_best_bg : bgResId);
            findViewById(R.id.best_flag_iv).setVisibility(mShareResultInfo.isNewRecord() ? View.VISIBLE : View.GONE);
        }
    }

    private void string2Obj(StabilityCreateImageView resultImage, String localFilePath) {
        String content = file2String(localFilePath);
        JSONObject jsonObject = JsonUtils.getJSONObject(content);
        JSONArray jarray = JsonUtils.getJSONArray(jsonObject, "data");
        // A missing or empty "data" array leaves the curve without points, but the flag below is
        // still set so capture goes ahead.
        if (jarray != null && jarray.length() > 0) {
            ArrayList<TSStabilityPoint> list = new ArrayList<TSStabilityPoint>();
            for (int i = 0; i < jarray.length(); i++) {
                // Each array element is cast to a JSONObject and turned into one TSStabilityPoint,
                // in array order.
                JSONObject pointJson = (JSONObject) jarray.opt(i);
                list.add(new TSStabilityPoint(pointJson));
            }
            resultImage.setData("", list, null);
        }
        // Parsing runs either directly from initViews or from the download callback, and both
        // paths end by releasing the capture gate.
        imageLoadComplete = true;
        startCreateImage();
    }


    /* 延迟后再生成分享图片 */
    private void startCreateImage() {
        // Called from onResume and after the Stability data is ready, so it runs the capture only
        // once both conditions hold, whichever happened last.
        if (isInResume && imageLoadComplete) {
            // The 50 ms delay lets the views just updated redraw before the layout is drawn into
            // the bitmap.
            detectionShareResultImageLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCreateImage(detectionShareResultImageLayout);
                }
            }, 50);
        }
    }
}
