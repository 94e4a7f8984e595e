/*
 * A RecyclerView adapter that lists training-class entries. Each row shows a poster with
 * custom-rounded corners, the class name, its type, its start date and a coloured status. Entries
 * are appended in batches through addData and removed through clearData, and both refresh the
 * whole list. getOffsetTime gives the start date of the last entry held, or 0 when there are none.
 * The row click listener is attached during binding, so it only applies to rows bound after it is
 * set.
 */
package com.wu.main.controller.adapters.train;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravoza.haochang.tools.image.core.display.CustomRoundedBitmapDisplayer;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.model.info.train.TeacherTrainClassInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：所有培训班列表适配器
 */
public class AllTrainClassAdapter extends RecyclerView.Adapter<AllTrainClassAdapter.ViewHolder>
{
    private LayoutInflater layoutInflater;
    private Context context;
    private OnBaseItemClickListener onBaseItemClickListener;
    private DisplayImageOptions options;

    private final List<TeacherTrainClassInfo> dataSource = new ArrayList<>();

    public AllTrainClassAdapter(Context context)
    {
        super();
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // The corner radius is 5dp converted to pixels. The four corner flags are then set one by
        // one on the displayer, and every poster is loaded with the same options.
        CustomRoundedBitmapDisplayer displayer = new CustomRoundedBitmapDisplayer(DipPxConversion.dip2px(context, 5.0f));
        displayer.setLeftTopRect(false).setRightTopRect(true).setLeftBottomRect(false).setRightBottomRect(true);
        options = LoadImageUtils.getBuilder().displayer(displayer).build();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(layoutInflater.inflate(R.layout.item_all_train_class, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        // Positions outside the list are ignored rather than read.
        if (holder != null && position < getItemCount())
        {
            TeacherTrainClassInfo info = dataSource.get(position);
            if (info != null)
            {
                ImageLoader.getInstance().displayImage(AppConfig.getImageUrl(info.getPoster()), holder.posterIv, options);
                holder.trainClassTv.setText(info.getWorkshopName());
                // Type 1 shows the type-1 label; any other type shows the "type" key with an empty
                // value.
                holder.classTypeTv.setText(context.getString(R.string.key_value, context.getString(R.string.type), (info.getType() == 1 ?
                        context.getString(R.string.train_class_type_1) : "")));
                holder.trainCycleTv.setText(context.getString(R.string.key_value, context.getString(R.string.train_cycle),
                        TimeUtils.getTime(info.getStartDate(), TimeUtils.TIMETYPE.pyyyy_MM_dd)));
                // Status 0 maps to not started, 1 to in progress, and any other value to
                // completed. Only status 1 is drawn in colour g2; all others use black_normal.
                holder.statusTv.setText(context.getString(R.string.key_value, context.getString(R.string.status),
                        context.getString(info.getStatus() == 0 ? R.string.not_start : (info.getStatus() == 1 ?
                                R.string.have_in_hand : R.string.completed))));
                holder.statusTv.setTextColor(context.getResources().getColor(info.getStatus() == 1 ? R.color.g2 : R.color.black_normal));
            }
            // The listener is attached only if it is already set when the row is bound.
            if (onBaseItemClickListener != null)
            {
                holder.itemView.setOnClickListener(new OnBaseClickListener()
                {
                    @Override
                    public void onBaseClick(View v)
                    {
                        // Reports the position captured at bind time and passes null as the parent
                        // view.
                        onBaseItemClickListener.onBaseItemClick(null, holder.itemView, position, getItemId(position));
                    }
                });
            }
        }
    }

    /**
     * Has no range check, so callers must pass 0 <= position < getItemCount().
     */
    public TeacherTrainClassInfo getData(int position)
    {
        return dataSource.get(position);
    }

    @Override
    public int getItemCount()
    {
        return dataSource.size();
    }

    /**
     * Uses the start date of the last entry. The result is 0 when the list is empty or that entry
     * is null.
     */
    public long getOffsetTime()
    {
        long value = 0;
        if (!CollectionUtils.isEmpty(dataSource))
        {
            TeacherTrainClassInfo info = dataSource.get(dataSource.size() - 1);
            if (info != null)
            {
                value = info.getStartDate();
            }
        }
        return value;
    }

    /**
     * A null or empty batch is ignored and triggers no refresh.
     */
    public void addData(List<TeacherTrainClassInfo> list)
    {
        if (!CollectionUtils.isEmpty(list))
        {
            dataSource.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void clearData()
    {
        dataSource.clear();
        notifyDataSetChanged();
    }
    
    public void setOnItemClickListener(OnBaseItemClickListener onBaseItemClickListener)
    {
        this.onBaseItemClickListener = onBaseItemClickListener;
    }

    /**
     * Caches the poster and the four text views of one row so binding does no view lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView posterIv;
        private BaseTextView trainClassTv;
        private BaseTextView classTypeTv;
        private BaseTextView trainCycleTv;
        private BaseTextView statusTv;

        public ViewHolder(View itemView)
        {
            super(itemView);
            posterIv = (ImageView) itemView.findViewById(R.id.posterIv);
            trainClassTv = (BaseTextView) itemView.findViewById(R.id.trainClassTv);
            classTypeTv = (BaseTextView) itemView.findViewById(R.id.classTypeTv);
            trainCycleTv = (BaseTextView) itemView.findViewById(R.id.trainCycleTv);
            statusTv = (BaseTextView) itemView.findViewById(R.id.statusTv);
        }
    }
}
