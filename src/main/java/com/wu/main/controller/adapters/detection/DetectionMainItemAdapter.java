package com.wu.main.controller.adapters.detection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.model.info.check.CheckInfo;
import com.wu.main.widget.image.JiaoChangImageView;

import java.util.ArrayList;

/**
 * 检测列表适配器：cover, name and introduction of each check.
 */
public class DetectionMainItemAdapter extends BaseAdapter {

    private final ArrayList<CheckInfo> data = new ArrayList<>();
    private Context mContext;

    public DetectionMainItemAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null argument leaves the current rows untouched.
     */
    public void setData(ArrayList<CheckInfo> list) {
        if (list != null) {
            data.clear();
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CheckInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.detection_main_item_layout, parent, false);
        }
        CheckInfo info = data.get(position);
        ((JiaoChangImageView) convertView.findViewById(R.id.course_cover_iv)).setImage(AppConfig.getImageUrl(info.getPicture()));
        ((BaseTextView) convertView.findViewById(R.id.course_name_tv)).setText(info.getName());
        ((BaseTextView) convertView.findViewById(R.id.course_intro_tv)).setText(info.getIntro());
        return convertView;
    }
}
