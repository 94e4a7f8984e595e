/*
 * Shows the photos in PhotoPickManager's shared list in a swipeable pager and returns one of them
 * as the activity result. The pager starts at the index given by the caller. The page listener
 * keeps position equal to the visible page, so the send button returns the photo on screen, marked
 * as original when the checkbox is ticked. The checkbox label shows that photo's file size, and
 * the back icon returns RESULT_CANCELED instead.
 */
package com.wu.main.controller.activities.talk.group.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.controller.adapters.tool.album.PhotoOriginalAdapter;
import com.wu.main.tools.haochang.photo.PhotoInfo;
import com.wu.main.tools.haochang.photo.PhotoPickManager;
import com.wu.main.tools.haochang.photo.PhotoUpImageItem;
import com.wu.main.widget.pager.HackyViewPager;

import java.io.File;
import java.util.List;

/**
 * 图片预览
 */
public class ImagePreviewActivity extends BaseActivity {

    private HackyViewPager viewPager;
    private CheckBox isOri;
    private List<PhotoUpImageItem> list;
    private int position;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        Intent intent = getIntent();
        // Without a "position" extra the field keeps its default of 0, which is the first photo.
        if (intent.hasExtra("position")) {
            position = intent.getIntExtra("position", 0);
        }
        // The list comes from a static field on PhotoPickManager, not from the intent, so it must
        // be filled before this screen opens; onCreate indexes it with position.
        list = PhotoPickManager.photoList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_im_image_preview);
        isOri = (CheckBox) findViewById(R.id.isOri);
        findViewById(R.id.left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED, new Intent());
                finish();
            }
        });
        findViewById(R.id.sb_send).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                // This indexes with the page currently shown, not the page the screen started on.
                PhotoInfo item = list.get(position).getPhotoInfo();
                Intent intent = new Intent();
                if (isOri.isChecked()) {
                    // This changes the PhotoInfo object that sits in the shared list itself.
                    item.setPhotoType(PhotoInfo.PhotoType.original);
                }
                intent.putExtra("path", item);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        viewPager = (HackyViewPager) findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(new PhotoOriginalAdapter(list, this));
        viewPager.setCurrentItem(position);
        // This sets the size label for the starting photo; later pages update it in
        // onPageSelected.
        File file = new File(list.get(position).getPhotoInfo().getPhotoPath());
        // When the file is missing, the checkbox keeps the text from its layout.
        if (file.exists()) {
            isOri.setText("原图(" + getFileSize(file.length()) + ")");
        }
    }

    @Override
    public void finish() {
        super.finish();
        viewPager.removeOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The value is stored so that the send button picks up the newly selected page.
            ImagePreviewActivity.this.position = position;
            File file = new File(list.get(position).getPhotoInfo().getPhotoPath());
            System.out.println("ImagePreviewActivity.onPageSelected" + "   exists = " + file.exists() + ",photoPath = " + list.get(position).getPhotoInfo().getPhotoPath());
            // If the new page's file is missing, the label still shows the previous photo's size.
            if (file.exists()) {
                isOri.setText("原图(" + getFileSize(file.length()) + ")");
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Formats a byte count in 1024-based units, truncated by integer division: 500 gives "500B",
     * 1536 gives "1K", and 5,500,000 gives 5,500,000/1024 = 5371, then 5371/1024 = 5, so "5M".
     */
    private String getFileSize(long size) {
        StringBuilder strSize = new StringBuilder();
        if (size < 1024) {
            strSize.append(size).append("B");
        } else if (size < 1024 * 1024) {
            strSize.append(size / 1024).append("K");
        } else {
            strSize.append((size / 1024) / 1024).append("M");
        }
        return strSize.toString();
    }
}
