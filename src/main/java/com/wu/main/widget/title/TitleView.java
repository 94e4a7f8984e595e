/*
 * A title bar built on RelativeLayout. It has a centred title and a left slot that shows either an
 * icon or an avatar. Its right slot shows an icon, a text button, a view supplied by the caller,
 * or nothing. Construction reads the XML attributes, inflates the child layout, hands every
 * clickable child to one shared Click handler, and applies the starting left type, right type and
 * background. The public setters then change the visibility, content and remind badges of those
 * inflated children, so they depend on the view having been built with attributes. A click on any
 * left child goes to the left listener or, when there is none, finishes the hosting BaseActivity;
 * a click on any right child goes only to the right listener.
 */
package com.wu.main.widget.title;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.remind.RemindLampView;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ClickEffectTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.widget.image.HeaderImageView;

public class TitleView extends RelativeLayout {

	/**
	 * Background modes come from the bg_type attribute or from setBgType, and setBg maps each one
	 * to a background. BLACK_BG is the default when the attribute is absent.
	 */
	public static final int BLACK_BG = 0;
	public static final int TRANSPARENT_BG = 1;
	public static final int CUSTOM_BG = 2;
	public static final int WHITE_BG = 3;

	private BaseTextView mTitleTv;

	private RelativeLayout mLeftIconLayout;
	private ImageViewWithEffects mLeftBtn;
	private RemindLampView mLeftRemindView;

	private View mLeftAvatarLayout;
	private HeaderImageView mLeftAvatar;
	private View mLeftAvatarRemindView;

	private RelativeLayout mRightIconLayout;
	private RelativeLayout mRightTextLayout;
	private RelativeLayout mRightDefineLayout;
	private RemindLampView mRightRemindView;
	private ClickEffectTextView mRightTv;
	private ImageViewWithEffects mRightBtn;

	private String rightText;

	/**
	 * One handler is shared by every clickable child and dispatches on the clicked view's id.
	 */
	private Click mClick;

	private IOnLeftBtnClickListener mLeftClickListener;
	private IOnRightBtnClickListener mRightClickListener;

	/**
	 * The ordinals double as left_icon_type values: none is 0 and hides the left slot, icon is 1
	 * and shows it. The same ordinals supply the default right type, none, which is 0.
	 */
	public enum TitleViewLeftIcon {
		none, icon
	}

	/**
	 * The right type accepts 0 for none, 1 for icon, 2 for text and 3 for a custom view. Any other
	 * value leaves the visibilities as the layout declares them.
	 */
	private int mLeftType;
	private int mRightType;
	private int mBgType;
	private Drawable mBgDrawable = null;
	/**
	 * Each side has its own badge mode, ICON_REMIND by default. Under NUM_REMIND, setLeftRemind
	 * and setRightRemind write the count as the badge text.
	 */
	private int mLeftRemindType = 0;
	private int mRightRemindType = 0;

	public static final int ICON_REMIND = 0;
	public static final int NUM_REMIND = 1;

	public TitleView(Context context) {
		super(context);
		init(context, null);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * The attributes are read and the TypedArray is recycled before any view work starts. The
	 * layout is inflated and the child fields are assigned only when attrs is non-null.
	 */
	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
			mLeftType = ta.getInt(R.styleable.TitleView_left_icon_type, TitleViewLeftIcon.icon.ordinal());
			mRightType = ta.getInt(R.styleable.TitleView_right_icon_type, TitleViewLeftIcon.none.ordinal());

			String titleText = ta.getString(R.styleable.TitleView_titleText);
			// The title defaults to white text at font_large, and the right text to white at
			// font_normal. Sizes are read as pixels and applied with COMPLEX_UNIT_PX, so they are
			// not scaled a second time.
			int middleTextColor = ta.getColor(R.styleable.TitleView_middle_text_color, getResources().getColor(R.color.white));
			float middleTextSize = ta.getDimensionPixelSize(R.styleable.TitleView_middle_text_size, getResources().getDimensionPixelOffset(R.dimen.font_large));
			int rightTextColor = ta.getColor(R.styleable.TitleView_right_text_color, getResources().getColor(R.color.white));
			// When right_text_color_state_list is given, it takes precedence over the plain
			// right_text_color.
			ColorStateList colorStateList = ta.getColorStateList(R.styleable.TitleView_right_text_color_state_list);
			int rightTextSize = ta.getDimensionPixelSize(R.styleable.TitleView_right_text_size, getResources().getDimensionPixelOffset(R.dimen.font_normal));

			Drawable leftIcon = ta.getDrawable(R.styleable.TitleView_title_left_icon);
			Drawable rightIcon = ta.getDrawable(R.styleable.TitleView_right_icon);
			rightText = ta.getString(R.styleable.TitleView_title_right_text);

			mBgType = ta.getInt(R.styleable.TitleView_bg_type, BLACK_BG);
			mBgDrawable = ta.getDrawable(R.styleable.TitleView_bg_drawable);
			ta.recycle();

			mClick = new Click();
			inflate(context, R.layout.title_view_layout, this);
			mLeftIconLayout = (RelativeLayout) findViewById(R.id.left_icon_layout);
			mLeftIconLayout.setOnClickListener(mClick);
			mLeftBtn = (ImageViewWithEffects) findViewById(R.id.left_icon);
			mLeftBtn.setOnClickListener(mClick);
			mLeftRemindView = (RemindLampView) findViewById(R.id.left_remind_view);

			mLeftAvatarLayout = findViewById(R.id.left_avatar_layout);
			mLeftAvatarLayout.setOnClickListener(mClick);
			mLeftAvatar = (HeaderImageView) findViewById(R.id.left_avatar);
			mLeftAvatar.setOnClickListener(mClick);

			mLeftAvatarRemindView = findViewById(R.id.left_avatar_remind_view);

			mRightIconLayout = (RelativeLayout) findViewById(R.id.right_icon_layout);
			mRightIconLayout.setOnClickListener(mClick);
			mRightBtn = (ImageViewWithEffects) findViewById(R.id.right_icon);
			mRightBtn.setOnClickListener(mClick);
			mRightTextLayout = (RelativeLayout) findViewById(R.id.right_text_layout);
			mRightTextLayout.setOnClickListener(mClick);
			mRightTv = (ClickEffectTextView) findViewById(R.id.right_tv);
			mRightTv.setOnClickListener(mClick);
			mRightDefineLayout = (RelativeLayout) findViewById(R.id.right_define_layout);
			mRightDefineLayout.setOnClickListener(mClick);

			mTitleTv = (BaseTextView) findViewById(R.id.title_tv);
			mTitleTv.setText(titleText);
			mTitleTv.setTextColor(middleTextColor);
			mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextSize);

			if (colorStateList == null) {
				mRightTv.setTextColor(rightTextColor);
			} else {
				mRightTv.setTextColor(colorStateList);
			}
			mRightTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
			mRightTv.setText(rightText);

			// Icons from the attributes replace the layout's drawables only when they are set;
			// otherwise the layout's own images stay.
			if (leftIcon != null) {
				mLeftBtn.setImageDrawable(leftIcon);
			}
			if (rightIcon != null) {
				mRightBtn.setImageDrawable(rightIcon);
			}

			switch (mLeftType) {
				case 0:
					mLeftIconLayout.setVisibility(View.GONE);
					break;
				case 1:
					mLeftIconLayout.setVisibility(View.VISIBLE);
					mLeftBtn.setVisibility(VISIBLE);
					mLeftRemindView.setVisibility(View.GONE);
					break;

			}

			// mRightRemindView is bound here. Type 1 uses the badge inside the icon slot and type
			// 2 the one beside the text, and both start hidden. For types 0 and 3 the field is not
			// assigned, so setRightRemind needs an earlier right type of 1 or 2.
			switch (mRightType) {
				case 0:
					mRightIconLayout.setVisibility(View.GONE);
					mRightTextLayout.setVisibility(View.GONE);
					break;
				case 1:
					mRightIconLayout.setVisibility(View.VISIBLE);
					mRightTextLayout.setVisibility(View.GONE);
					mRightRemindView = (RemindLampView) findViewById(R.id.right_icon_remind_view);
					mRightRemindView.setVisibility(View.GONE);
					break;
				case 2:
					mRightIconLayout.setVisibility(View.GONE);
					mRightTextLayout.setVisibility(View.VISIBLE);
					mRightRemindView = (RemindLampView) findViewById(R.id.right_remind_view);
					// INVISIBLE, unlike GONE, keeps the badge's space reserved in the text slot.
					mRightRemindView.setVisibility(INVISIBLE);
					break;
				case 3:
					mRightIconLayout.setVisibility(View.GONE);
					mRightTextLayout.setVisibility(View.GONE);
					mRightDefineLayout.setVisibility(View.VISIBLE);
					break;
			}
			// The background is applied last because WHITE_BG recolours mTitleTv and mRightTv,
			// overriding the colours set above.
			setBg();
		}
	}

	/**
	 * This is the right-slot switch from init, run at any time. It only changes visibilities and
	 * rebinds the remind view, so text and icons set earlier are kept.
	 */
	public void setRightType(int type) {
		mRightType = type;
		switch (mRightType) {
			case 0:
				mRightIconLayout.setVisibility(View.GONE);
				mRightTextLayout.setVisibility(View.GONE);
				break;
			case 1:
				mRightIconLayout.setVisibility(View.VISIBLE);
				mRightTextLayout.setVisibility(View.GONE);
				mRightRemindView = (RemindLampView) findViewById(R.id.right_icon_remind_view);
				mRightRemindView.setVisibility(View.GONE);
				break;
			case 2:
				mRightIconLayout.setVisibility(View.GONE);
				mRightTextLayout.setVisibility(View.VISIBLE);
				mRightRemindView = (RemindLampView) findViewById(R.id.right_remind_view);
				mRightRemindView.setVisibility(INVISIBLE);
				break;
			case 3:
				mRightIconLayout.setVisibility(View.GONE);
				mRightTextLayout.setVisibility(View.GONE);
				mRightDefineLayout.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * The enum's ordinal selects the same branches as the left_icon_type attribute.
	 */
	public void setLeftIconType(TitleViewLeftIcon type) {
		mLeftType = type.ordinal();
		switch (mLeftType) {
			case 0:
				mLeftIconLayout.setVisibility(View.GONE);
				break;
			case 1:
				mLeftIconLayout.setVisibility(View.VISIBLE);
				mLeftBtn.setVisibility(VISIBLE);
				mLeftRemindView.setVisibility(View.GONE);
				break;
		}
	}

	@SuppressWarnings("deprecation")
	private void setBg() {
		switch (mBgType) {
			case BLACK_BG:
				setBackgroundResource(R.mipmap.public_title_bg);
				break;
			case TRANSPARENT_BG:
				setBackgroundResource(android.R.color.transparent);
				break;
			case CUSTOM_BG:
				if (mBgDrawable != null) {
					// Newer releases use setBackground, and releases below JELLY_BEAN_MR1 use the
					// deprecated setBackgroundDrawable. CUSTOM_BG without a drawable leaves the
					// current background in place.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						setBackground(mBgDrawable);
					} else {
						setBackgroundDrawable(mBgDrawable);
					}
				}
				break;
			// A white bar also turns the title and right text black and shows the v_line divider.
			case WHITE_BG:
				setBackgroundColor(Color.WHITE);
				mTitleTv.setTextColor(getResources().getColor(R.color.black));
				mRightTv.setTextColor(getResources().getColor(R.color.black));
				findViewById(R.id.v_line).setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/**
		 * 设置内容大小
		 */
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// super.onMeasure still runs first so the children get measured. The height is then always
		// the title_view_height dimension, whatever heightMeasureSpec says.
		setMeasuredDimension(measureWidth(widthMeasureSpec), getResources().getDimensionPixelOffset(R.dimen.title_view_height));
	}

	/**
	 * For EXACTLY the width is the spec size. Otherwise getDefaultSize receives specSize as its
	 * default, so it returns the spec size for both AT_MOST and UNSPECIFIED, and the AT_MOST clamp
	 * keeps it there: AT_MOST 1080 gives 1080.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		/**
		 * 计算的模式等于精确设置父组件的大小或宽度
		 */
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = getDefaultSize(specSize, measureSpec);
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	public TitleView setLeftClickListener(IOnLeftBtnClickListener listener) {
		mLeftClickListener = listener;

		return this;
	}

	/**
	 * A null listener disables the title and right text, and a non-null one enables them. The
	 * listener is only stored, not attached, because Click reads it at click time.
	 */
	public TitleView setRightClickListener(IOnRightBtnClickListener listener) {
		mRightClickListener = listener;
		if (listener == null) {
			getTitleTv().setEnabled(false);
			mRightTv.setEnabled(false);
		} else {
			getTitleTv().setEnabled(true);
			mRightTv.setEnabled(true);
		}
		return this;
	}

	/**
	 * The icon and avatar share the left position, so showing one hides the other.
	 */
	public TitleView setLeftIcon(@DrawableRes int imageId) {
		mLeftAvatarLayout.setVisibility(View.GONE);
		mLeftIconLayout.setVisibility(View.VISIBLE);
		mLeftBtn.setImageResource(imageId);

		return this;
	}

	public TitleView setLeftAvatar(String url) {
		mLeftAvatarLayout.setVisibility(View.VISIBLE);
		mLeftIconLayout.setVisibility(View.GONE);
		mLeftAvatar.setImage(url);

		return this;
	}

	/**
	 * This takes a View visibility constant directly.
	 */
	public TitleView setLeftAvatarLamp(int visibility) {
		mLeftAvatarRemindView.setVisibility(visibility);

		return this;
	}

	public TitleView setRightIcon(@DrawableRes int imageId) {
		mRightBtn.setImageResource(imageId);
		return this;
	}

	/**
	 * The mode only affects later setLeftRemind and setRightRemind calls; a badge already shown
	 * keeps its text.
	 */
	public TitleView setLeftRemindType(int type) {
		mLeftRemindType = type;
		return this;
	}

	public TitleView setRightRemindType(int type) {
		mRightRemindType = type;
		return this;
	}

	/**
	 * A count of 0 or below hides the badge with GONE. For example, 3 under NUM_REMIND shows "3",
	 * while under ICON_REMIND it shows the badge with empty text.
	 */
	public void setLeftRemind(int remind) {
		mLeftRemindView.setVisibility(remind > 0 ? View.VISIBLE : View.GONE);
		mLeftRemindView.setText(mLeftRemindType == NUM_REMIND ? String.valueOf(remind) : "");

	}

	/**
	 * Like setLeftRemind, except that a count of 0 or below uses INVISIBLE, keeping the badge's
	 * space.
	 */
	public TitleView setRightRemind(int remind) {
		mRightRemindView.setVisibility(remind > 0 ? View.VISIBLE : View.INVISIBLE);
		mRightRemindView.setText(mRightRemindType == NUM_REMIND ? String.valueOf(remind) : "");
		return this;
	}

	public TitleView setTitle(@StringRes int stringId) {
		return setTitle(getResources().getString(stringId));
	}

	public TitleView setTitle(String title) {
		mTitleTv.setText(title);
		return this;
	}

	public TitleView setRightText(@StringRes int stringId) {
		return setRightText(getResources().getString(stringId));
	}

	public TitleView setRightText(String text) {
		mRightTv.setText(text);
		return this;
	}

	/**
	 * The view is placed only when the right type is 3 and it replaces any earlier custom view;
	 * otherwise the call does nothing.
	 */
	public TitleView setRightDefine(View rightView) {
		if (mRightType == 3 && mRightDefineLayout != null && rightView != null) {
			mRightDefineLayout.removeAllViews();
			mRightDefineLayout.addView(rightView);
		}
		return this;
	}

	/**
	 * The same visibility goes to the right text view itself, not its layout, and to the custom
	 * and icon layouts.
	 */
	public void setRightVisible(int visible) {
		mRightTv.setVisibility(visible);
		if (mRightDefineLayout != null) {
			mRightDefineLayout.setVisibility(visible);
		}
		if (mRightIconLayout != null) {
			mRightIconLayout.setVisibility(visible);
		}
	}

	/**
	 * The background is reapplied at once from the new type.
	 */
	public void setBgType(int type) {
		mBgType = type;
		setBg();
	}

	public BaseTextView getTitleTv() {
		return mTitleTv;
	}

	class Click extends OnBaseClickListener {
		@Override
		public void onBaseClick(View v) {
			switch (v.getId()) {
				case R.id.left_icon:
				case R.id.left_icon_layout:
				case R.id.left_avatar_layout:
				case R.id.left_avatar:
					if (mLeftClickListener != null) {
						mLeftClickListener.onLeftBtnClick();
					} else {
						// Without a left listener, the screen closes only when the context is a
						// BaseActivity; for any other context the click does nothing.
						if (getContext() instanceof BaseActivity) {
							((BaseActivity) getContext()).finish();
						}
					}
					break;
				case R.id.right_icon:
				case R.id.right_tv:
				case R.id.right_text_layout:
				case R.id.right_icon_layout:
				case R.id.right_define_layout:
					// Right clicks have no fallback, so without a listener they are ignored.
					if (mRightClickListener != null) {
						mRightClickListener.onRightBtnClick();
					}
					break;

			}
		}
	}

	/**
	 * The callbacks take no arguments, so one listener cannot tell which left or right child was
	 * tapped.
	 */
	public interface IOnLeftBtnClickListener {
		void onLeftBtnClick();
	}

	public interface IOnRightBtnClickListener {
		void onRightBtnClick();
	}
}
