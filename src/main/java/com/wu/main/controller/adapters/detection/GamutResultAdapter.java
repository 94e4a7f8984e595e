/*
 * Lists songs recommended after a scale detection. Each row shows the song name, a formatted match
 * value, the singer avatar and a record button. The list comes from the constructor or from
 * setData, which also refreshes the view; a null list shows no rows. The record button tries to
 * open the song's URL in an external app. If that fails, it falls back to a store listing or an
 * in-app web page with downloadUrl, and then asks a hosting BaseDetectionResultActivity to
 * continue with toHaoChangRecordSong.
 */
package com.wu.main.controller.adapters.detection;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.AppUtils;
import com.wu.main.controller.activities.WebViewActivity;
import com.wu.main.controller.activities.course.detection.BaseDetectionResultActivity;
import com.wu.main.model.info.detection.Gamut.SongInfo;
import com.wu.main.widget.image.HeaderImageView;

import java.util.List;

/**
 * 测音阶结果
 */

public class GamutResultAdapter extends BaseAdapter {
    /**
     * 上下文
     */
    private BaseActivity context;
    /**
     * 推荐列表
     */
    private List<SongInfo> songList;
    /**
     * 从外部赋值，检测id
     */
    private String checkId;
    /**
     * 无法打开好唱app时显示的下载页url
     */
    private String downloadUrl;

    /**
     * 布局填充器
     */
    private LayoutInflater layoutInflater;

    public GamutResultAdapter(BaseActivity context) {
        // Starts with no data, so getCount returns 0 until setData supplies a list.
        this(context, null);
    }

    public GamutResultAdapter(BaseActivity context, List<SongInfo> songInfoList) {
        this.context = context;
        this.songList = songInfoList;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Read only when opening the song URL fails and the build is not a Google Play one. If it is
     * unset then, the web page gets a null url extra.
     */
    public void setDownloadUrl(String url) {
        this.downloadUrl = url;
    }

    public void setData(List<SongInfo> songList) {
        this.songList = songList;
        notifyDataSetChanged();
    }

    public void setCheckId(String checkId) {
        this.checkId = checkId;
    }

    @Override
    public int getCount() {
        return songList == null ? 0 : songList.size();
    }

    @Override
    public SongInfo getItem(int position) {
        return songList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.gamut_result_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.avatar_iv = (HeaderImageView) convertView.findViewById(R.id.avatar_iv);
            viewHolder.record_btn = convertView.findViewById(R.id.record_btn);
            viewHolder.song_tv = (TextView) convertView.findViewById(R.id.song_tv);
            viewHolder.match_tv = (TextView) convertView.findViewById(R.id.match_tv);
            viewHolder.bottom_line_view = convertView.findViewById(R.id.bottom_line_view);

            // One listener per holder, created with the row view. getView only swaps the song the
            // listener reads, so recycling never stacks listeners.
            viewHolder.clickListener = new ClickListener();
            viewHolder.record_btn.setOnClickListener(viewHolder.clickListener);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SongInfo songInfo = getItem(position);
        if (songInfo != null) {
            viewHolder.song_tv.setText(songInfo.getSongName());
            viewHolder.match_tv.setText(context.getString(R.string.match_degrees, songInfo.getMatch()));
            viewHolder.avatar_iv.setImage(songInfo.getSingerAvater());

            viewHolder.clickListener.setSongInfo(songInfo);
            // Hides the divider on the last row only. It is set on every bind because a recycled
            // view may have been the last row before.
            viewHolder.bottom_line_view.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        }

        return convertView;
    }

    private class ClickListener extends OnBaseClickListener {
        private SongInfo songInfo;

        public void setSongInfo(SongInfo songInfo) {
            this.songInfo = songInfo;
        }

        @Override
        public void onBaseClick(View view) {
            if (songInfo != null) {
                try {
                    // ACTION_VIEW with the default category lets any installed app registered for
                    // this URL handle it. If none can, startActivity throws and the catch branch
                    // runs.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(songInfo.getHaochangUrl()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A Google Play build opens the store listing. Other builds load the download
                    // page in WebViewActivity under the url extra.
                    if (AppUtils.isGooglePlay()) {
                        AppUtils.toGooglePlay("com.dravoza.haochang");
                    } else {
                        context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", downloadUrl));
                    }
                }
            }

            // Runs after either path, and also when no song is bound, as long as the host is a
            // detection result activity.
            if (context instanceof BaseDetectionResultActivity) {
                ((BaseDetectionResultActivity) context).toHaoChangRecordSong();
            }
        }
    }

    private class ViewHolder {
        private HeaderImageView avatar_iv;
        private TextView song_tv;
        private TextView match_tv;
        private View record_btn;
        private View bottom_line_view;

        private ClickListener clickListener;
    }
}
