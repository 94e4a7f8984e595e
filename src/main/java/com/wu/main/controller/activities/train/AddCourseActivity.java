/*
 * Runs a three-step wizard that picks a training class, then a student, then one of that student's
 * courses. Each step is a fragment that reports back through a listener callback. The callback
 * stores the choice and calls onTabSelected for the next step, or for the previous step on a "pre"
 * click. onTabSelected recolours the step indicator and swaps fragments. After the course is
 * picked, all choices and the two calendars received from the caller go to NewCourseActivity. A
 * RESULT_OK from it is passed on to this activity's caller, and this activity then finishes.
 */
package com.wu.main.controller.activities.train;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.controller.fragments.train.SelectCourseFragment;
import com.wu.main.controller.fragments.train.SelectStudentFragment;
import com.wu.main.controller.fragments.train.SelectTrainClassFragment;
import com.wu.main.model.info.train.StudentClassInfo;
import com.wu.main.model.info.train.TeacherTrainClassInfo;
import com.wu.main.model.info.train.TrainClassStudentCourseInfo;

import java.util.Calendar;

/**
 * Description: Class 添加课程Activity
 */
public class AddCourseActivity extends BaseActivity implements SelectTrainClassFragment.IOnSelectTrainClassListener
        , SelectStudentFragment.IOnSelectStudentListener, SelectCourseFragment.IOnSelectCourseListener {

    private View selectTrainClassRoundView;
    private View selectTrainClassRightView;

    private View selectStudentRoundView;
    private View selectStudentLeftView;
    private View selectStudentRightView;


    private View selectCourseRoundView;
    private View selectCourseLeftView;

    private BaseTextView selectTrainClassTv;
    private BaseTextView selectStudentTv;
    private BaseTextView selectCourseTv;


    /**
     * Step numbers used by onTabSelected and showFragment. currentIndex holds the step now shown
     * and starts at the class step.
     */
    private final int TRAIN_CLASS = 1;
    private final int STUDENT = 2;
    private final int COURSE = 3;
    private int currentIndex = TRAIN_CLASS;
    /**
     * Tag of the fragment just shown. It stays null until the first showFragment, which is what
     * lets the first onTabSelected run.
     */
    private String currentFragmentTag;
    /**
     * Tag of the fragment shown last. The next transaction hides it.
     */
    private String mLastFragmentFlag;

    /**
     * Each choice is filled in by its step's callback. Later steps read it: the student step uses
     * the workshop id, the course step the student's list, and onCourseSelected uses all of them.
     */
    private TeacherTrainClassInfo trainClassInfo;//id name
    private TrainClassStudentCourseInfo studentInfo;//id name
    private StudentClassInfo courseInfo;//name ordinal
    private Calendar currentStartCalendar, currentEndCalendar;


    private final int REQUEST_CODE = 0x5004;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        // Start and end of the chosen time slot, passed through unchanged to NewCourseActivity.
        currentStartCalendar = (Calendar) getIntent().getSerializableExtra("currentStartCalendar");
        currentEndCalendar = (Calendar) getIntent().getSerializableExtra("currentEndCalendar");


    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_add_course);

        selectTrainClassTv = (BaseTextView) findViewById(R.id.selectTrainClassTv);
        selectStudentTv = (BaseTextView) findViewById(R.id.selectStudentTv);
        selectCourseTv = (BaseTextView) findViewById(R.id.selectCourseTv);


        selectTrainClassRoundView = findViewById(R.id.selectTrainClassRoundView);
        selectTrainClassRightView = findViewById(R.id.selectTrainClassRightView);

        selectStudentRoundView = findViewById(R.id.selectStudentRoundView);
        selectStudentRightView = findViewById(R.id.selectStudentRightView);
        selectStudentLeftView = findViewById(R.id.selectStudentLeftView);

        selectCourseRoundView = findViewById(R.id.selectCourseRoundView);
        selectCourseLeftView = findViewById(R.id.selectCourseLeftView);


        // currentIndex already equals TRAIN_CLASS here, so only the empty currentFragmentTag lets
        // onTabSelected proceed and show the first fragment.
        onTabSelected(currentIndex);
    }

    /**
     * Reselecting the step already shown does nothing. For example, onTabSelected(STUDENT) while
     * on STUDENT returns once a tag is set. Otherwise it updates the indicator and shows the
     * step's fragment.
     */
    public void onTabSelected(int index) {
        if (currentIndex != index || TextUtils.isEmpty(currentFragmentTag)) {
            currentIndex = index;
            switch (index) {
                // Indicator rule: each step up to and including the current one gets maincolor
                // text, a filled round dot and maincolor connectors leading into it. Later steps
                // get black_small text, a ring and black_small connectors.
                case TRAIN_CLASS:
                    selectTrainClassTv.setTextColor(getResources().getColor(R.color.maincolor));
                    selectStudentTv.setTextColor(getResources().getColor(R.color.black_small));
                    selectCourseTv.setTextColor(getResources().getColor(R.color.black_small));


                    selectTrainClassRoundView.setBackgroundResource(R.drawable.shape_round_maincolor);
                    selectTrainClassRightView.setBackgroundResource(R.color.black_small);

                    selectStudentLeftView.setBackgroundResource(R.color.black_small);
                    selectStudentRoundView.setBackgroundResource(R.drawable.shape_ring_black_small_2);
                    selectStudentRightView.setBackgroundResource(R.color.black_small);

                    selectCourseLeftView.setBackgroundResource(R.color.black_small);
                    selectCourseRoundView.setBackgroundResource(R.drawable.shape_ring_black_small_2);

                    break;
                case STUDENT:
                    selectTrainClassTv.setTextColor(getResources().getColor(R.color.maincolor));
                    selectStudentTv.setTextColor(getResources().getColor(R.color.maincolor));
                    selectCourseTv.setTextColor(getResources().getColor(R.color.black_small));


                    selectTrainClassRoundView.setBackgroundResource(R.drawable.shape_round_maincolor);
                    selectTrainClassRightView.setBackgroundResource(R.color.maincolor);

                    selectStudentLeftView.setBackgroundResource(R.color.maincolor);
                    selectStudentRoundView.setBackgroundResource(R.drawable.shape_round_maincolor);
                    selectStudentRightView.setBackgroundResource(R.color.black_small);

                    selectCourseLeftView.setBackgroundResource(R.color.black_small);
                    selectCourseRoundView.setBackgroundResource(R.drawable.shape_ring_black_small_2);
                    break;
                case COURSE:
                    selectTrainClassTv.setTextColor(getResources().getColor(R.color.maincolor));
                    selectStudentTv.setTextColor(getResources().getColor(R.color.maincolor));
                    selectCourseTv.setTextColor(getResources().getColor(R.color.maincolor));


                    selectTrainClassRoundView.setBackgroundResource(R.drawable.shape_round_maincolor);
                    selectTrainClassRightView.setBackgroundResource(R.color.maincolor);

                    selectStudentLeftView.setBackgroundResource(R.color.maincolor);
                    selectStudentRoundView.setBackgroundResource(R.drawable.shape_round_maincolor);
                    selectStudentRightView.setBackgroundResource(R.color.maincolor);

                    selectCourseLeftView.setBackgroundResource(R.color.maincolor);
                    selectCourseRoundView.setBackgroundResource(R.drawable.shape_round_maincolor);
                    break;
            }
            showFragment(index);
        }
    }


    /**
     * One transaction adds or shows the target fragment and hides the previous one. It also
     * removes the fragment of the following step, so that fragment is rebuilt with new arguments.
     */
    private void showFragment(int index) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        android.app.Fragment fragment = null;
        // isAdded stays true when a fragment with the tag already exists. Then it is only shown,
        // not added again.
        boolean isAdded = true;
        switch (index) {
            case TRAIN_CLASS:
                fragment = fragmentManager.findFragmentByTag(SelectTrainClassFragment.TAG);
                if (fragment == null) {
                    fragment = new SelectTrainClassFragment();
                    isAdded = false;
                }
                currentFragmentTag = SelectTrainClassFragment.TAG;
                // The student fragment is dropped when going back to class selection. Its
                // arguments are only set when it is created, so a kept instance would still hold
                // the old workshopId.
                android.app.Fragment studentFragment = fragmentManager.findFragmentByTag(SelectStudentFragment.TAG);
                if (studentFragment != null) {
                    fragmentTransaction.remove(studentFragment);
                }

                break;
            case STUDENT:
                fragment = fragmentManager.findFragmentByTag(SelectStudentFragment.TAG);
                if (fragment == null) {
                    fragment = new SelectStudentFragment();
                    isAdded = false;
                    // The workshopId argument is left out when no class has been chosen yet.
                    Bundle bundle = new Bundle();
                    if (trainClassInfo != null)
                        bundle.putInt("workshopId", trainClassInfo.getWorkshopId());

                    fragment.setArguments(bundle);
                }

                // Same reason as above: going back to student selection drops the course fragment
                // so it is rebuilt with the next student's course list.
                android.app.Fragment courseFragment = fragmentManager.findFragmentByTag(SelectCourseFragment.TAG);
                if (courseFragment != null) {
                    fragmentTransaction.remove(courseFragment);
                }


                currentFragmentTag = SelectStudentFragment.TAG;


                break;
            case COURSE:
                fragment = fragmentManager.findFragmentByTag(SelectCourseFragment.TAG);
                // The course fragment is created with the selected student's list as "list". The
                // bundle is empty if studentInfo is null.
                if (fragment == null) {
                    fragment = new SelectCourseFragment();
                    isAdded = false;
                    Bundle bundle = new Bundle();
                    if (studentInfo != null)
                        bundle.putParcelableArrayList("list", studentInfo.getList());
                    fragment.setArguments(bundle);
                }
                currentFragmentTag = SelectCourseFragment.TAG;
                break;
        }
        if (isAdded) {
            fragmentTransaction.show(fragment);
        } else {
            // New fragments are added into the R.id.fragment container under currentFragmentTag,
            // which is how later findFragmentByTag calls find them.
            fragmentTransaction.add(R.id.fragment, fragment, currentFragmentTag);
        }
        // The previous fragment is hidden, not removed, so a step can be shown again as it was
        // unless a later step removed it.
        if (!TextUtils.isEmpty(mLastFragmentFlag)) {
            android.app.Fragment lastFragment = fragmentManager.findFragmentByTag(mLastFragmentFlag);
            if (lastFragment != null) {
                fragmentTransaction.hide(lastFragment);
            }
        }
        // Records the shown tag as the one to hide on the next switch.
        if (!currentFragmentTag.equals(mLastFragmentFlag)) {
            mLastFragmentFlag = currentFragmentTag;
        }
        fragmentTransaction.commit();
    }

    /**
     * Each selection callback stores its result before switching, because showFragment builds the
     * next step's arguments from these fields.
     */
    @Override
    public void onTrainClassSelected(TeacherTrainClassInfo info) {
        trainClassInfo = info;
        onTabSelected(STUDENT);
    }

    @Override
    public void onStudentSelected(TrainClassStudentCourseInfo info) {
        studentInfo = info;
        onTabSelected(COURSE);
    }

    @Override
    public void onStudentPreClick() {
        onTabSelected(TRAIN_CLASS);
    }

    /**
     * This callback is reached only from the course step, after the class and student callbacks
     * have set trainClassInfo and studentInfo. Both are dereferenced here without null checks.
     */
    @Override
    public void onCourseSelected(StudentClassInfo info) {
        courseInfo = info;
        Bundle bundle = new Bundle();
        bundle.putInt("workshopId", trainClassInfo.getWorkshopId());
        bundle.putString("workshopName", trainClassInfo.getWorkshopName());
        bundle.putInt("userId", studentInfo.getUserId());
        // The displayed name is the current user's annotation for this student, falling back to
        // the student's nickname.
        bundle.putString("nickname", BaseUserInfo.getUserInfo().getAnnotationName(studentInfo.getUserId(), studentInfo.getNickname()));

        bundle.putInt("finishedCnt", studentInfo.getFinishedCnt());
        // totalCnt is the size of the student's course list, the same list given to the course
        // step.
        bundle.putInt("totalCnt", studentInfo.getList().size());

        bundle.putInt("ordinal", courseInfo.getOrdinal());
        bundle.putString("name", courseInfo.getName());

        bundle.putSerializable("currentStartCalendar", currentStartCalendar);
        bundle.putSerializable("currentEndCalendar", currentEndCalendar);

        // The result comes back under REQUEST_CODE (0x5004) in onActivityResult.
        startActivityForResult(new Intent(this, NewCourseActivity.class).putExtras(bundle), REQUEST_CODE);
    }

    @Override
    public void onCoursePreClick() {
        onTabSelected(STUDENT);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for this request is forwarded. Cancelling NewCourseActivity leaves the
        // wizard open on the course step.
        if (REQUEST_CODE == requestCode && RESULT_OK == resultCode){
            setResult(RESULT_OK);
            finish();
        }
    }
}
