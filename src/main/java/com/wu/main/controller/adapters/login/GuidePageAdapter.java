/*
 * Builds the pages of the beginner guide banner: each Integer item handed to the BannerAdapter
 * becomes a TextPageFragment carrying that number in its arguments. The fragment reads the number
 * as soon as arguments are set and inflates a layout with a cover image and an intro image. Once
 * its activity is created, it shows the picture and caption pair that matches the number.
 */
package com.wu.main.controller.adapters.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravoza.haochang.widget.banner.BannerAdapter;
import com.dravoza.haochang.widget.banner.BannerFragment;
import com.dravoza.haochang.widget.banner.BannerView;
import com.wu.main.R;

public class GuidePageAdapter extends BannerAdapter<Integer> {

    /**
     * Arguments key under which the page number travels from getItem to the fragment.
     */
    public static final String GUIDE_STRING = "guide_string";

    public GuidePageAdapter(FragmentManager fm, BannerView pager) {
        super(fm, pager);
    }

    @Override
    public BannerFragment getItem(Integer item) {
        TextPageFragment fragment = new TextPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(GUIDE_STRING, item);
        fragment.setArguments(bundle);
        return fragment;
    }

    //新手引导
    public static class TextPageFragment extends BannerFragment {
        private int mIndex;

        private ImageView coverImage;
        private ImageView introImage;

        @Override
        public void setArguments(Bundle args) {
            super.setArguments(args);
            if (args != null) {
                mIndex = args.getInt(GUIDE_STRING, 0);
            }
        }

        @Override
        public View onCreateViewCustom(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.page_item_guide_banner, null, false);
            coverImage = (ImageView) view.findViewById(R.id.image_view);
            introImage = (ImageView) view.findViewById(R.id.image_intro_view);
            return view;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Runs after onCreateViewCustom has assigned both image views. Indices 0, 1 and 2 each
            // select their own picture and caption pair; any other value sets neither image.
            switch (mIndex) {
                case 0:
                    coverImage.setImageResource(R.mipmap.start_pic_1);
                    introImage.setImageResource(R.mipmap.start_text_1);
                    break;
                case 1:
                    coverImage.setImageResource(R.mipmap.start_pic_2);
                    introImage.setImageResource(R.mipmap.start_text_2);
                    break;
                case 2:
                    coverImage.setImageResource(R.mipmap.start_pic_3);
                    introImage.setImageResource(R.mipmap.start_text_3);
                    break;
            }
        }

    }
}
