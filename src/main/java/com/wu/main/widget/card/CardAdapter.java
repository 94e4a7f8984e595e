/*
 * RecyclerView adapter that shows one training course poster per card and opens the lesson detail
 * screen when a poster is tapped. setData replaces the adapter's own copy of the list and
 * refreshes every item. Each bind stores the item's adapter position as the cover image's tag, and
 * the click handler reads that tag back.
 */
package com.wu.main.widget.card;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.app.utils.ToastUtils;
import com.wu.main.controller.activities.lesson.LessonDetailActivity;
import com.wu.main.model.info.train.TrainClassInfo;
import com.wu.main.tools.haochang.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ResultItemViewHolder> {

    /**
     * Owned by the adapter: setData copies callers' items into it, so later structural changes to
     * the caller's list are not seen until setData is called again.
     */
    private final List<TrainClassInfo> list = new ArrayList<>();
    private Activity context;
    protected DisplayImageOptions mDisplayImageOptions;

    public CardAdapter(Activity context) {
        this.context = context;

        mDisplayImageOptions = LoadImageUtils.getBuilder()
                .build();
    }

    public void setData(List<TrainClassInfo> list) {
        this.list.clear();
        // A null list leaves the adapter empty.
        if (list != null) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    public class ResultItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView cover_iv;

        public ResultItemViewHolder(View view) {
            super(view);
            cover_iv = (ImageView) view.findViewById(R.id.cover_iv);
        }

        public void bindData(int pos) {
            Logger.d("Fucker", "bindData:" + pos);
            TrainClassInfo info = list.get(pos);
            ImageLoader.getInstance()
                    .displayImage(AppConfig.getImageUrl(info.getPoster()),
                            cover_iv, mDisplayImageOptions);
            // Recycled views are retagged on every bind, so the tag always matches the position
            // shown.
            cover_iv.setTag(pos);
            cover_iv.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ToastUtils.showText(context, "Fucker:" + v.getTag());
            // Passes the tapped position, unboxed from the tag, as the first argument, with null
            // and 0L for the other two.
            LessonDetailActivity.open(context, (Integer) v.getTag(), null, 0L);
        }
    }

    @Override
    public ResultItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_training_course_card, parent, false);

        return new ResultItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ResultItemViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
