/*
 * Shows a bottom sheet listing a group's worksheets in a three-column grid, fills it through
 * TrainData and a WorksheetAdapter, and opens a follow-up dialog for a tapped item. show()
 * dismisses any open sheet, builds a new one, wires close, cancel and dismiss handlers, sets up
 * the grid, then calls getData(), which pushes the loaded list and status into the adapter. The
 * dialog field holds the current sheet and is reset to null when that sheet is dismissed. Adapter
 * clicks reach onItemClick, which picks PostAssignmentDialog or CorrectWorkDialog from the list
 * status, item status, homework status and the user's identity.
 */
package com.wu.main.widget.card;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.controller.adapters.talk.group.WorksheetAdapter;
import com.wu.main.model.data.train.TrainData;
import com.wu.main.model.info.talk.WorksheetInfo;

import java.util.List;

public class WorksheetDialog implements AdapterView.OnItemClickListener {

    /**
     * Used for the list request and passed to whichever follow-up dialog is opened.
     */
    private final String groupId;

    private Context context;
    /**
     * The sheet currently shown, or null once it has been dismissed.
     */
    private AlertDialog dialog;
    private RecyclerView recyclerView;
    private WorksheetAdapter adapter;

    public WorksheetDialog(Context context, String groupId) {
        this.context = context;
        this.groupId = groupId;
    }

    public void show() {
        // Keeps only one sheet on screen. If the old sheet's dismiss callback arrives after this
        // field points at the new sheet, the identity check in the dismiss listener stops it from
        // clearing the field.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(context);
        dialog = aBuilder.create();
        // Shown before the window is configured, so the inflated layout replaces the builder's
        // default content.
        dialog.show();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = dialog.getWindow();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_worksheet_dialog, null);
        dialogWindow.setContentView(view, layoutParams);
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Reacts only to the sheet held in the field, not to an older instance.
                if (dialog != null && dialog == dialogInterface) dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Resets the field so later show() and close clicks see no open sheet.
                if (dialog != null && dialog == dialogInterface) dialog = null;
            }
        });

        View closeView = dialogWindow.findViewById(R.id.closeView);
        closeView.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                if (dialog != null && dialog.isShowing()) dialog.dismiss();
            }
        });

        adapter = new WorksheetAdapter(context);
        recyclerView = (RecyclerView) dialogWindow.findViewById(R.id.recyclerView);
        // Three columns, scrolling vertically, not reversed.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        // Draws a border around every cell; see MyItemDecoration.
        recyclerView.addItemDecoration(new MyItemDecoration());
        recyclerView.setAdapter(adapter);
        // Adapter item clicks are routed to onItemClick below.
        adapter.setOnItemClickListener(this);

        // Runs last because the success callback writes into the adapter created above.
        getData();
    }

    /**
     * Builds a new TrainData per call. On success the adapter's list and list status are replaced;
     * errors are ignored, so the grid keeps whatever it last showed.
     */
    public void getData() {
        TrainData data = new TrainData();
        data.getWorkshopHomeworkList(context, groupId, new TrainData.IOnWorkshopHomeworkListListener() {
            @Override
            public void onSuccess(List<WorksheetInfo> infoList, int status) {
                if (adapter != null) adapter.setData(infoList, status);
            }

            @Override
            public void onError(int errno, String errMsg, boolean isHandledInFramework) {

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter decides which positions react to taps; others do nothing.
        if (adapter != null && adapter.isCanClick(position)) {
            WorksheetInfo info = adapter.getItem(position);
            if (info != null) {
                // The sheet closes before the next dialog opens, so the two are never shown
                // together.
                dialog.dismiss();
                // All four tests must hold to open PostAssignmentDialog. For example, list status
                // 1, item status 2, homework status 0 and identity 2 opens it; the same item with
                // homework status 1 falls through to CorrectWorkDialog.
                if (adapter.getStatus() == 1
                        && (info.getStatus() == 1 || info.getStatus() == 2)
                        && info.getHomeworkStatus() == 0
                        && BaseUserInfo.getUserInfo().getIdentity() == 2) {
                    new PostAssignmentDialog(context, groupId, info.getOrdinal()).show();
                } else {
                    new CorrectWorkDialog(context, groupId, info.getOrdinal(), info).show();
                }
            }
        }
    }

    /**
     * Gives every cell a 0.5dp margin on each side and outlines each visible cell with lines.
     */
    public class MyItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // A fresh Paint is made on every draw pass, in the black_min colour.
            Paint paint = new Paint();
            paint.setColor(parent.getContext().getResources().getColor(R.color.black_min));

            int childCount = parent.getChildCount();

            // Uses getX/getY, which include any translation, so borders follow cells while they
            // animate.
            for (int i = 0; i < childCount; i++) {
                View childView = parent.getChildAt(i);
                float childX = childView.getX();
                float childY = childView.getY();
                int w = childView.getWidth();
                int h = childView.getHeight();

                //top line
                c.drawLine(childX, childY, childX + w, childY, paint);

                //left line
                c.drawLine(childX, childY, childX, childY + h, paint);

                //right line
                c.drawLine(childX + w, childY, childX + w, childY + h, paint);

                //bottom line
                c.drawLine(childX, childY + h, childX + w, childY + h, paint);
            }

            // The base draw runs after the borders.
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // With 0.5dp on every side, two neighbouring cells end up two offsets apart.
            outRect.bottom = DipPxConversion.dip2px(context, 0.5f);
            outRect.right = DipPxConversion.dip2px(context, 0.5f);
            outRect.left = DipPxConversion.dip2px(context, 0.5f);
            outRect.top = DipPxConversion.dip2px(context, 0.5f);
        }
    }
}
