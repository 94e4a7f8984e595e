/*
 * Searches users by nickname from a search title bar and lists the matches with FansListAdapter.
 * The boolean extra "isFans" is read in receiveParam and passed with every query to
 * UserData.seekUser, whether the search comes from the keyboard's search action or from the bar's
 * right button. The activity itself receives the result as ISeekUserListener and swaps the list
 * for an empty view when nothing matches, while a text watcher caps the input length as it is
 * typed.
 */
package com.wu.main.controller.activities.user;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.FormatRulesUtils;
import com.wu.main.controller.adapters.user.FansListAdapter;
import com.wu.main.model.data.user.UserData;
import com.wu.main.model.info.user.FollowInfo;
import com.wu.main.widget.title.SeekTitleBar;

import java.util.ArrayList;

public class UserSeekActivity extends BaseActivity implements UserData.ISeekUserListener, SeekTitleBar.ClickListener {
    private FansListAdapter mAdapter;
    private BaseTextView mEmptyView;
    private BaseListView mListView;
    private SeekTitleBar mSeekTitleBar;
    private UserData mUserData;
    /**
     * Defaults to false when the intent carries no "isFans" extra.
     */
    private boolean mIsFans = false;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        mIsFans = getIntent().getBooleanExtra("isFans", false);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.user_seek_layout);
        // Shows the keyboard on open and keeps the layout from resizing around it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        mEmptyView = (BaseTextView) findViewById(R.id.empty_view);
        mSeekTitleBar = (SeekTitleBar) findViewById(R.id.seek_bar);
        mListView = (BaseListView) findViewById(R.id.list_view);
        mAdapter = new FansListAdapter(this);
        mListView.setAdapter(mAdapter);
        mSeekTitleBar.setClickListener(this);
        mSeekTitleBar.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length is measured by FormatRulesUtils.getWordSize, not by the character
                // count.
                if (FormatRulesUtils.getWordSize(s.toString()) > 14) {
                    // An over-long edit is undone by keeping only the text before the change's
                    // start and placing the cursor there; the setText call re-enters this watcher,
                    // and the shortened text then passes the check.
                    mSeekTitleBar.getEditText().setText(s.toString().substring(0, start));
                    mSeekTitleBar.getEditText().setSelection(start);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mSeekTitleBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The search action is consumed even when the query is empty, so the keyboard
                // takes no default action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(mSeekTitleBar.getString())) {
                        seekUser(mSeekTitleBar.getString(), mIsFans);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        // Created in initData, so a search cannot run before this has happened.
        mUserData = new UserData(this);
    }

    private void seekUser(String nickName, boolean isSeekFans) {
        mUserData.seekUser(nickName, isSeekFans, this);
    }

    @Override
    public void onSuccess(ArrayList<FollowInfo> list) {
        // The adapter is updated first; a null or empty result then swaps the list for the empty
        // view.
        mAdapter.setData(list);
        if (CollectionUtils.isEmpty(list)) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A failed search leaves the previous results and view state unchanged.
     */
    @Override
    public void onFailed(String errMsg) {
    }

    @Override
    public void leftBtnClick() {
        finish();
    }

    @Override
    public void selectBtnClick() {

    }

    @Override
    public void deleteBtnClick() {

    }

    @Override
    public void rightBtnClick() {
        // The right button runs the same non-empty check and query as the keyboard's search
        // action.
        if (!TextUtils.isEmpty(mSeekTitleBar.getString())) {
            seekUser(mSeekTitleBar.getString(), mIsFans);
        }
    }
}
