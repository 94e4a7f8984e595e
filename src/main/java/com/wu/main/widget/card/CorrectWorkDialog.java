/*
 * Shows one workshop homework in a bottom-anchored dialog and, for a teacher, lets it be rated and
 * submitted. show() uses the WorksheetInfo given to the constructor or, if none, fetches the list
 * for groupId and ordinal and uses its first entry. showPanel then builds a fresh dialog and picks
 * the teacher or student views from homeworkStatus and homeworkRemark. initData then wires the
 * work list, the rating radio group and the submit button. The radio listener writes remark, which
 * submit sends. From construction on, the object also listens for EVENT_FINISH_WORK and marks a
 * student's homework completed.
 */
package com.wu.main.widget.card;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ShapeButton;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.adapters.talk.group.CorrectWorkAdapter;
import com.wu.main.model.data.talk.single.NetEaseManager;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.talk.WorksheetInfo;
import com.wu.main.tools.haochang.event.EventObserver;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;

import java.util.List;

public class CorrectWorkDialog implements EventObserver {

    /**
     * Identify the homework: used for the fetch, passed to the adapter and sent with the rating.
     */
    private final String groupId;
    private final int ordinal;
    private Context context;
    /**
     * The dialog currently built; the dismiss listener sets it back to null, and the submit
     * callback checks it before dismissing.
     */
    private AlertDialog dialog;

    private View teacherTitleLayout;
    private View workScoreLayout;
    private View thLeWorkTv;
    private RecyclerView recyclerView;
    private CorrectWorkAdapter adapter;
    private RadioGroup radioView;
    private ShapeButton submitBtn;
    /**
     * Rating sent on submit: 3, 2 or 1 for good, so-so and bad. It starts at 3 to match radioGood,
     * which showPanel checks before the radio listener is attached, so that preselection never
     * passes through the listener.
     */
    private int remark = 3;
    private View studentTitleLayout;
    private BaseTextView completeTv;
    /**
     * Homework shown; showPanel reads it directly, so it must be set before that runs, which
     * show() arranges.
     */
    private WorksheetInfo info;

    public CorrectWorkDialog(Context context, String groupId, int ordinal, WorksheetInfo info) {
        this.context = context;
        this.groupId = groupId;
        this.ordinal = ordinal;
        this.info = info;
        // Registers at construction, so the event can arrive before show() is called; onNotify
        // handles that case.
        EventProxy.addEventListener(this, IEventConstant.EVENT_FINISH_WORK);
    }

    public CorrectWorkDialog(Context context, String groupId, int ordinal) {
        this(context, groupId, ordinal, null);
    }

    /**
     * Shows the panel only for a non-null first entry; an empty list or an error changes nothing
     * and shows nothing.
     */
    private void requestData() {
        new TrainData().getWorkshopHomeworkList(context, groupId, ordinal, new TrainData.IOnWorkshopHomeworkListListener() {
            @Override
            public void onSuccess(List<WorksheetInfo> list, int count) {
                if(!CollectionUtils.isEmpty(list)){
                    info = list.get(0);
                    if (info != null) {
                        showPanel();
                    }
                }
            }

            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {

            }
        });
    }

    /**
     * With info known the dialog appears at once; otherwise only after the fetch returns.
     */
    public void show() {
        if (info == null) {
            requestData();
        } else {
            showPanel();
        }
    }

    private void showPanel() {
        // A dialog still open from an earlier call is dismissed, so one instance has at most one
        // on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);
        dialog = aBuilder.create();
        // The content view is set on the window after show(), because AlertDialog installs its own
        // content when first shown and would replace anything set earlier.
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = dialog.getWindow();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_correct_work_dialog, null);
        dialogWindow.setContentView(view, layoutParams);
        // Anchors the dialog to the bottom and stretches it to full width, height following its
        // content.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Compares with the field so a listener of an older dialog does nothing once a
                // newer one has replaced it.
                if (dialog != null && dialog == dialogInterface) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Dismiss callbacks are delivered through a message, so an older dialog's callback
                // can run after a newer one is stored; the identity check keeps the newer
                // reference.
                if (dialog != null && dialog == dialogInterface) {
                    dialog = null;
                }
            }
        });

        teacherTitleLayout = dialogWindow.findViewById(R.id.teacherTitleLayout);
        thLeWorkTv = dialogWindow.findViewById(R.id.thLeWorkTv);
        workScoreLayout = dialogWindow.findViewById(R.id.workScoreLayout);
        radioView = (RadioGroup) dialogWindow.findViewById(R.id.radioView);
        submitBtn = (ShapeButton) dialogWindow.findViewById(R.id.submitBtn);
        studentTitleLayout = dialogWindow.findViewById(R.id.studentTitleLayout);
        completeTv = (BaseTextView) dialogWindow.findViewById(R.id.completeTv);


        // Teacher view. Status 1 shows thLeWorkTv and hides the score row and submit. Status 2
        // with remark 0 shows the score row and submit with Good preselected. A remark of 1, 2 or
        // 3 checks the matching button and disables every radio child, so the rating is read-only.
        // Other statuses leave the views as inflated.
        if (BaseUserInfo.getUserInfo().isTeacher()) {
            teacherTitleLayout.setVisibility(View.VISIBLE);
            studentTitleLayout.setVisibility(View.GONE);
            if (info.getHomeworkStatus() == 1) {
                thLeWorkTv.setVisibility(View.VISIBLE);
                workScoreLayout.setVisibility(View.GONE);
                submitBtn.setVisibility(View.GONE);
            } else if (info.getHomeworkStatus() == 2) {
                thLeWorkTv.setVisibility(View.GONE);
                workScoreLayout.setVisibility(View.VISIBLE);
                if (info.getHomeworkRemark() == 0) {
                    submitBtn.setVisibility(View.VISIBLE);
                    RadioButton radioButton = (RadioButton) radioView.findViewById(R.id.radioGood);
                    radioButton.setChecked(true);
                } else {
                    submitBtn.setVisibility(View.GONE);
                    switch (info.getHomeworkRemark()) {
                        case 1:
                            ((RadioButton) radioView.findViewById(R.id.radioBad)).setChecked(true);
                            break;
                        case 2:
                            ((RadioButton) radioView.findViewById(R.id.radioSoso)).setChecked(true);
                            break;
                        case 3:
                            ((RadioButton) radioView.findViewById(R.id.radioGood)).setChecked(true);
                            break;
                    }
                    for (int i = 0; i < radioView.getChildCount(); i++) {
                        radioView.getChildAt(i).setEnabled(false);
                    }
                }
            }
        } else {
            // Student view. Status 1 shows the unfinished text in the alert colour. Status 2 with
            // remark 0 shows completed with the pass icon on the left. A given remark shows the
            // teacher score text with a rating icon on the right.
            studentTitleLayout.setVisibility(View.VISIBLE);
            teacherTitleLayout.setVisibility(View.GONE);
            if (info.getHomeworkStatus() == 1) {
                completeTv.setTextColor(context.getResources().getColor(R.color.alert));
                completeTv.setText(R.string.unfinished);
            } else if (info.getHomeworkStatus() == 2) {
                if (info.getHomeworkRemark() == 0) {
                    completeTv.setTextColor(context.getResources().getColor(R.color.subcolor));
                    completeTv.setText(R.string.completed);
                    completeTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.test_pass, 0, 0, 0);
                    completeTv.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.padding_small));
                } else {
                    completeTv.setTextColor(context.getResources().getColor(R.color.black_large));
                    completeTv.setText(R.string.teacher_score);
                    completeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_normal));

                    // Good is the starting value, so a remark outside 1 to 3 still shows the good
                    // icon.
                    int objectDrawable = R.mipmap.coach_good_point;
                    switch (info.getHomeworkRemark()) {
                        case 1:
                            objectDrawable = R.mipmap.coach_bad_point;
                            break;
                        case 2:
                            objectDrawable = R.mipmap.coach_soso_point;
                            break;
                        case 3:
                            objectDrawable = R.mipmap.coach_good_point;
                            break;
                    }
                    Drawable img = context.getResources().getDrawable(objectDrawable);
                    // setCompoundDrawables uses the drawable's own bounds, so they are set to an
                    // icon_normal square; with empty bounds the icon would draw nothing.
                    img.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.icon_normal), (int) context.getResources().getDimension(R.dimen.icon_normal));
                    completeTv.setCompoundDrawables(null, null, img, null);
                    completeTv.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.padding_small));
                }
            }
        }

        recyclerView = (RecyclerView) dialogWindow.findViewById(R.id.recyclerView);
        // recyclerView is looked up first because initData configures it.
        initData();
    }

    private void initData() {
        // Each showPanel inflates a new layout, so the decoration goes on a fresh RecyclerView and
        // spacing does not pile up.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Half of padding_normal on each side of every item gives a full padding_normal gap
        // between neighbours; for 16 px that is 8 px per side.
        recyclerView.addItemDecoration(
                new SpaceItemDecoration(context.getResources()
                        .getDimensionPixelSize(R.dimen.padding_normal) / 2));
        adapter = new CorrectWorkAdapter(context, info, groupId, ordinal);
        recyclerView.setAdapter(adapter);


        radioView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
                // Maps the checked button to the rating; any other id leaves remark as it was.
                switch (id) {
                    case R.id.radioGood:
                        remark = 3;
                        break;
                    case R.id.radioSoso:
                        remark = 2;
                        break;
                    case R.id.radioBad:
                        remark = 1;
                        break;
                }
            }
        });

        submitBtn.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View view) {
                // While isAVChatting reports a call, submitting is blocked and a button-less
                // notice is shown instead.
                if (NetEaseManager.isAVChatting()) {
                    new JiaoChangDialog.Builder(context)
                            .dialogEnum(JiaoChangDialog.DialogEnum.NO_BUTTON)
                            .contentName("视频通话中，暂不能操作")
                            .cancelableOnTouchOutside(false)
                            .build()
                            .show();
                } else {
                    TrainData putData = new TrainData();
                    // Sends the current remark; on success the dialog closes, on error it stays
                    // open and nothing else happens.
                    putData.putWorkshopHomework(context, groupId, remark, ordinal, new TrainData.IOnPutHomeworkListener() {
                        @Override
                        public void onSuccess() {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(int errno, String errMsg, boolean isHandledInFramework) {

                        }
                    });
                }
            }
        });
    }


    /**
     * For a student with known info, marks the homework finished and unrated, so a later showPanel
     * takes the completed branch. If the panel was never built, completeTv is null and only the
     * model changes. Otherwise the label gets the same styling as that branch.
     */
    @Override
    public void onNotify(Object sender, int eventCode, Object... datas) {
        switch (eventCode) {
            case IEventConstant.EVENT_FINISH_WORK:
                if(!BaseUserInfo.getUserInfo().isTeacher() && info != null){
                    info.setHomeworkStatus(2);
                    info.setHomeworkRemark(0);
                    if (completeTv == null) {
                        break;
                    }
                    completeTv.setTextColor(context.getResources().getColor(R.color.subcolor));
                    completeTv.setText(R.string.completed);
                    completeTv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.test_pass, 0, 0, 0);
                    completeTv.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.padding_small));
                }
                break;
        }
    }


    /**
     * Gives every item mSpace on the left and right, replacing those two sides of the default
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

}
