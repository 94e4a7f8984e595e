/*
 * Shows a grid of up to four app entries taken from AppConfig.getAppList(), each with a logo and,
 * optionally, its slogan as a caption. When clicking is enabled, tapping an entry opens
 * WebViewActivity with that entry's download address.
 */
package com.wu.main.controller.adapters.login;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.controller.activities.WebViewActivity;

public class AppIconAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Set in the constructor and read only when a ViewHolder is built.
     */
    private boolean mShowName = true;
    /**
     * Checked in getView, so a change affects only rows bound after it.
     */
    private boolean canClick = true;

    public AppIconAdapter(Context context, boolean isShowName) {
        mShowName = isShowName;
        mContext = context;
    }


    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    @Override
    public int getCount() {
        int count = AppConfig.getAppList().size();
        // Caps the grid at four entries: a list of six still yields 4, and a list of two yields 2.
        if (count > 4) {
            count = 4;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // The position itself serves as the item; rows read their data straight from
        // AppConfig.getAppList().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_app_grid, null, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final AppConfig.AppListBean bean = AppConfig.getAppList().get(position);
        // A logo starting with "http" is used as given; any other value is resolved through
        // AppConfig.getImageUrl first.
        ImageLoader.getInstance().displayImage(bean.getLogo().startsWith("http") ? bean.getLogo() : AppConfig.getImageUrl(bean.getLogo()), holder.mAppIcon);
        holder.mAppName.setText(bean.getSlogan());


        if (canClick) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, WebViewActivity.class);
                    // The download address is passed under the "url" extra key.
                    intent.putExtra("url", bean.getDownloadUrl());
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        ImageView mAppIcon;
        BaseTextView mAppName;

        public ViewHolder(View v) {
            mAppIcon = (ImageView) v.findViewById(R.id.app_icon_iv);
            mAppName = (BaseTextView) v.findViewById(R.id.app_name_tv);
            mAppName.setVisibility(mShowName ? View.VISIBLE : View.GONE);
        }
    }
}
