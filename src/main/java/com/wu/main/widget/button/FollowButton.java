/*
 * A text button that shows and toggles the follow relation between the signed-in user and another
 * user. setUserInfo stores the user, hides the button for the signed-in user's own entry and draws
 * the current state through initFollowState. A click sends the current relation and user id to a
 * RelationFollowData, which calls back onResult. On success, onResult moves the user to the next
 * relation code, notifies the optional listener and redraws. isUserProfile switches to
 * profile-page styling and should be called before setUserInfo, because initFollowState reads that
 * flag.
 */
package com.wu.main.widget.button;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.dravoza.haochang.widget.textview.ClickEffectTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.model.data.user.RelationFollowData;
import com.wu.main.model.info.circle.RelationEnum;
import com.wu.main.model.info.user.history.SimpleUserInfo;
import com.wu.main.widget.CentreImageSpan;

public class FollowButton extends ClickEffectTextView implements View.OnClickListener, RelationFollowData.IRelationFollow{

	private SimpleUserInfo mUserInfo;
	private RelationFollowData mFollowData;
	private boolean mIsUserProfile = false;
	private IOnFollowListener followListener;

	public FollowButton(Context context) {
		super(context);
		init();
	}

	public FollowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FollowButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The data object reports back to this view, so each button receives only the results of
		// its own requests.
		mFollowData = new RelationFollowData(getContext());
		mFollowData.setRelationFollow(this);

		getPaint().setFakeBoldText(true);
		setBackgroundResource(R.drawable.shape_button_sh_bg);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_small));
		setTextColor(getResources().getColor(R.color.maincolor));
		setGravity(Gravity.CENTER);
		setOnClickListener(this);
	}

	public void setOnFollowListener(IOnFollowListener followListener){
		this.followListener = followListener;
	}

	/**
	 * 设置用户信息
	 *
	 * @param userInfo
	 */
	public void setUserInfo(SimpleUserInfo userInfo) {
		mUserInfo = userInfo;
		// INVISIBLE keeps the button's space in the layout while hiding it for the signed-in
		// user's own entry, and that state is never drawn.
		setVisibility(mUserInfo.getUserIntId() == BaseUserInfo.getUserId() ? View.INVISIBLE : View.VISIBLE);
		if (mUserInfo.getUserIntId() != BaseUserInfo.getUserId()) {
			initFollowState();
		}
	}

	/**
	 * A null follow type leaves the text and background as they were.
	 */
	private void initFollowState() {
		if (mUserInfo.getFollowType() != null) {
			// The black-list style applies only on the profile page; elsewhere a black-listed user
			// is drawn with the normal style.
			if (mUserInfo.getFollowType() == RelationEnum.BLACK && mIsUserProfile) {
				this.setTextColor(getResources().getColor(R.color.black_normal));
				this.setBackgroundResource(R.drawable.user_profile_follow_btn_black);
			} else {
				this.setBackgroundResource(mIsUserProfile ? R.drawable.user_profile_follow_btn
						: R.drawable.shape_button_sh_bg);
				this.setTextColor(getResources().getColor(R.color.maincolor));
			}

			// Outside the profile page the BLACK type is then replaced by code 0 before the text
			// is set, so the text shows the description for code 0.
			if (mUserInfo.getFollowType() == RelationEnum.BLACK && !mIsUserProfile) {
				mUserInfo.setFollowType(0);
			}

			if (mIsUserProfile) {
				switch (mUserInfo.getFollowType()) {
					case Following:
					case Follower:
					case Friend:
						CentreImageSpan imageSpan = new CentreImageSpan(getContext(), R.mipmap.circle_personal_homepage_followed);
						// The ImageSpan replaces the first four characters, "icon", leaving two
						// spaces between the icon and the appended description.
						SpannableString spanString = new SpannableString("icon  ");
						spanString.setSpan(imageSpan, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						setText(spanString);
						append(mUserInfo.getFollowType().description);
						break;
					default:
						setText(mUserInfo.getFollowType().description);
						break;
				}
			} else {
				setText(mUserInfo.getFollowType().description);
			}
		}
	}

	/**
	 * Only the background changes here; text and colours update on the next initFollowState, for
	 * example through setUserInfo.
	 */
	public void isUserProfile(boolean isUserProfile) {
		this.mIsUserProfile = isUserProfile;
		setBackgroundResource(mIsUserProfile ? R.drawable.user_profile_follow_btn
				: R.drawable.shape_button_sh_bg);
	}



	@Override
	public void onClick(View v) {
		// The same self check as in setUserInfo also blocks the request if the button is made
		// visible again.
		if (mUserInfo != null && mUserInfo.getUserIntId() != BaseUserInfo.getUserId()){
			followStateChange();
		}

	}

	/**
	 * 业务逻辑
	 */
	private void followStateChange() {
		// The current relation is sent so the data layer can choose the action; the new state is
		// applied only in onResult.
		mFollowData.relationAction(//
				mUserInfo.getFollowType(), mUserInfo.getUserId());
	}

	/**
	 * 关注结果
	 *
	 * @param isSuccess
	 */
	@Override
	public void onResult(boolean isSuccess, int errorCode) {
		if (isSuccess) {
			int relationType = -1;
			// The switch maps the relation before the action to the code for the relation after
			// it: Stranger gives 1, Following gives 0, Follower gives 3 and Friend gives 2.
			switch (mUserInfo.getFollowType()) {
				case Stranger:
					relationType = 1;
					break;
				case Following:
					relationType = 0;
					break;
				case Follower:
					relationType = 3;
					break;
				case Friend:
					relationType = 2;
					break;
				// Any other relation, such as BLACK, is left unchanged, and neither the listener
				// nor a redraw is triggered.
				default:
					return;
			}
			mUserInfo.setFollowType(relationType);
			if(followListener != null){
				followListener.onFollow(relationType);
			}
			initFollowState();
		}
	}

	public interface IOnFollowListener{
		void onFollow(int follow);
	}
}
