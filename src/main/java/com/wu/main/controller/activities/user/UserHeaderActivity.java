/*
 * Shows one image in a zoomable PhotoView, loaded through ImageLoader from the URL passed as the
 * "user_header_url" extra, with the EXACTLY scale type. receiveParam stores the URL, so it must
 * run before initViews uses it.
 */
package com.wu.main.controller.activities.user;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.widget.tools.photoview.PhotoView;

public class UserHeaderActivity extends BaseActivity {

    private String userHeaderUrl;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        userHeaderUrl = getIntent().getStringExtra("user_header_url");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.user_header_layout);
        PhotoView mPhotoView = (PhotoView) findViewById(R.id.photo_view);
        ImageLoader.getInstance().displayImage(userHeaderUrl, mPhotoView, LoadImageUtils.getBuilder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .build());
    }

}
