/*
 * Lists locally stored course results that are not yet uploaded. An upload driver calls
 * startUpLoad, then upLoading with progress, then uploadComplete or uploadError. The adapter
 * tracks at most one uploading row, by practise time, and redraws on each change. Rows are copied
 * into an internal list, so the caller's list is not modified, though uploadError does change the
 * shared CourseResult object.
 */
package com.wu.main.controller.adapters.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.entity.course.CourseResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 未上传记录：one row per result waiting for upload. A row is matched to the upload manager's
 * result by practise time; the one uploading shows its progress, a failed one (upload status 1)
 * its failure mark, and a finished one leaves the list.
 */
public class OffLineDataAdapter extends BaseAdapter {

    private final List<CourseResult> data = new ArrayList<>();
    private Context context;
    /**
     * Practise time of the row now uploading; -1 means none. Because rows are matched by time, two
     * results with the same practise time are treated as one.
     */
    private long upLoadingTime = -1;
    /**
     * Percent shown on the uploading row; a single value for the whole adapter.
     */
    private int progress;

    public OffLineDataAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CourseResult> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void startUpLoad(CourseResult result) {
        // Starting is the same as reporting progress 0.
        upLoading(result, 0);
    }

    public void upLoading(CourseResult result, int current) {
        if (result != null) {
            upLoadingTime = result.getPractiseTime();
            progress = current;
            notifyDataSetChanged();
        }
    }

    public void uploadComplete(CourseResult result) {
        if (result != null) {
            int index = indexOf(result);
            if (index >= 0) {
                // Removing the row and clearing upLoadingTime together leave no row with a
                // progress label; a result not in the list only clears the uploading state.
                data.remove(index);
            }
            upLoadingTime = -1;
            notifyDataSetChanged();
        }
    }

    public void uploadError(CourseResult result) {
        if (result != null) {
            int index = indexOf(result);
            if (index >= 0) {
                // Status 1 marks failure. getView shows the failed mark only when the row is not
                // uploading, so a retry hides it until the next error.
                data.get(index).setUploadStatus(1);
            }
            upLoadingTime = -1;
            notifyDataSetChanged();
        }
    }

    private int indexOf(CourseResult result) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getPractiseTime() == result.getPractiseTime()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CourseResult getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.off_line_data_item_layout, parent, false);
        }
        CourseResult result = data.get(position);
        ((BaseTextView) convertView.findViewById(R.id.btv_name)).setText(result.getCourseName());
        ((BaseTextView) convertView.findViewById(R.id.btv_time)).setText(TimeUtils.getCommonFormatTime(context, result.getPractiseTime()));
        boolean isUpLoading = result.getPractiseTime() == upLoadingTime;
        BaseTextView uploadFlag = (BaseTextView) convertView.findViewById(R.id.upload_flag);
        uploadFlag.setVisibility(isUpLoading ? View.VISIBLE : View.GONE);
        // The text is set on every row even when the label is hidden; e.g. progress 37 gives 37%,
        // with digits formatted for the default locale.
        uploadFlag.setText(String.format(Locale.getDefault(), "%d%%", progress));
        convertView.findViewById(R.id.upload_failed_flag).setVisibility(!isUpLoading && result.getUploadStatus() == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
