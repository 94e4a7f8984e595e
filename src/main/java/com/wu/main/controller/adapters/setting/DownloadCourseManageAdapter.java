/*
 * Lists downloaded courses with their name and size rounded up to whole megabytes. The adapter can
 * switch between a normal mode and an editing mode in which rows show checkboxes. Selection is
 * stored on each TrainDownInfo through its checked flag, not in the adapter. Taps in editing mode
 * toggle that flag, and selectedAll, cancelSelected and deleteSelected change many flags at once.
 * After such a change the registered listener gets the current selection and whether it covers the
 * whole list, and deletions are reported through onDelete. In normal mode a long press asks for
 * confirmation before deleting that single course.
 */
package com.wu.main.controller.adapters.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.entity.course.TrainDownInfo;

import java.util.ArrayList;
import java.util.List;

public class DownloadCourseManageAdapter extends BaseAdapter {
    // 0 is the normal (non-editing) mode
    private int mode = 0;
    private final List<TrainDownInfo> list = new ArrayList<TrainDownInfo>();
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * May stay null; every callback site checks it first, so the adapter works without a listener.
     */
    private IOnDownloadCheckChangedListener listener;

    public DownloadCourseManageAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Hands out a new list holding the same items, so callers can add or remove entries without
     * touching the adapter's rows; changing an item's checked flag still affects the adapter.
     */
    public List<TrainDownInfo> getData() {
        List<TrainDownInfo> tmp = new ArrayList<TrainDownInfo>();
        if (!CollectionUtils.isEmpty(list)) {
            tmp.addAll(list);
        }
        return tmp;
    }

    public void setData(List<TrainDownInfo> list) {
        this.list.clear();
        if (!CollectionUtils.isEmpty(list)) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Entering any non-zero mode reports the selection that is already there. For example, with 4
     * items and 4 already checked, the listener gets those 4 and true. With an empty list it gets
     * an empty selection and true, because 0 equals 0.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode != 0 && listener != null) {
            List<TrainDownInfo> selected = getSelected();
            listener.onCheckChanged(selected, selected.size() == list.size());
        }
        notifyDataSetChanged();
    }

    private List<TrainDownInfo> getSelected() {
        List<TrainDownInfo> listSelect = new ArrayList<TrainDownInfo>();
        if (!CollectionUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                TrainDownInfo train = list.get(i);
                if (null != train && train.isChecked()) {
                    listSelect.add(train);
                }
            }
        }
        return listSelect;
    }

    /**
     * Walking from the end means that removing index i never shifts the indices still to be
     * visited. For example, with 3 items where 0 and 2 are checked, the loop removes 2, keeps 1
     * and then removes 0. deleted becomes [item 2, item 0] and allDeleted is false.
     */
    public void deleteSelected() {
        if (!CollectionUtils.isEmpty(list)) {
            int size = list.size();
            List<TrainDownInfo> deleted = new ArrayList<TrainDownInfo>();
            for (int i = list.size() - 1; i >= 0; i--) {
                TrainDownInfo trainDownInfo = list.get(i);
                if (null != trainDownInfo && trainDownInfo.isChecked()) {
                    deleted.add(list.remove(i));
                }
            }
            notifyDataSetChanged();
            if (listener != null) {
                // The selection is reported as cleared before the deletions are reported.
                listener.onCheckChanged(null, false);
                listener.onDelete(deleted, deleted.size() == size);
            }
        }
    }

    /**
     * Unchecks every item and then tells the listener that nothing is selected; nothing happens
     * when the list is empty.
     */
    public void cancelSelected() {
        if (!CollectionUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                TrainDownInfo trainDownInfo = list.get(i);
                trainDownInfo.setChecked(false);
            }
            notifyDataSetChanged();
            if (listener != null) {
                listener.onCheckChanged(null, false);
            }
        }
    }

    public void selectedAll() {
        if (!CollectionUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                TrainDownInfo trainDownInfo = list.get(i);
                if (null != trainDownInfo) {
                    trainDownInfo.setChecked(true);
                }
            }
            notifyDataSetChanged();
            if (listener != null) {
                // The listener gets a copy of the rows, so it cannot change the adapter's list
                // through it.
                List<TrainDownInfo> tmp = new ArrayList<TrainDownInfo>();
                tmp.addAll(list);
                listener.onCheckChanged(tmp, true);
            }
        }
    }

    /**
     * Null items are skipped and an empty list counts as all selected, so this returns true when
     * there are no rows.
     */
    public boolean isSelectedAll() {
        if (!CollectionUtils.isEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                TrainDownInfo trainDownInfo = list.get(i);
                if (trainDownInfo != null && !trainDownInfo.isChecked()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(list) ? 0 : list.size();
    }

    @Override
    public TrainDownInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.download_course_manage_item, parent, false);
            holder = new ViewHolder();
            holder.check_box = (CheckBox) convertView.findViewById(R.id.check_box);
            holder.course_name_tv = (BaseTextView) convertView.findViewById(R.id.course_name_tv);
            holder.course_size_tv = (BaseTextView) convertView.findViewById(R.id.course_size_tv);
            holder.long_line = convertView.findViewById(R.id.long_line);
            holder.short_line = convertView.findViewById(R.id.short_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TrainDownInfo info = getItem(position);
        // For a null item the recycled view is returned as it is, without new text or listeners.
        if (null != info) {
            if (mode == 0) {
                holder.check_box.setVisibility(View.GONE);
            } else {
                holder.check_box.setVisibility(View.VISIBLE);
                // The checkbox only mirrors the item's flag; toggling happens in Click, which then
                // refreshes the list.
                holder.check_box.setChecked(info.isChecked());
            }
            holder.course_name_tv.setText(info.getCourseName());
            holder.course_size_tv.setText(byte2m(info.getFileSize()));

            // The last row shows the long divider and every other row shows the short one.
            if (position == getCount() - 1) {
                holder.short_line.setVisibility(View.GONE);
                holder.long_line.setVisibility(View.VISIBLE);
            } else {
                holder.short_line.setVisibility(View.VISIBLE);
                holder.long_line.setVisibility(View.GONE);
            }
            // Both listeners are set again on every bind, so a recycled row acts on the item it
            // now shows.
            convertView.setOnClickListener(new Click(info));
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens the delete dialog only in normal mode, but it is always
                    // consumed by returning true.
                    if (mode == 0) {
                        deleteDialog(info);
                    }
                    return true;
                }
            });
        }
        return convertView;
    }

    private void deleteDialog(final TrainDownInfo trainDownInfo) {
        new WarningDialog.Builder(context).setButtonEnum(WarningDialog.warningButtonEnum.both)
                                          .setContent("是否删除本练习？")
                                          .setIconEnum(WarningDialog.warningIconEnum.warning)
                                          .setPositiveText("删除").setNegativeText(R.string.cancel)
                                          .setListener(new WarningDialog.IOnWarningDialogListener() {
                                              @Override
                                              public void onPositiveClick() {
                                                  // Confirming marks this item and reuses
                                                  // deleteSelected, so any other item whose flag is
                                                  // still set is deleted along with it, and the
                                                  // listener gets the usual callbacks.
                                                  trainDownInfo.setChecked(true);
                                                  deleteSelected();
                                              }

                                              @Override
                                              public void onNegativeClick() {
                                              }

                                              @Override
                                              public void onOnlyCancelClick() {

                                              }
                                          }).build().show();
    }

    /**
     * Rounds up to whole megabytes: 1,572,864 bytes is 1.5 MB and shows as 2, and 0 bytes shows as
     * 0. A negative size gives an empty string.
     */
    private String byte2m(long byteSize) {
        String str = "";
        if (byteSize >= 0) {
            float megabytes = byteSize / 1024f / 1024f;
            int roundedMegabytes = (int) Math.ceil(megabytes);
            str = context.getString(R.string.course_size, roundedMegabytes);
        }
        return str;
    }

    class ViewHolder {
        CheckBox check_box;
        BaseTextView course_name_tv, course_size_tv;
        View long_line, short_line;
    }

    private class Click extends OnBaseClickListener {
        private TrainDownInfo info;

        public Click(TrainDownInfo info) {
            this.info = info;
        }

        @Override
        public void onBaseClick(View view) {
            // Taps change state only in editing mode. The tapped item's flag is flipped, the list
            // is refreshed and the full selection is rebuilt the same way getSelected does it.
            if (mode != 0) {
                if (info != null) {
                    info.check();
                    notifyDataSetChanged();
                }
                if (listener != null) {
                    List<TrainDownInfo> listSelect = new ArrayList<TrainDownInfo>();
                    if (!CollectionUtils.isEmpty(list)) {
                        for (int i = 0; i < list.size(); i++) {
                            TrainDownInfo trainDownInfo = list.get(i);
                            if (null != trainDownInfo && trainDownInfo.isChecked()) {
                                listSelect.add(trainDownInfo);
                            }
                        }
                    }
                    // allSelected compares counts, so with 5 rows and 5 checked it is true. Null
                    // rows can never be counted as selected.
                    listener.onCheckChanged(listSelect, listSelect.size() == list.size());
                }
            }
        }
    }

    /**
     * onCheckChanged gets null for listSelect when the selection is cleared by cancelSelected or
     * deleteSelected; otherwise it gets a new list.
     */
    public interface IOnDownloadCheckChangedListener {
        void onCheckChanged(List<TrainDownInfo> listSelect, boolean allSelected);

        void onDelete(List<TrainDownInfo> listDelete, boolean allDeleted);
    }

    public void setListener(IOnDownloadCheckChangedListener listener) {
        this.listener = listener;
    }
}
