/*
 * Supplies rows for a lesson list in a ListView, each with a cover image rounded at the bottom
 * corners, a name and, depending on mode, a purchase status view. Callers replace or extend the
 * list with setData and addData. freshBuyStatus and refreshStatus change the TrainMallInfo objects
 * in place and then ask the view to redraw. getView picks a layout from isMyLesson, set through
 * setMyLesson, and from whether the current user is a teacher, which is read once at construction.
 */
package com.wu.main.controller.adapters.train;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.dravoza.haochang.tools.image.core.display.CustomRoundedBitmapDisplayer;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.utils.LoadImageUtils;
import com.wu.main.model.info.train.TrainMallInfo;
import com.wu.main.widget.FixRatioImageView;
import com.wu.main.widget.fragment.TextbookBuyStatusView;

import java.util.List;

import org.json.JSONArray;

public class TrainLessonListAdapter extends BaseAdapter {

    private Context mContext;

    private List<TrainMallInfo> list;

    /**
     * When true, rows show the name and a status view whatever the user's role.
     */
    private boolean isMyLesson=false;

    /**
     * Read once in the constructor, so this instance does not pick up a later change of role.
     */
    private boolean isTeacher = false;

    private DisplayImageOptions options;

    public void setMyLesson(boolean myLesson) {
        isMyLesson = myLesson;
    }

    public TrainLessonListAdapter(Context context) {
        super();
        this.mContext = context;
        // The corner radius is 5 dp converted to pixels, and only the two bottom corners are
        // rounded.
        BitmapDisplayer displayer = new CustomRoundedBitmapDisplayer(DipPxConversion.dipToPx(context, 5)).
                setLeftTopRect(false).setRightTopRect(false).setLeftBottomRect(true).setRightBottomRect(true);
        // Plain white is shown while the image loads, when loading fails, and when the URI is
        // empty.
        options = LoadImageUtils.getBuilder().showImageOnLoading(R.color.white)
                .showImageOnFail(R.color.white).showImageForEmptyUri(R.color.white).displayer(displayer).build();
        DisplayImageOptions.createSimple();
        isTeacher = BaseUserInfo.getUserInfo().isTeacher();
    }

    /**
     * Keeps the caller's list object itself, so addData and the status methods later modify that
     * same list.
     */
    public void setData(List<TrainMallInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Marks the row at the given position as bought, then marks each lesson whose id appears in
     * jsonArray. For each id, only the first lesson with that id is marked. For example, position
     * 2 with [7, 9] marks row 2, then the first lesson with id 7 and the first with id 9. A
     * position at or beyond the count changes nothing and triggers no redraw.
     */
    public void freshBuyStatus(int position, JSONArray jsonArray) {
        if (getCount() > position) {
            list.get(position).setLessonStatusBuy();
            if (null != jsonArray && jsonArray.length() > 0) {
                int length = jsonArray.length();
                for (int i = 0; i < length; ++i) {
                    // optInt gives 0 for an entry that is not a number, and that 0 can match a
                    // lesson whose id is 0.
                    int lessonId = jsonArray.optInt(i);
                    for (TrainMallInfo item : list) {
                        if (item.getLessonId() == lessonId) {
                            item.setLessonStatusBuy();
                            break;
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * With no list yet, the given list is adopted as is, even if null or empty, and a redraw
     * follows. Otherwise a null or empty batch returns without a redraw.
     */
    public void addData(List<TrainMallInfo> list) {
        if (this.list == null) {
            this.list = list;
        } else {
            if (CollectionUtils.isEmpty(list)) {
                return;
            }
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows.
        return CollectionUtils.isEmpty(list) ? 0 : list.size();
    }

    @Override
    public TrainMallInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the lesson id, taken through getItem, so it needs a position that is valid
        // in the current list.
        return getItem(position).getLessonId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row view, but looks up the child views by id on every call because
        // no holder is kept.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_user_lesson_list, parent, false);
        }
        FixRatioImageView cover = (FixRatioImageView) convertView.findViewById(R.id.jciv_cover);
        BaseTextView name = (BaseTextView) convertView.findViewById(R.id.btv_name);
        TextbookBuyStatusView textbookStatus = (TextbookBuyStatusView) convertView.findViewById(R.id.tbsv_status);

        BaseTextView nameTeacher = (BaseTextView) convertView.findViewById(R.id.btv_name_teacher);
        View mVNotTeacher = convertView.findViewById(R.id.rl_not_teacher);


        TrainMallInfo mallInfo = list.get(position);
        ImageLoader.getInstance().displayImage(AppConfig.getImageUrl(mallInfo.getPicture()), cover, options);
        if (isMyLesson) {
            name.setText(mallInfo.getName());
            // A status of zero or less hides the status view with INVISIBLE, so its space stays in
            // the layout.
            if (mallInfo.getLessonStatus() > 0) {
                textbookStatus.setVisibility(View.VISIBLE);
                textbookStatus.setData(mallInfo.getPrice(), mallInfo.getCost(), mallInfo.getLessonStatus());
            } else {
                textbookStatus.setVisibility(View.INVISIBLE);
            }
        } else {
            // Teachers see the name in a separate text view, and the block holding the name and
            // status is hidden. Other users see that block with status data filled in.
            if (isTeacher) {
                mVNotTeacher.setVisibility(View.GONE);
                nameTeacher.setVisibility(View.VISIBLE);
                nameTeacher.setText(mallInfo.getName());
            } else {
                mVNotTeacher.setVisibility(View.VISIBLE);
                nameTeacher.setVisibility(View.GONE);
                name.setText(mallInfo.getName());
                textbookStatus.setData(mallInfo.getPrice(), mallInfo.getCost(), mallInfo.getLessonStatus());

            }
        }

        return convertView;
    }

    /**
     * Finds the first lesson whose id equals lessonId, sets its status and redraws once. A null
     * id, a null status, or an empty list changes nothing.
     */
    public void refreshStatus(Integer lessonId, Long status) {
        if (!CollectionUtils.isEmpty(list)) {
            for (TrainMallInfo info : list) {
                if (null != info && null != lessonId && null != status && info.getLessonId() == lessonId) {
                    info.setLessonStatus(status);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }
}
