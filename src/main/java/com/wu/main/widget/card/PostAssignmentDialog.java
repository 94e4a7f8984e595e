/*
 * Lets a teacher assemble homework in a bottom-anchored dialog and publish it for a group and
 * ordinal. Items arrive as add-lesson, add-practice and add-audio events, which onNotify forwards
 * to the PostAssignmentAdapter. The adapter reports per-type counts back through
 * IOnAddWorkListener, which updates the count labels and enables the release button. After
 * confirmation in a WarningDialog, getHomeworkJson serialises the adapter's items and
 * postWorkshopHomework sends them. The adapter exists only after show() has run initData.
 */
package com.wu.main.widget.card;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.wu.main.R;
import com.wu.main.controller.adapters.talk.group.PostAssignmentAdapter;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.talk.AudioWorkInfo;
import com.wu.main.model.info.talk.WorkInfo;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.dravoza.haochang.widget.textview.NumberTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PostAssignmentDialog implements EventObserver {

    /**
     * Static, so one dialog reference is shared by every instance: show() on any instance
     * dismisses a dialog another instance left open.
     */
    private static AlertDialog dialog;
    private View release_btn;
    private NumberTextView practice_count_tv;
    private NumberTextView lesson_count_tv;
    private NumberTextView audio_count_tv;
    private Context context;
    private RecyclerView recycleView;
    private PostAssignmentAdapter adapter;
    private final String groupId;
    private final int ordinal;

    /**
     * Returns null when there is no adapter or no items; otherwise a JSON array with one object
     * per non-null item holding id, type, name and subname. A null id is sent as "0". Type 3 items
     * are read as AudioWorkInfo: name comes from getTitle and subname from getName, each null
     * turned into an empty string. Other types take getName and an empty subname. For example, an
     * audio item with id "7", title "A" and name "B" gives id "7", type 3, name "A", subname "B".
     */
    private String getHomeworkJson(){
        String json = null;
        if(adapter != null){
            List<WorkInfo> list = adapter.getData();
            if(!CollectionUtils.isEmpty(list)){
                JSONArray array = new JSONArray();
                JSONObject object;
                for(WorkInfo workInfo : list){
                    if(workInfo != null){
                        object = new JSONObject();
                        JsonUtils.buildJsonObject(object, "id", workInfo.getId() == null ? "0" : workInfo.getId());
                        JsonUtils.buildJsonObject(object, "type", Integer.valueOf(workInfo.getType()));
                        if (workInfo.getType() == 3) {
                            AudioWorkInfo audioWorkInfo = (AudioWorkInfo) workInfo;
                            JsonUtils.buildJsonObject(object, "name", audioWorkInfo.getTitle() == null ? "" : audioWorkInfo.getTitle());
                            JsonUtils.buildJsonObject(object, "subname", audioWorkInfo.getName() == null ? "" : audioWorkInfo.getName());
                        } else {
                            JsonUtils.buildJsonObject(object, "name", workInfo.getName());
                            JsonUtils.buildJsonObject(object, "subname", "");
                        }
                        array.put(object);
                    }
                }
                json = array.toString();
            }
        }
        return json;
    }

    public PostAssignmentDialog(Context context, String groupId, int ordinal) {
        this.context = context;
        this.groupId = groupId;
        this.ordinal = ordinal;
        // Registers at construction for the three add events; they reach onNotify whether or not a
        // dialog is showing.
        EventProxy.addEventListener(this, IEventConstant.EVENT_ADD_LESSON, IEventConstant.EVENT_ADD_PRACTICE, IEventConstant.EVENT_ADD_AUDIO_WORK);
    }

    /**
     * Builds a fresh dialog each time, and initData makes a new adapter, so items added to an
     * earlier dialog are not carried over.
     */
    public void show() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);
        dialog = aBuilder.create();
        // Content is set on the window after show(), since AlertDialog installs its own content
        // when first shown.
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = dialog.getWindow();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_post_assignment_dialog, null);
        dialogWindow.setContentView(view, layoutParams);
        // Anchors to the bottom at full width, height following content.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (dialog != null && dialog == dialogInterface) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clears the shared field only if it still points to this dialog, so a late
                // callback from a replaced dialog does not null the newer one.
                if (dialog != null && dialog == dialogInterface) {
                    dialog = null;
                }
            }
        });
        initData();
    }

    private void initData() {
        // Views are looked up in the dialog's window, so show() must have set the content first.
        if (dialog != null) {
            release_btn = dialog.findViewById(R.id.release_btn);
            practice_count_tv = (NumberTextView) dialog.findViewById(R.id.practice_count_tv);
            lesson_count_tv = (NumberTextView) dialog.findViewById(R.id.lesson_count_tv);
            audio_count_tv = (NumberTextView) dialog.findViewById(R.id.audio_count_tv);
            recycleView = (RecyclerView) dialog.findViewById(R.id.recycleView);

            release_btn.setOnClickListener(new OnBaseClickListener() {
                @Override
                public void onBaseClick(View view) {
                    // Publishing needs a yes in the warning dialog; the no and cancel callbacks do
                    // nothing.
                    new WarningDialog.Builder(context)
                            .setContent(R.string.publish_assignments_hint)
                            .setButtonEnum(WarningDialog.warningButtonEnum.both)
                            .setNegativeText(R.string.no)
                            .setPositiveText(R.string.yes)
                            .setListener(new WarningDialog.IOnWarningDialogListener() {
                                @Override
                                public void onPositiveClick() {
                                    // The JSON is built at confirmation time, so it holds the
                                    // items present then; it is null if the adapter has none.
                                    String json = getHomeworkJson();
                                    TrainData data = new TrainData();
                                    data.postWorkshopHomework(context, groupId, json, ordinal, new TrainData.IOnPostHomeworkListener() {
                                        @Override
                                        public void onSuccess() {
                                            // Closes on success; on error the dialog stays open
                                            // and nothing else happens here.
                                            if(dialog != null && dialog.isShowing()){
                                                dialog.dismiss();
                                            }
                                        }

                                        @Override
                                        public void onError(int errno, String errMsg, boolean isHandledInFramework) {

                                        }
                                    });
                                }

                                @Override
                                public void onNegativeClick() {

                                }

                                @Override
                                public void onOnlyCancelClick() {

                                }
                            }).build().show();
                }
            });

            recycleView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            // Half of padding_normal on each side of each item gives a full padding_normal gap
            // between adjacent items.
            recycleView.addItemDecoration(
                    new SpaceItemDecoration(context.getResources()
                            .getDimensionPixelSize(R.dimen.padding_normal) / 2));

            adapter = new PostAssignmentAdapter(context);
            adapter.setListener(new IOnAddWorkListener() {
                @Override
                public void onChanged(int practiceSize, int lessonSize, int audioSize) {
                    if (practiceSize + lessonSize + audioSize == 0) {
                        release_btn.setEnabled(false);
                    } else {
                        release_btn.setEnabled(true);
                    }
                    practice_count_tv.setText(String.valueOf(practiceSize));
                    lesson_count_tv.setText(String.valueOf(lessonSize));
                    audio_count_tv.setText(String.valueOf(audioSize));
                }
            });

            recycleView.setAdapter(adapter);
        }

    }

    @Override
    public void onNotify(Object sender, int eventCode, Object... datas) {
        switch (eventCode) {
            case IEventConstant.EVENT_ADD_LESSON:
                String lessonID = (String) datas[0];
                String lesson = (String) datas[1];
                adapter.addLesson(lessonID, lesson);
                break;
            case IEventConstant.EVENT_ADD_PRACTICE:
                ArrayList list = (ArrayList) datas[0];
                adapter.addPractice(list);
                break;
            case IEventConstant.EVENT_ADD_AUDIO_WORK:
                String audioID = (String) datas[0];
                String audio = (String) datas[1];
                adapter.addAudio(audioID, audio);
                break;
        }
    }


    /**
     * Adds mSpace to the left and right of every item, replacing those two sides of the default
     * offsets.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        int mSpace;

        public SpaceItemDecoration(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = mSpace;
            outRect.right = mSpace;
        }

    }

    /**
     * Callback through which the adapter reports how many practice, lesson and audio items it
     * holds.
     */
    public interface IOnAddWorkListener {
        void onChanged(int practiceSize, int lessonSize, int audioSize);
    }

}
