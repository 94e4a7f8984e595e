/*
 * Renders a JSON array of lesson content blocks as a vertical stack of child views: text with
 * styled spans, sized images or GIF layouts, video and audio players, and spacer views. setData
 * stores the array, dataResolver turns each entry into a CoursesContentModel in the same order,
 * and bindView then creates one child per model, choosing top margins from the neighbouring
 * entries' types. Video players report orientation changes back here; in landscape the other
 * children are hidden and the change is relayed to an optional parent listener. Host lifecycle and
 * back presses reach the players through the public onResume, onPause, onRestart, finish and
 * onBackPressed methods.
 */
package com.wu.main.widget.view.courses_content;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.AppConfig;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.controller.activities.WebIntent;
import com.wu.main.controller.activities.circle.photo.PhotoDetailsActivity;
import com.wu.main.model.info.circle.TrendInfo;
import com.wu.main.tools.haochang.log.Logger;
import com.wu.main.tools.haochang.media.LessonMediaManager;
import com.wu.main.widget.AudioPlayerView;
import com.wu.main.widget.VideoPlayerView;
import com.wu.main.widget.image.CourseDetailImageViewLayout;
import com.wu.main.widget.image.JiaoChangImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LessonContentView extends LinearLayout implements VideoPlayerView.OnOrientationListener {

    private JSONArray dataJson;
    /**
     * One model per JSON entry at the same index, so neighbour lookups by i - 1 and i + 1 match
     * the source order.
     */
    private ArrayList<CoursesContentModel> coursesContentItemList;
    private int mLessonId;
    private boolean isLessonObtained;
    /**
     * Held weakly so this view does not keep the host activity alive; video and audio creation
     * dereference it, so setActivity must run before setData when the content holds media.
     */
    private WeakReference<BaseActivity> activity;
    /**
     * Each player list starts null and is created on the first item of its kind.
     */
    private ArrayList<VideoPlayerView> videoPlayerViews;
    private ArrayList<AudioPlayerView> audioPlayerViews;
    private ArrayList<CourseDetailImageViewLayout> gifViews;
    /**
     * Pixel spacings read once in initInjector: paddingLarge separates consecutive text blocks,
     * while paddingMax is the usual gap above media and most text.
     */
    private int paddingHuge = 0;
    private int paddingMax = 0;
    private int paddingLarge = 0;

    private IOnChangeScreenOrientation mIOnChangeScreenOrientation;

    public LessonContentView(Context context) {
        this(context, null);
    }

    public LessonContentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        // The one-argument constructor reaches this line through delegation, so it also gets the
        // list, spacings and vertical orientation.
        initInjector();
    }

    public LessonContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initInjector() {
        coursesContentItemList = new ArrayList<>();
        paddingHuge = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_super);
        paddingMax = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_max);
        paddingLarge = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_large);
        isLessonObtained = false;
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setActivity(BaseActivity activity) {
        this.activity = new WeakReference<>(activity);
    }

    /**
     * A null array is ignored and leaves current state untouched; parsing must finish before
     * bindView, because bindView reads the list that dataResolver fills.
     */
    public void setData(JSONArray contentArray, boolean isLessonObtained, int mLessonId) {
        if (contentArray != null) {
            this.isLessonObtained = isLessonObtained;
            this.mLessonId = mLessonId;
            dataJson = contentArray;
            dataResolver();
            bindView();
        }
    }

    private void dataResolver() {
        coursesContentItemList.clear();

        if (dataJson == null || dataJson.length() < 1){
            return;
        }

        int length = dataJson.length();
        for (int i = 0; i < length; i++){
            JSONObject jsonObject = dataJson.optJSONObject(i);
            String type = jsonObject.optString("type");
            // Entries with a missing, empty or literal "null" type become Null placeholders
            // instead of being dropped, which keeps indices aligned with the JSON array.
            if (type == null || TextUtils.isEmpty(type)|| "null".equals(type)){
                coursesContentItemList.add(new CoursesContentModel(ContentItemType.Null));
            }else {
                coursesContentItemList.add(new CoursesContentModel(jsonObject));
            }
        }
    }

    private void bindView(){
        if (CollectionUtils.isEmpty(coursesContentItemList)){
            return;
        }

        int size = coursesContentItemList.size();
        for (int i = 0; i < size; i++){
            CoursesContentModel contentModel = coursesContentItemList.get(i);
            View contentView = null;
            switch (contentModel.getType()){
                case text:
                    // The previous item's type decides the text's top margin; the first item
                    // passes Null, so it gets no margin.
                    ContentItemType type = ContentItemType.Null;
                    if (i > 0 && coursesContentItemList.get(i - 1) != null){
                        type = coursesContentItemList.get(i - 1).getType();
                    }
                    contentView = createTextView(type, contentModel);
                    break;
                case image:
                    JSONObject jsonObject = contentModel.getAttrsToJSONObject();
                    // An image without attributes is still given a 1 px full-width view, so each
                    // image entry still adds one child.
                    if (jsonObject == null){
                        contentView = new View(getContext());
                        contentView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
                    }else {
                        int isGif = jsonObject.optInt("gif");
                        // Only a "gif" value of exactly 1 selects the GIF layout; any other value,
                        // or a missing key, which optInt reads as 0, gives a still image.
                        if (isGif == 1){
                            contentView = createGifImageLayout(contentModel);
                        }else {
                            contentView = createImageView(contentModel);
                        }
                    }
                    break;
                case video:
                    contentView = createVideoView(contentModel);
                    break;
                case audio:
                    contentView = createAudioView(contentModel);
                    break;
                case Null:
                    contentView = createSpaceView(i);
                    break;
                default:
                    // Types not handled above skip addView, so they add no child at all.
                    continue;
            }
            addView(contentView);
        }
    }

    // 创建文本
    private BaseTextView createTextView(ContentItemType type, final CoursesContentModel contentModel) {
        BaseTextView textView = new BaseTextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Margin rule: after text use paddingLarge, after a Null placeholder or at the start use
        // 0, and after image, video or audio use paddingMax.
        int padding = paddingMax;
        if (type == ContentItemType.text){
            padding = paddingLarge;
        }else if (type == ContentItemType.Null){
            padding = 0;
        }
        lp.setMargins(0, padding, 0 ,0);
        textView.setLayoutParams(lp);

        switch (contentModel.getAlign()){
            case left:
                textView.setGravity(Gravity.LEFT);
                break;
            case center:
                textView.setGravity(Gravity.CENTER);
                break;
            case right:
                textView.setGravity(Gravity.RIGHT);
                break;
        }
        String contentStr = contentModel.getContent();
        CharacterStyle styleSpan = null;
        JSONArray attrs = contentModel.getAttrsToJSONArray();
        SpannableString spannableString = new SpannableString(contentStr);
        int length = attrs.length();
        int startIndex;
        int endIndex;
        // Each attribute object becomes one span; unrecognised styles hit continue and are skipped
        // before any index work.
        for (int i = 0; i < length; i++){
            CoursesContentTextStyleInfo textStyleInfo = new CoursesContentTextStyleInfo(attrs.optJSONObject(i));
            switch (textStyleInfo.getStyle()){
                case color:
                    styleSpan = new ForegroundColorSpan(textStyleInfo.getTextColor(getContext()));
                    break;
                case size:
                    styleSpan = new AbsoluteSizeSpan(textStyleInfo.getSizeValue(getContext()));
                    break;
                case underline:
                    styleSpan = new UnderlineSpan();
                    break;
                case bold:
                    styleSpan = new StyleSpan(Typeface.BOLD);
                    break;
                case link:
                    styleSpan = new ClickSpan(textStyleInfo.getValue());
                    // Without LinkMovementMethod the TextView would not dispatch taps to the
                    // ClickSpan.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                default:
                    continue;
            }

            // Both ends are clamped to the text length, then start is pulled down to end, so a bad
            // range never throws. Example: with a 5-character text, start 3 and end 9 become the
            // range 3 to 5; start 7 and end 9 both clamp to 5, giving an empty span.
            endIndex = textStyleInfo.getEndIndex();
            if (textStyleInfo.getEndIndex() > contentStr.length()){
                endIndex = contentStr.length();
            }

            startIndex = textStyleInfo.getStart();
            if (startIndex > contentStr.length()){
                startIndex = contentStr.length();
            }

            if (startIndex > endIndex){
                startIndex = endIndex;
            }

            spannableString.setSpan(styleSpan, startIndex
                    , endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);

        return textView;
    }

    // 创建图片
    private View createImageView(final CoursesContentModel contentModel) {
        JSONObject jsonObject = contentModel.getAttrsToJSONObject();
        double high = jsonObject.optDouble("high");
        double wide = jsonObject.optDouble("wide");

        //不用再判断是否为gif,提前就已经过滤掉了
        wide = DipPxConversion.dipToPx(getContext(), (int) wide);
        high = DipPxConversion.dipToPx(getContext(), (int) high);
        int width = DeviceConfig.displayWidthPixels() - getContext().getResources().getDimensionPixelOffset(R.dimen.padding_large) * 2;
        if (wide > width) {
            double rate = wide / high;
            wide = width;
            high = wide / rate;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) wide, (int) high);

        lp.setMargins(0, paddingMax, 0 ,0);

        switch (contentModel.getAlign()){
            case left:
                lp.gravity = Gravity.LEFT;
                break;
            case center:
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                break;
            case right:
                lp.gravity = Gravity.RIGHT;
                break;
        }

        JiaoChangImageView imageView = new JiaoChangImageView(getContext());
        imageView.setImage(AppConfig.getImageUrl(contentModel.getContent()));
        imageView.setLayoutParams(lp);
        // A tap opens the photo viewer with a one-item list whose single picture is the raw
        // content string, starting at index 0.
        imageView.setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                ArrayList<TrendInfo> list = new ArrayList<>();
                TrendInfo trendInfo = new TrendInfo();
                ArrayList<String> imageList = new ArrayList<>();
                imageList.add(contentModel.getContent());
                trendInfo.setPictureList(imageList);
                list.add(trendInfo);
                PhotoDetailsActivity.open(LessonContentView.this.getContext(),list,0);
            }
        });
        return imageView;
    }

    // 创建gif图片
    private View createGifImageLayout(final CoursesContentModel contentModel) {
        if (gifViews == null) {
            gifViews = new ArrayList<>();
        }
        CourseDetailImageViewLayout gifImageLayout = new CourseDetailImageViewLayout(getContext());
        JSONObject jsonObject = contentModel.getAttrsToJSONObject();
        double high = jsonObject.optDouble("high");
        double wide = jsonObject.optDouble("wide");
        wide = DipPxConversion.dipToPx(getContext(), (int) wide);
        high = DipPxConversion.dipToPx(getContext(), (int) high);
        // Sizing, margin and alignment follow the same rules as createImageView; the layout is
        // also kept in gifViews.
        int width = DeviceConfig.displayWidthPixels() - getResources().getDimensionPixelOffset(R.dimen.padding_large) * 2;
        if (wide > width) {
            double rate = wide / high;
            wide = width;
            high = wide / rate;
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) wide, (int) high);
        lp.setMargins(0, paddingMax, 0 ,0);
        switch (contentModel.getAlign()){
            case left:
                lp.gravity = Gravity.LEFT;
                break;
            case center:
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                break;
            case right:
                lp.gravity = Gravity.RIGHT;
                break;
        }
        gifImageLayout.setLayoutParams(lp);
        gifImageLayout.setCourseContentModel(contentModel);
        gifViews.add(gifImageLayout);
        return gifImageLayout;
    }

    // 创建视频
    private View createVideoView(final CoursesContentModel contentModel) {
        if(videoPlayerViews == null){
            videoPlayerViews = new ArrayList<>();
        }
        VideoPlayerView videoPlayerView = new VideoPlayerView(getContext());
        // If the activity reference has been cleared, no URL is set and the player is still added,
        // only logging the case.
        if (activity.get() != null) {
            videoPlayerView.setUrl(activity.get(), AppConfig.getDownloadUrl(contentModel.getContent()));
        } else {
            Logger.d("VideoView set activity activity is null");
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        videoPlayerView.setLayoutParams(lp);
        // The margin is changed after setLayoutParams, which still takes effect because the view
        // holds this same params object.
        lp.setMargins(0, paddingMax, 0 ,0);
        // Registers this view so the player's fullscreen toggle reaches onChangeScreenOrientation
        // below.
        videoPlayerView.setOrientationListener(this);
        videoPlayerView.setLessonDetailActivity(true,isLessonObtained,mLessonId);
        videoPlayerViews.add(videoPlayerView);
        return videoPlayerView;
    }

    // 音频创建
    private View createAudioView(final CoursesContentModel contentModel) {
        if(audioPlayerViews == null){
            audioPlayerViews = new ArrayList<>();
        }
        AudioPlayerView audioPlayerView = new AudioPlayerView(getContext());
        // Attributes and URL are only applied while the activity is alive, although the activity
        // itself is not passed to the audio player.
        if (activity.get() != null) {
            audioPlayerView.setAttrs(contentModel.getAttrsToJSONObject());
            audioPlayerView.setUrl(AppConfig.getDownloadUrl(contentModel.getContent()));
        } else {
            Logger.d("audioPlayer set activity activity is null");
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        audioPlayerView.setLayoutParams(lp);
        lp.setMargins(0, paddingMax, 0 ,0);
        audioPlayerView.setLessonDetailActivity(true,isLessonObtained,mLessonId);
        audioPlayerViews.add(audioPlayerView);
        return audioPlayerView;
    }
    /**
     * 根据前后view的类型来设置Space的高度
     * @param index 此view的在数组中的位置
     * */
    private View createSpaceView(int index){
        int padding = 0;
        CoursesContentModel leftContentModel;
        ContentItemType leftType;
        CoursesContentModel model;
        ContentItemType rightType;
        // Height rule: index 0 gives 0; otherwise paddingLarge, unless a next item exists. Next
        // text gives paddingLarge after text and paddingMax otherwise, next media gives
        // paddingMax, and next Null gives paddingLarge. Example: text, Null, image makes the
        // spacer paddingMax tall.
        if (index == 0){
            padding = 0;
        }else {
            leftContentModel = coursesContentItemList.get(index - 1);
            leftType = leftContentModel.getType();
            padding = paddingLarge;
            if (index + 1 < coursesContentItemList.size()){
                model = coursesContentItemList.get(index + 1);
                rightType = model.getType();
                switch (rightType){
                    case text:
                        if (leftType == ContentItemType.text){
                            padding = paddingLarge;
                        }else {
                            padding = paddingMax;
                        }
                        break;

                    case image:
                    case video:
                    case audio:
                        padding = paddingMax;
                        break;

                    case Null:
                        padding = paddingLarge;
                        break;

                    default:
                        break;
                }
            }
        }
        Space view = new Space(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, padding);
        view.setLayoutParams(lp);
        return view;
    }
    private class ClickSpan extends ClickableSpan {

        private String mUrl;

        ClickSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            // Opens the span's stored value as a web page through WebIntent.
            WebIntent webIntent = new WebIntent(getContext());
            webIntent.loadData(mUrl,false);
        }
    }

    /**
     * Returns true whenever at least one video player exists, after forwarding the back press to
     * every player, whatever each one did with it; returns false only when there are no players.
     */
    public boolean onBackPressed(){
        if (CollectionUtils.isEmpty(videoPlayerViews)){
            return false;
        }
        for (VideoPlayerView videoPlayerView : videoPlayerViews){
            videoPlayerView.onBackPressed();
        }
        return true;
    }

    /**
     * Forwards the host's restart to every video player, doing nothing when none were created.
     */
    public void onRestart(){
        if (CollectionUtils.isEmpty(videoPlayerViews)){
            return;
        }
        for (VideoPlayerView videoPlayerView : videoPlayerViews){
            videoPlayerView.onRestart();
        }
    }

    public void finish() {
        // finish and onPause both release the shared LessonMediaManager singleton, and onResume
        // initialises it again, so these calls must stay paired with the host lifecycle.
        LessonMediaManager.getInstance().releaseMediaManager();
    }

    public void onResume() {
        LessonMediaManager.getInstance().initMediaManager();
    }

    public void onPause() {
        LessonMediaManager.getInstance().releaseMediaManager();
    }

    @Override
    public void onChangeScreenOrientation(View currentView,int screenOrientation) {
        for (int i = 0;i < getChildCount();i++){
            // 隐藏横屏时隐藏其它视图，用户竖屏时显示
            View view = getChildAt(i);
            if (view != currentView) {
                view.setVisibility(Configuration.ORIENTATION_PORTRAIT == screenOrientation ? VISIBLE : GONE);
            }else {
                // 控制 播放器UI的长和宽
                LayoutParams lp = (LayoutParams) currentView.getLayoutParams();
                if (Configuration.ORIENTATION_PORTRAIT == screenOrientation) {
                    lp.width = LayoutParams.MATCH_PARENT;
                    // The player keeps a 16:9 box in portrait; example: a 1080 px display width
                    // gives 1080 * 9 / 16 = 607 px by integer division.
                    lp.height = DeviceConfig.displayWidthPixels() * 9 / 16;
                    lp.setMargins(0, paddingMax, 0, 0);
                    currentView.setLayoutParams(lp);

                }else {
                    lp.width = LayoutParams.MATCH_PARENT;
                    lp.height = DeviceConfig.displayWidthPixels();
                    lp.setMargins(0, 0, 0, 0);
                    currentView.setLayoutParams(lp);
                }
            }
            // 将listener接口传到父view去
            if (mIOnChangeScreenOrientation != null){
                mIOnChangeScreenOrientation.onChangeScreenOrientation(currentView, screenOrientation);
            }
        }
    }

    /**
     * Lets a parent container react to a player switching between portrait and landscape, for
     * example to hide its own chrome.
     */
    public interface IOnChangeScreenOrientation{
        void onChangeScreenOrientation(View currentView, int screenOrientation);
    }

    /**
     * Returns this so the setter can be chained after construction.
     */
    public LessonContentView setIOnChangeScreenOrientation(IOnChangeScreenOrientation iOnChangeScreenOrientation){
        mIOnChangeScreenOrientation = iOnChangeScreenOrientation;
        return this;
    }
}
