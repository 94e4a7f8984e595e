/*
 * Builds a share card from a DetectionResultShareInfo (QR code, avatar, nickname and voice ability
 * values) and hands its root view to the base class to be saved as an image. The capture waits on
 * two conditions: the QR code request has ended, whether it loaded or failed, and the activity is
 * resumed. Whichever of the loader callback or onResume comes second calls startCreateImage(),
 * which checks both flags and captures after a 300 ms delay. The card is kept INVISIBLE rather
 * than GONE so it still has a laid-out height for the base class bitmap.
 */
package com.wu.main.controller.activities.share;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wu.main.R;
import com.wu.main.model.info.share.DetectionResultShareInfo;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;
import com.wu.main.widget.view.VoiceAbilityView1;

public class DetectionHomeShareCreateImageAc extends BaseCreateImageActivity {

    private VoiceAbilityView1 mVavAbility;
    private HeaderImageView mHivHead;
    private ImageView mIvQRCode;
    private NicknameTextView mNtvNick;
    private View scroll_view;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // Both extras are read before initViews, because bindData reads resultShareInfo and the
        // base class writes to shareImagePath.
        resultShareInfo = (DetectionResultShareInfo) getIntent().getParcelableExtra("checkResultShareInfo");
        shareImagePath = getIntent().getStringExtra("shareImagePath");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_detection_home_share);
        scroll_view = findViewById(R.id.rl_share);
        mVavAbility = (VoiceAbilityView1) findViewById(R.id.va_ability);
        mIvQRCode = (ImageView) findViewById(R.id.iv_qr_Code);
        mHivHead = (HeaderImageView) findViewById(R.id.iv_head);
        mNtvNick = (NicknameTextView) findViewById(R.id.ntv_nick);
        bindData();

        // INVISIBLE keeps the view measured and laid out, unlike GONE, so scroll_view.getHeight()
        // stays non-zero when the base class sizes its bitmap.
        scroll_view.setVisibility(View.INVISIBLE);
    }

    private void bindData() {
        // Only this request passes loadingListener, so the QR code's load is the one event that
        // can set QR_codeShowComplete.
        ImageLoader.getInstance().displayImage(resultShareInfo.getQRCodeUrl(), mIvQRCode, loadingListener);
        mHivHead.setImage(resultShareInfo.getUserHeadImageUrl());
        mVavAbility.setValue(resultShareInfo.getVoice(), resultShareInfo.getGamut(), resultShareInfo.getIntonation(), false);
        mNtvNick.setText(resultShareInfo.getUserNickname());
    }

    private ImageLoadingListener loadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A failed QR load is treated as finished too, so a missing code still lets the image
            // be created instead of leaving the dialog open.
            if (view.getId() == R.id.iv_qr_Code) {
                QR_codeShowComplete = true;
                startCreateImage();
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view.getId() == R.id.iv_qr_Code) {
                QR_codeShowComplete = true;
                startCreateImage();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };


    @Override
    public void onResume() {
        super.onResume();
        startCreateImage();
    }


    private DetectionResultShareInfo resultShareInfo;
    /**
     * Set once the QR code request ends; together with isInResume it decides when capture may
     * start.
     */
    private boolean QR_codeShowComplete = false;

    private void startCreateImage() {
        // Called from both onResume and the loader callbacks, so it re-checks both flags and runs
        // the capture only when both hold.
        if (QR_codeShowComplete && isInResume) {
            // The 300 ms delay gives the just-bound views time to draw before the layout is copied
            // into a bitmap.
            scroll_view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startCreateImage(scroll_view);
                }
            }, 300);
        }
    }
}
