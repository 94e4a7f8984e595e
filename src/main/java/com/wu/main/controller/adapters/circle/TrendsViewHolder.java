/*
 * Renders one circle post as a self-contained view: author, city, text, share target, like and
 * comment counts, time and a grid of pictures. It turns taps on these into navigation or server
 * calls. init inflates the layout once and wires the clickable children to this view's onClick;
 * bindData has to run before taps, because the handlers read the FeedInfo it stores. Taps open the
 * author's profile, the post detail (unless canToDetail switched it off), a test or lesson page
 * for the shared item, a like request, or a menu for deleting or reporting. Server results are
 * announced through EventProxy events carrying the feed id rather than by changing this view.
 */
package com.wu.main.controller.adapters.circle;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dravoza.haochang.widget.prompt.PromptToast;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseUserInfo;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.CourseUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.app.utils.TimeUtils;
import com.wu.main.controller.activities.circle.TrendsDetailActivity;
import com.wu.main.controller.activities.circle.photo.PhotoDetailsActivity;
import com.wu.main.controller.activities.course.detection.BaseDetectionActivity;
import com.wu.main.controller.activities.course.detection.gamut.GamutDetectionDemoActivity;
import com.wu.main.controller.activities.course.detection.intonation.IntonationDetectionDemoActivity;
import com.wu.main.controller.activities.course.detection.stability.VoiceStabilityDetectionDemoActivity;
import com.wu.main.controller.activities.user.UserProfileActivity;
import com.wu.main.entity.course.TrainType;
import com.wu.main.model.data.ReportData;
import com.wu.main.model.data.circle.CircleData;
import com.wu.main.model.data.circle.PraiseListData;
import com.wu.main.model.info.circle.FeedInfo;
import com.wu.main.model.info.circle.TrendInfo;
import com.wu.main.tools.haochang.event.EventProxy;
import com.wu.main.tools.haochang.event.IEventConstant;
import com.wu.main.widget.gridview.NoScrollGridView;
import com.wu.main.widget.image.HeaderImageView;
import com.wu.main.widget.textview.NicknameTextView;

import java.util.ArrayList;

public class TrendsViewHolder extends FrameLayout implements View.OnClickListener{
    
    private BaseTextView mTimeTv;
    private HeaderImageView mHeaderIv;
    private NicknameTextView mNickNameTv;
    private BaseTextView mDistrictTv;
    private BaseTextView mTrendsContentTv;
    private NoScrollGridView mPictureGridView;
    private NumberTextView mPraiseTv;
    private NumberTextView mCommentTv;
    private LinearLayout mLlShare;
    private BaseTextView mBtvShare;
    private ImageView mIvShare;
    private ImageView praiseImage;
    private LinearLayout comment_layout;
    
    private FeedInfo mFeedInfo;
    /**
     * These data helpers are built once per view in init and reused for every delete and like
     * request.
     */
    CircleData mCircleData;
    PraiseListData mPraiseData;
    /**
     * Width in pixels left for text and pictures, computed once in init; see the worked example
     * there.
     */
    int trendsContentWidth;
    int pictureSize;
    
    /**
     * True by default. When false, taps on the row or the comment area do not open the detail
     * page.
     */
    private boolean canToDetail = true;
    
    public TrendsViewHolder(Context context) {
        super(context);
        init(context);
    }
    
    public TrendsViewHolder(Context context , AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    public TrendsViewHolder(Context context , AttributeSet attrs , int defStyle) {
        super(context, attrs,defStyle);
        init(context);
    }
    
    private void init(Context context) {
        // Inflates straight into this FrameLayout, so the lookups below search this view's own
        // children.
        LayoutInflater.from(context).inflate(R.layout.circle_trends_item, this);
        // The whole item is clickable and leads to the detail page through onClick.
        findViewById(R.id.rootView).setOnClickListener(this);
        
        mHeaderIv = (HeaderImageView)findViewById(R.id.header_iv);       
        mTimeTv = (BaseTextView)findViewById(R.id.time_tv);
        mNickNameTv = (NicknameTextView)findViewById(R.id.nick_name_tv);
        mDistrictTv = (BaseTextView)findViewById(R.id.district_tv);
        mTrendsContentTv = (BaseTextView)findViewById(R.id.trends_content_tv);
        mPictureGridView = (NoScrollGridView)findViewById(R.id.picture_grid_view);
        mPraiseTv = (NumberTextView)findViewById(R.id.praise_tv);
        mCommentTv = (NumberTextView)findViewById(R.id.comment_tv);
        praiseImage = (ImageView)findViewById(R.id.praise_image);
        findViewById(R.id.praise_layout).setOnClickListener(this);
        comment_layout = (LinearLayout)findViewById(R.id.comment_layout);
        comment_layout.setOnClickListener(this);
        findViewById(R.id.share_image).setOnClickListener(this);
        findViewById(R.id.control_image).setOnClickListener(this);
        
        // The content width is the screen width minus two large paddings, one normal padding and
        // the img_small dimension; for example 1080 - 2*30 - 20 - 100 = 900 pixels.
        trendsContentWidth = DeviceConfig.displayWidthPixels() - context.getResources().getDimensionPixelOffset(R.dimen.padding_large)*2
        	 - context.getResources().getDimensionPixelOffset(R.dimen.padding_normal) - context.getResources().getDimensionPixelOffset(R.dimen.img_small);
        
        mCircleData = new CircleData(context);
        mPraiseData = new PraiseListData(context);
        
        // The avatar has its own listener, so a tap on it opens the profile rather than the detail
        // page.
        mHeaderIv.setOnClickListener(this);
        
        mLlShare = (LinearLayout)findViewById(R.id.ll_share);
        mIvShare = (ImageView)findViewById(R.id.iv_share);
        mBtvShare = (BaseTextView)findViewById(R.id.btv_share);
        mLlShare.setOnClickListener(this);
    }
    
    /**
     * Assumes that feedInfo, its user and its feed are non-null, since they are dereferenced
     * without checks.
     */
    public void bindData(FeedInfo feedInfo) {       
        this.mFeedInfo = feedInfo;        
        mNickNameTv.setText(feedInfo.getUser().getNickname());
        mNickNameTv.setIdentity(feedInfo.getUser().getIdentity());       
        String districtName = feedInfo.getUser().getCity();
        // An empty or null city is shown as the unknown-district string resource.
        if(TextUtils.isEmpty(districtName)) {
        	districtName = getContext().getString(R.string.unknow_district);
        }
        mDistrictTv.setText(districtName);
        
        String trendsContent = feedInfo.getFeed().getMessage();
        if(TextUtils.isEmpty(trendsContent)) {
            mTrendsContentTv.setVisibility(View.GONE);
        }else {
            mTrendsContentTv.setVisibility(View.VISIBLE);
            mTrendsContentTv.setText(trendsContent);
        }
        
        // A share type above zero shows the share row with its name. Type 1 gets the test icon and
        // type 2 the class icon.
        if(feedInfo.getFeed().getSharePointType()>0) {
        	mLlShare.setVisibility(View.VISIBLE);
        	mBtvShare.setText(feedInfo.getFeed().getSharePointName());
        	if(feedInfo.getFeed().getSharePointType()==1) {
        		mIvShare.setImageResource(R.mipmap.circle_test);
        	}
        	else if(feedInfo.getFeed().getSharePointType()==2) {
        		mIvShare.setImageResource(R.mipmap.circle_class);
        	}
        }else {
        	mLlShare.setVisibility(View.GONE);
        }
        
        // Zero likes or zero comments hide the number and leave only the icon. The like icon
        // switches to the selected image once the user has liked the post.
        mPraiseTv.setText(String.valueOf(feedInfo.getFeed().getPraise()));
        mPraiseTv.setVisibility(feedInfo.getFeed().getPraise() == 0 ? View.GONE : View.VISIBLE);
        praiseImage.setImageResource(feedInfo.getFeed().isPraised() ? 
        		R.mipmap.circle_dynamic_like_selected :
        		R.mipmap.circle_dynamic_like_unselected);
        
        mCommentTv.setVisibility(feedInfo.getFeed().getComment() == 0 ? View.GONE : View.VISIBLE);
        mCommentTv.setText(String.valueOf(feedInfo.getFeed().getComment()));
        // Unlike the message list, which formats its create time as it is, this divides the feed's
        // time by 1000 first.
        mTimeTv.setText(TimeUtils.getCommonFormatTime(getContext(), feedInfo.getFeed().getCreateTime()/1000L));
        mHeaderIv.setImage(feedInfo.getUser().getAvatarUrl());        
        if(feedInfo.getFeed().getPictureList() != null && feedInfo.getFeed().getPictureList().size() > 0) {
            int count = feedInfo.getFeed().getPictureList().size();
            mPictureGridView.setVisibility(View.VISIBLE);
            // A single picture is shown at half the screen width in one column. More pictures use
            // a third of the content width, after two small gaps are taken off.
            if(count == 1) {
                pictureSize = DeviceConfig.displayWidthPixels()/2;
                mPictureGridView.setNumColumns(1);
            }else {
                pictureSize = (trendsContentWidth - getContext().getResources().getDimensionPixelOffset(R.dimen.padding_small)*2)/3;
                // Two or four pictures form a grid two columns wide, so four come out as 2x2;
                // other counts use three columns. With a content width of 900 and a small padding
                // of 15, each cell is (900 - 30) / 3 = 290, giving grid widths of 2*290 + 15 = 595
                // or 3*290 + 30 = 900.
                if(count == 2||count == 4) {
                    mPictureGridView.setNumColumns(2);
                    mPictureGridView.getLayoutParams().width = pictureSize*2+getContext().getResources().getDimensionPixelOffset(R.dimen.padding_small);
                }else {
                    mPictureGridView.setNumColumns(3);
                    mPictureGridView.getLayoutParams().width = pictureSize*3+getContext().getResources().getDimensionPixelOffset(R.dimen.padding_small)*2;
                }
            }
            mPictureGridView.setColumnWidth(pictureSize);
            mPictureGridView.setAdapter(new PictureGridAdapter(getContext(), feedInfo.getFeed().getPictureList(), pictureSize));
            // The listener reads the mFeedInfo field at tap time, so after a rebind it opens the
            // post bound last. The photo viewer gets a one-item list holding this feed, with the
            // tapped position as the starting picture.
            mPictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ArrayList<TrendInfo> listInfo = new ArrayList<TrendInfo>();
                    listInfo.add(mFeedInfo.getFeed());
                    PhotoDetailsActivity.open(getContext(), listInfo, position);
                }
            });
        } else {
            mPictureGridView.setVisibility(View.GONE);
        }
    }
      
    
    @Override
    public void onClick(View v) {
        
        switch(v.getId()) {
        case R.id.header_iv:
        	UserProfileActivity.open(getContext(), mFeedInfo.getUser().getUserId());
        	break;
        case R.id.comment_layout:
        	// The comment listener is optional and is called before any navigation.
        	if(mIOnCommentClickListener != null) {
        		mIOnCommentClickListener.onCommentClick(v);
        	}
        	// falls through to open the detail page as well
        case R.id.rootView:
        	if(canToDetail) {
                toTrendsDetail();
            }
        	break;
        case R.id.ll_share:
        	//分享点击
        	Intent intent = new Intent();
        	// Share type 1 maps the shared id to a detection type and opens its demo activity. The
        	// BREATH type shows a page-missing warning and returns before any activity is started.
        	if(mFeedInfo.getFeed().getSharePointType()==1) {//测试点
        		BaseDetectionActivity.DetectionTypeEnum type = BaseDetectionActivity.DetectionTypeEnum.getType(mFeedInfo.getFeed().getSharePointId());
        		switch (type) {
				case BREATH:			
					new WarningDialog.Builder(getContext())
                    .setButtonEnum(WarningDialog.warningButtonEnum.single)
                    .setContent("页面不存在")
                    .build()
                    .show();
					return;
				case BREATH_STABILITY:
					intent.setClass(getContext(), VoiceStabilityDetectionDemoActivity.class);
					break;
				case GAMUT:
					intent.setClass(getContext(), GamutDetectionDemoActivity.class);
					break;
				case INTONATION:
					intent.setClass(getContext(), IntonationDetectionDemoActivity.class);
					break;

				default:
					break;
				}
        		getContext().startActivity(intent);
        	}
        	else if(mFeedInfo.getFeed().getSharePointType()==2) {//课
        		// Share type 2 opens lesson practice, choosing the train type from the feed: 0
        		// means breath and 1 means intonation, while other values open nothing.
        		switch(mFeedInfo.getFeed().getTrainType()) {
        		case 0:
        			CourseUtils.openPractise(getContext(), mFeedInfo.getFeed().getSharePointId(),TrainType.BREATH);
        			break;
        		case 1:
        			CourseUtils.openPractise(getContext(), mFeedInfo.getFeed().getSharePointId(),TrainType.INTONATION);
        			break;
        		}
        	}     	
        	break;
        case R.id.praise_layout:
            praise();
            break;
        case R.id.control_image:
            controlList();
            break;
        }
    }
    
    private void praise() {
    	// A post that is already liked is ignored, so repeated taps send no second request.
    	if (mFeedInfo.getFeed().isPraised()) {
			return;
		}
    	
    	// The second argument is passed as 0. Success only posts EVENT_PRAISE_SUCCESS with the
    	// feed id, and failure does nothing.
    	mPraiseData.praise(mFeedInfo.getFeed().getFeedId(), 0, new PraiseListData.IPraiseListener(){

			@Override
			public void onSuccess() {
				EventProxy.notifyEvent(IEventConstant.EVENT_PRAISE_SUCCESS, mFeedInfo.getFeed().getFeedId());
			}			
			@Override
			public void onFailed() {

			}
    	});
    }
    
    private void controlList() {
        final ArrayList<String> controlItem = new ArrayList<String>();
        // The owner of the post is offered the delete entry and anyone else the report entry; both
        // menus end with a cancel entry.
        if(BaseUserInfo.getUserId() == mFeedInfo.getUser().getUserIntId()) {
            controlItem.add("删除");
        }else {
            controlItem.add("举报");
        }
        controlItem.add("取消");
        
        new JiaoChangDialog.Builder(getContext())
        .dialogEnum(JiaoChangDialog.DialogEnum.LIST)
        .dialogList(controlItem)
        .onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {
            
            @Override
            public void onSelectItem(int position) {
                // Items are matched by their text, so these strings must stay identical to the
                // ones added above.
                if(controlItem.get(position).equals("取消")) {
                    JiaoChangDialog.closeDialog();
                }
                else if(controlItem.get(position).equals("删除")) {
                    deleteTrends();
                }
                else if(controlItem.get(position).equals("举报")) {
                    reportTrends();
                }
            }
        }).build().show();
    }
    
    private void deleteTrends() {
        new WarningDialog.Builder(getContext())
        .setContent("删除此条动态？")
        .setIconEnum(WarningDialog.warningIconEnum.warning)
        .setButtonEnum(WarningDialog.warningButtonEnum.both)
        .setNegativeText("取消")
        .setPositiveText("删除")
        .isDismissOnKeyBack(true)
        .isDismissOnTouchOutside(true)
        .setListener(new WarningDialog.IOnWarningDialogListener() {
            
            @Override
            public void onPositiveClick() {
                // The confirmation closes before the request is sent. On success,
                // EVENT_CIRCLE_DELETE_TRENDS carries the feed id; a failure is silent.
                WarningDialog.dismiss();
                mCircleData.deleteTrends(new CircleData.IDeleteTrendsListener() {
                    
                    @Override
                    public void onResult(boolean isSuccess) {
                        if(isSuccess) {
                            EventProxy.notifyEvent(IEventConstant.EVENT_CIRCLE_DELETE_TRENDS, mFeedInfo.getFeed().getFeedId());
                        }
                    }
                }, mFeedInfo.getFeed().getFeedId());
            }
            
            @Override
            public void onOnlyCancelClick() {
                
            }
            
            @Override
            public void onNegativeClick() {
                WarningDialog.dismiss();
            }
        }).build().show();
    }
    
    private void reportTrends() {
        final ArrayList<String> controlItem = new ArrayList<String>();
        controlItem.add("不友善行为（色情、辱骂等）");
        controlItem.add("垃圾广告、推销");
        controlItem.add("其他");
        controlItem.add("取消");
        
        new JiaoChangDialog.Builder(getContext())
            .dialogEnum(JiaoChangDialog.DialogEnum.LIST)
            .dialogList(controlItem)
            .onDialogListListener(new JiaoChangDialog.Builder.OnDialogListListener() {
                
                @Override
                public void onSelectItem(int position) {
                    // The first three entries are report reasons, and the tapped position is sent
                    // as the reason index, so the order of the list above is part of the request.
                    // The last entry only closes the menu.
                    if(position < 3) {
                        new ReportData(getContext()).report(mFeedInfo.getFeed().getFeedId(), position, 0, new ReportData.IReportListener() {
                            
                            @Override
                            public void onResult(boolean isSuccess) {
                                if(isSuccess) {
                                    // Only success is shown to the user; a failed report shows
                                    // nothing.
                                    new PromptToast(getContext()).show(PromptToast.ToastType.HINT, "举报成功");
                                }
                            }
                        });
                    }else {
                        JiaoChangDialog.closeDialog();
                    }
                }
            }).build().show();       
    }
    
    private void toTrendsDetail() {
        TrendsDetailActivity.open(getContext(), mFeedInfo.getFeed().getFeedId());
    }
    
    /**
     * Can be called before or after bindData, because the flag is checked on each tap.
     */
    public void canToDetail(boolean isCan) {
        this.canToDetail = isCan;
    }
    
    /**
     * Optional; when it is null, comment taps go straight to the detail check.
     */
    private IOnCommentClickListener mIOnCommentClickListener;
    public void setIOnCommentClickListener(IOnCommentClickListener listener) {
    	this.mIOnCommentClickListener = listener;
    }
    
    public interface IOnCommentClickListener {
        public void onCommentClick(View v);
    }
    
    /**
     * Returns the comment area view that comment taps are routed through.
     */
    public View getCommentView() {
    	return comment_layout;
    }
}
