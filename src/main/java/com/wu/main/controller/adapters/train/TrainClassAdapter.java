/*
 * Drives a list of training classes where each row shows either a video surface or a poster image.
 * A row gets the video surface when its class has a video, the device is on Wi-Fi and the row is
 * not the one marked by showImage; otherwise the poster loads with rounded corners. showImage
 * marks one row to show its poster on the next render, after which getView clears the mark.
 * Tapping the sound icon flips the entry's mute flag, reports it to the registered
 * IOnMuteChangedListener and refreshes. The ViewHolder exposes the video surface and current
 * position to outside playback code.
 */
package com.wu.main.controller.adapters.train;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.dravoza.haochang.tools.image.core.display.CustomRoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.tendcloud.tenddata.ab;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.model.info.train.TrainClassInfo;
import com.wu.main.widget.image.JiaoChangImageView;

import java.util.ArrayList;
import java.util.List;

public class TrainClassAdapter extends BaseAdapter {
    private Context context;
    /**
     * -1 means no row is forced to its poster; getView resets it to -1 once the marked row has
     * been drawn with its poster.
     */
    private int showImagePosition = -1;
    private IOnMuteChangedListener listener;
    private LayoutInflater layoutInflater;
    private final List<TrainClassInfo> dataSource = new ArrayList<>();
    /**
     * Built once with 8dp rounded corners and applied on every poster bind.
     */
    private DisplayImageOptions options;

    public TrainClassAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        options = LoadImageUtils.getBuilder().displayer(new RoundedBitmapDisplayer(DipPxConversion.dip2px(context, 8))).build();
        new CustomRoundedBitmapDisplayer(DipPxConversion.dipToPx(ab.mContext, 5))
                .setLeftTopRect(false) //左上角是否是圆角
                .setRightTopRect(false) //右上角是否是圆角
                .setLeftBottomRect(true) //左下角是否是圆角
                .setRightBottomRect(true);//右下角是否是圆角
    }

    /*
    * 在指定位置显示封面图片
    * */
    public void showImage(int mCurrentPlayPosition) {
        showImagePosition = mCurrentPlayPosition;
        // Redraws so the marked row switches to its poster at once.
        notifyDataSetChanged();
    }

    /*
     * 获取某个课程的视频地址
     * */
    public String getMediaName(int position) {
        // Returns an empty string when the position has no item.
        String video = "";
        TrainClassInfo item = getItem(position);
        if (item != null) {
            video = item.getVideo();
        }
        return video;
    }

    public void setListener(IOnMuteChangedListener listener) {
        this.listener = listener;
    }

    public void setData(List<TrainClassInfo> dataSource) {
        this.dataSource.clear();
        if (!CollectionUtils.isEmpty(dataSource)) {
            this.dataSource.addAll(dataSource);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public TrainClassInfo getItem(int position) {
        // Out-of-range positions, negative ones included, give null instead of throwing.
        return position >= 0 && position < getCount() ? dataSource.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_train_class, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Recorded on every bind because recycled views move between positions, so code holding a
        // ViewHolder can tell which row it currently shows.
        viewHolder.position = position;
        TrainClassInfo trainClassInfo = getItem(position);
        if (trainClassInfo != null) {
            // An item with a video on Wi-Fi at position 2 shows video unless showImage(2) was
            // called; in that case it shows the poster and the mark is cleared.
            if (!TextUtils.isEmpty(trainClassInfo.getVideo()) && isWifi() && position != showImagePosition) {
                viewHolder.backgroundView.setBackgroundResource(R.drawable.shape_white_corner_8);
                viewHolder.rtv_video.setVisibility(View.VISIBLE);
                viewHolder.posterView.setVisibility(View.INVISIBLE);
                viewHolder.soundView.setVisibility(View.VISIBLE);
                viewHolder.soundView.setImageResource(trainClassInfo.isMute() ? R.mipmap.news_private_mute : R.mipmap.news_private_sound);
                // A new listener is created on each bind so the click is tied to this row's
                // current item and position.
                viewHolder.soundView.setOnClickListener(new ClickListener(trainClassInfo, position));
            } else {
                if (position == showImagePosition) {
                    // Clearing the mark makes the row return to video on its next render.
                    showImagePosition = -1;
                }
                viewHolder.backgroundView.setBackgroundResource(R.drawable.course_cover_bg_coner_8);
                viewHolder.rtv_video.setVisibility(View.GONE);
                viewHolder.posterView.setVisibility(View.VISIBLE);
                viewHolder.soundView.setVisibility(View.GONE);
                viewHolder.posterView.setDisplayImageOptions(options);
                viewHolder.posterView.setRadius(DipPxConversion.dip2px(context, 8));
                // The listener swaps the background once the poster has loaded.
                viewHolder.posterView.setImage(AppConfig.getImageUrl(trainClassInfo.getPoster()), new MyLoadingListener(viewHolder.backgroundView));
            }
        }
        return convertView;
    }

    /**
     * 判断当前是否为WiFi网络
     */
    private boolean isWifi() {
        // 获取网络状态
        NetworkUtils.NetWorkEnum netWorkState = NetworkUtils.getNetWorkState();
        // Any other network state counts as not Wi-Fi.
        if (netWorkState == NetworkUtils.NetWorkEnum.NetWork_WIFI) {
            return true;
        }
        return false;
    }

    public boolean isEnableVideo(int position) {
        TrainClassInfo item = getItem(position);
        boolean isEnabled = false;
        // Uses the same test as getView's video branch without the showImage mark, so a caller can
        // ask whether a row can play without drawing it.
        if (item != null && !TextUtils.isEmpty(item.getVideo()) && isWifi()) {
            isEnabled = true;
        }
        return isEnabled;
    }

    /**
     * Only sets the flags; no refresh is triggered here, so the icons change on the next redraw.
     */
    public void setAllItemMute() {
        int count = dataSource.size();
        for (int i = 0; i < count; i++) {
            TrainClassInfo item = dataSource.get(i);
            if (item != null) {
                item.setMute(true);
            }
        }
    }

    public class ViewHolder {
        private View backgroundView;
        private JiaoChangImageView posterView;
        private TextureView rtv_video;
        private ImageView soundView;
        /**
         * Set from getView, not from the constructor.
         */
        private int position;

        public ViewHolder(View view) {
            backgroundView = view.findViewById(R.id.backgroundView);
            posterView = (JiaoChangImageView) view.findViewById(R.id.posterView);
            rtv_video = (TextureView) view.findViewById(R.id.rtv_video);
            soundView = (ImageView) view.findViewById(R.id.soundView);
        }

        public TextureView getRtv_video() {
            return rtv_video;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * Only a completed load has an effect; on start, failure or cancel the row keeps the
     * placeholder background set in getView.
     */
    private class MyLoadingListener implements ImageLoadingListener {
        View backgroundView;

        public MyLoadingListener(View backgroundView) {
            this.backgroundView = backgroundView;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Replaces the cover placeholder once an image is shown.
            backgroundView.setBackgroundResource(R.drawable.shape_white_corner_8);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }

    /**
     * Receives the new mute state and the row position after each tap on a sound icon.
     */
    public interface IOnMuteChangedListener {
        void onMuteChanged(boolean isMute, int position);
    }

    private class ClickListener extends OnBaseClickListener {
        TrainClassInfo info;
        int position;

        public ClickListener(TrainClassInfo info, int position) {
            this.info = info;
            this.position = position;
        }

        @Override
        public void onBaseClick(View v) {
            // Only the sound icon is handled; clicks on other views do nothing.
            if (v.getId() == R.id.soundView) {
                if (info != null) {
                    if (info.isMute()) {
                        // The icon is updated directly so it changes before the refresh rebinds
                        // the row.
                        info.setMute(false);
                        ((ImageView) v).setImageResource(R.mipmap.news_private_sound);
                    } else {
                        info.setMute(true);
                        ((ImageView) v).setImageResource(R.mipmap.news_private_mute);
                    }
                    if (listener != null) {
                        // Reports the state after the toggle: tapping a muted row reports false.
                        listener.onMuteChanged(info.isMute(), position);
                    }
                    // Rebinding also replaces the row's click listener.
                    notifyDataSetChanged();
                }
            }
        }
    }
}
