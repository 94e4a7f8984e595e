/*
 * Shows one course-content image and decides, from the network type and a declared size, whether
 * to fetch it at once or wait for a tap. setCourseContentModel reads the model and either calls
 * downImage directly or reveals play_layout, whose click starts the same download. downImage
 * serves a cached file when present, otherwise starts a DownloadManager request with a loading
 * animation, and each path ends in loadImage, which hands the file to Glide. The downId and
 * isDowning fields link these steps: downId filters which completion is accepted and isDowning
 * blocks repeated taps while a fetch is running.
 */
package com.wu.main.widget.image;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.SDCardUtils;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.tools.haochang.file.download.DownloadListener;
import com.wu.main.tools.haochang.file.download.DownloadManager;
import com.wu.main.widget.view.courses_content.CoursesContentModel;

import java.io.File;

/**
 * 课程详情，图片显示布局，根据wifi情况，判断是否显示
 */

public class CourseDetailImageViewLayout extends FrameLayout {



    /**
     * Id of the latest download request, taken from the current time in milliseconds; success
     * callbacks carrying any other id are ignored.
     */
    private long downId;
    public CourseDetailImageViewLayout(@NonNull Context context) {
        this(context, null);
    }

    public CourseDetailImageViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseDetailImageViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /** 声明控件**/
    protected ImageView mIvLoading;
    protected ImageView image_iv;
    private CoursesContentModel mCourseContentModel;
    LinearLayout play_layout;

    /**
     * Set true when downImage begins and reset in loadImage or on download failure; the tap
     * handler checks it so extra taps do not start a second download.
     */
    private boolean isDowning = false;

    private void init(){
        // Inflating with a null root means the layout's own root size attributes are not applied;
        // the view gets the params FrameLayout creates when it is added below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.course_detail_image_layout, null);
        play_layout = (LinearLayout) view.findViewById(R.id.play_layout);
        mIvLoading = (ImageView) view.findViewById(R.id.iv_loading);
        image_iv = (ImageView) view.findViewById(R.id.image_iv);
        setBackgroundColor(getResources().getColor(R.color.black_small));
        addView(view);
    }
    protected void startLoadingAnimal() {
        AnimationDrawable animation;
        // The cast requires iv_loading's drawable to be an AnimationDrawable; any other drawable
        // throws ClassCastException here.
        animation = (AnimationDrawable) mIvLoading.getDrawable();
        mIvLoading.setVisibility(VISIBLE);
        animation.start();
    }

    /**
     * 关闭加载动画
     */
    private void stopLoadingAnimal() {
        if (mIvLoading != null) {
            mIvLoading.clearAnimation();
            mIvLoading.setVisibility(View.GONE);
        }
    }


    public void setCourseContentModel(CoursesContentModel courseContentModel){
        mCourseContentModel = courseContentModel;
        // optInt yields 0 when "size" is absent or not numeric, so such content counts as small
        // and downloads automatically on every listed network type.
        int size = mCourseContentModel.getAttrsToJSONObject().optInt("size");
        mCourseContentModel.getContent();
        // A network state not listed in the cases matches nothing, so no image is loaded and
        // play_layout stays as inflated.
        switch (NetworkUtils.getNetWorkState()){
            case NetWork_WIFI:
                downImage(AppConfig.getImageUrl(mCourseContentModel.getContent()));
                break;
            case NetWork_CHINA_MOBILE:
            case NetWork_CHN_CUGSM:
            case NetWork_CHINA_TELECOM:
            case NETWORK_OTHER:
                // The threshold is 819200; for example a size of 500000 downloads immediately,
                // while 1000000 shows play_layout and waits for a tap.
                if(size < 800*1024){
                    downImage(AppConfig.getImageUrl(mCourseContentModel.getContent()));
                }else {
                    play_layout.setVisibility(VISIBLE);
                    play_layout.setOnClickListener(new OnBaseClickListener() {
                        @Override
                        public void onBaseClick(View v) {
                            // The guard drops taps made while a download is running or a cached
                            // file is being loaded.
                            if(!isDowning){
                                downImage(AppConfig.getImageUrl(mCourseContentModel.getContent()));
                            }
                        }
                    });
                }
                break;
        }
    }

    private void downImage(String path){
        isDowning = true;
        String name = SDCardUtils.getFilenameWithPath(path, true);
        final String savePath = SDCardConfig.IMAGE_CACHE_DISC_PATH + name;
        File file = new File(savePath);
        // A file already at the cache path skips the network and the loading animation entirely.
        if(file.exists()){
            loadImage(savePath);
        }else {
            DownloadListener downloadListener = new DownloadListener() {
                @Override
                protected void onFail(long id, String errMsg) {
                    isDowning = false;
                    stopLoadingAnimal();
                }
                @Override
                protected void onSuccess(long id, String name, String url, String filePath) {
                    // A later downImage call overwrites downId, so a success from an earlier
                    // request no longer matches and its file is not displayed.
                    if(id == downId){
                        stopLoadingAnimal();
                        loadImage(filePath);
                    }
                }
            };
            // downId is assigned inside the argument list before download is called, so the id
            // passed to the manager and the one onSuccess compares against are the same value.
            DownloadManager._ins().addListener(downloadListener).download(downId=System.currentTimeMillis(), path, savePath);
            startLoadingAnimal();
        }
    }

    private void loadImage(String fileString){
        isDowning = false;
        File file = new File(fileString);
        // If the file is missing, image_iv is left as it was, though isDowning has already been
        // cleared so another tap can retry.
        if(file.exists()){
            Glide.with(getContext()).load(fileString).into(image_iv);
        }
    }
}
