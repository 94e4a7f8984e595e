/*
 * Shows a short RecyclerView list of class introductions, each row giving a numbered name and an
 * introduction text. The constructor copies at most the first four entries of the given list into
 * a private list. Binding and counting read only that copy, so the item count is always between
 * zero and four.
 */
package com.wu.main.controller.adapters.train;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.model.info.train.TrainClassIntroductionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程内容适配器
 *
 */

public class TrainClassContentAdapter extends RecyclerView.Adapter<TrainClassContentAdapter.ViewHolder> {
    private Context context;

    private LayoutInflater layoutInflater;

    /**
     * Rows shown by the adapter. It is filled once in the constructor, and nothing in this class
     * changes it afterwards.
     */
    private final List<TrainClassIntroductionInfo> dataSource = new ArrayList<TrainClassIntroductionInfo>();

    public TrainClassContentAdapter(Context context, List<TrainClassIntroductionInfo> dataList) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);

        // A null or empty input leaves the list empty. Given six items, entries 0 to 3 are kept.
        // addAll copies the elements out of the subList, so the adapter holds no live view into
        // the caller's list.
        if (!CollectionUtils.isEmpty(dataList)) {
            if (dataList.size() <= 4) {
                dataSource.addAll(dataList);
            } else {
                dataSource.addAll(dataList.subList(0, 4));
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_train_class_content, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Guards against a position past the end of the capped list.
        if (holder == null || position >= getItemCount()) {
            return;
        }

        TrainClassIntroductionInfo introInfo = dataSource.get(position);
        // A null entry sets no text, so a recycled holder keeps whatever its previous row showed.
        if (introInfo != null) {
            // 名称
            holder.nameTv.setText(context.getString(R.string.class_intro_format, introInfo.getOrdinal(),
                    introInfo.getName()));

            // 简介
            holder.introTv.setText(introInfo.getIntroduction());
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private BaseTextView nameTv;
        private BaseTextView introTv;

        public ViewHolder(View view) {
            super(view);
            nameTv = (BaseTextView) view.findViewById(R.id.nameTv);
            introTv = (BaseTextView) view.findViewById(R.id.introTv);
        }

    }
}
