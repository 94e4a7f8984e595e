/*
 * Plays a video from a URL or file path on a TextureView through MediaManager, with a controller
 * bar, drag-to-seek, and portrait or landscape layouts. open packs the options into the intent and
 * receiveParam reads them back. Once the texture's surface is available, preparePlay asks for
 * confirmation before streaming an http url over a connection that is neither unavailable nor
 * Wi-Fi, and play hands the url and Surface to the manager. MyMediaListener turns player actions
 * into bar updates and passes the video size to transform. ControllerHandler hides the bar three
 * seconds after playback starts or after a drag or tap ends.
 */
package com.wu.main.controller.activities.course;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.imageview.ImageViewWithEffects;
import com.dravoza.haochang.widget.recordView.WarningDialog;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;
import com.wu.main.app.config.DeviceConfig;
import com.wu.main.app.utils.NetworkUtils;
import com.wu.main.tools.haochang.media.MediaActionEnum;
import com.wu.main.tools.haochang.media.MediaEnum;
import com.wu.main.tools.haochang.media.MediaManager;
import com.wu.main.widget.PlayerControllerBar;
import com.wu.main.widget.textureview.FastControllerView;
import com.wu.main.widget.textureview.RatioTextureView;

/**
 * 视频播放
 */
public class VideoPlayActivity extends TextureViewActivity implements TextureView.SurfaceTextureListener, PlayerControllerBar.IControllerListener {

	public static final String KEY_IS_FULL_SCREEN = "is_full";
	private static String KEY_TITLE = "key_title";
	private static String KEY_URL = "key_url";
	private static String TALK_NAME = "talk_name";
	private boolean IsFull = false;//是否全屏显示
	private int mViewWidth;//视图宽
	private int mViewHeight;//视图高
	private int mVideoWidth;//视频宽
	private int mVideoHeight;//视频高
	private boolean mCanPlay = false;//是否可以播放
	private String title;
	private String url;
	private String talkingName;
	private MediaManager playManager;
	private MyMediaListener myMediaListener;
	private PlayerControllerBar controllerBar;//视频播放的显示条
	private Surface mSurface;
	private ControllerHandler mHandler;
	private FastControllerView mFvFastView;//快进快退显示视图
	private FrameLayout mTitleLayout;//标题栏
	private boolean isAcceptFromMove = false;//是从移动中过来的吗
	/**
	 * Last playback position from action 9, in milliseconds; it stays frozen while a drag is in
	 * progress.
	 */
	private int currentPosition;//当前的播放进度
	private int sWidth;//屏幕实际的宽
	private int sHeight;//屏幕实际的高

	/**
	 * Set by the first play(); after that, onPlay resumes the existing playback instead of running
	 * preparePlay again.
	 */
	private boolean playManagerIsInit = false;//是否初始化播放工具类
	private boolean isAllowPlay = false;
	private ImageViewWithEffects full_exit_btn;

	public static void open(Context context, boolean isFull, String title, String file) {
		open(context, isFull, title, file, null);
	}

	/**
	 * @param isFull    显示是否全屏
	 */
	public static void open(Context context, boolean isFull, String title, String file, String talkingName) {
		Intent intent = new Intent(context, VideoPlayActivity.class);
		intent.putExtra(KEY_IS_FULL_SCREEN, isFull);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_URL, file);
		intent.putExtra(TALK_NAME, talkingName);
		context.startActivity(intent);
	}

	@Override
	protected String buildTalkingDataName() {
		return talkingName;
	}

	@Override
	protected void receiveParam() {
		super.receiveParam();
		Intent intent = getIntent();
		IsFull = intent.getBooleanExtra(KEY_IS_FULL_SCREEN, false);
		title = intent.getStringExtra(KEY_TITLE);
		url = intent.getStringExtra(KEY_URL);
		talkingName = intent.getStringExtra(TALK_NAME);
		// Bound to the main looper, so the delayed hide messages run on the UI thread.
		mHandler = new ControllerHandler(getMainLooper());
	}

	@Override
	protected void initData() {
		super.initData();
		playManager = MediaManager._ins();
		// The listener is created here but only handed to the manager on the first play().
		myMediaListener = new MyMediaListener();
	}

	@Override
	protected void initViews() {

		super.initViews();
		if (IsFull) {
			//横向显示
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.layout_videoplay);
		mTitleLayout = (FrameLayout) findViewById(R.id.title_layout);
		BaseTextView mTitle = findViewById(R.id.title_tv);
		mTitle.setText(title);
		findViewById(R.id.left_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		controllerBar = (PlayerControllerBar) findViewById(R.id.controller_bar);
		mFvFastView = (FastControllerView) findViewById(R.id.fv_fast_view);
		sWidth = DeviceConfig.displayWidthPixels();
		sHeight = DeviceConfig.displayHeightPixels();
		RatioTextureView mTvVideo = (RatioTextureView) findViewById(R.id.tv_video);
		mTvVideo.setSurfaceTextureListener(this);
		full_exit_btn = findViewById(R.id.full_exit_btn);
		full_exit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onChangeScreenOrientation();
			}
		});
		setTvTexture(mTvVideo);
		// The bar stays disabled until onSurfaceTextureAvailable enables it.
		controllerBar.setEnabled(false);
		controllerBar.setIControllerListener(this);
		if (IsFull) {
			landscape();
		} else {
			portrait();
		}

	}

	//设置水平显示的配置
	private void landscape() {
		// Landscape uses the screen height as the view width and the screen width as the view
		// height.
		mViewWidth = sHeight;
		mViewHeight = sWidth;
		mTitleLayout.setVisibility(View.GONE);
		full_exit_btn.setVisibility(View.VISIBLE);
		controllerBar.setFullScreen(true);
	}

	//竖直显示的配置
	private void portrait() {
		mViewWidth = sWidth;
		// Builds a 16:9 box; for example, a 1080-pixel-wide screen gives 1080 * 9 / 16 = 607 with
		// integer division.
		mViewHeight = sWidth * 9 / 16;
		mTitleLayout.setVisibility(View.VISIBLE);
		full_exit_btn.setVisibility(View.GONE);
		controllerBar.setFullScreen(false);
	}

	@Override
	public void onPlay() {
		// The first press goes through the network check in preparePlay; later presses resume on
		// the current surface directly.
		if(!playManagerIsInit){
			preparePlay();
		}else {
			play();
		}

	}

	@Override
	public void onPlayPause() {
		playManager.resumePlay();
	}

	@Override
	public void onFullScreen() {
		onChangeScreenOrientation();
	}

	@Override
	public void onDrag(int progress) {
		playManager.playSeek(progress);
	}

	@Override
	public void onAnimationStart(boolean isShow) {
	}

	@Override
	public void onAnimationEnd(boolean isShow) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscape();
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			portrait();
		}
		// The transform is recomputed for the new view size each time the orientation changes.
		transform(mViewWidth, mViewHeight, mVideoWidth, mVideoHeight);
	}

	@Override
	protected void onMoveStart() {
		super.onMoveStart();
		// This flag makes progress actions leave currentPosition and the bar alone, so the drag
		// preview is not overwritten; any pending hide is also cancelled while dragging.
		isAcceptFromMove = true;
		playManager.pause();
		controllerBar.show();
		mHandler.removeMessages(1);
	}

	@Override
	protected void onMoveHorizontal(float xMove, float xMoveTotal) {
		super.onMoveHorizontal(xMove, xMoveTotal);
		// The player reports milliseconds while the fast view works in whole seconds, so 65432 ms
		// becomes 65 s, and the returned seconds are converted back to milliseconds for the bar.
		int moveTime = mFvFastView.setFastTime((int) xMoveTotal, currentPosition / 1000);
		controllerBar.setProgress(moveTime * 1000);
	}

	@Override
	protected void onMoveComplete(float xMoveTotal) {
		super.onMoveComplete(xMoveTotal);
		// Playback resumes first and then seeks to the position the fast view settled on; clearing
		// the flag lets progress actions update the bar again.
		playManager.resumePlay(mSurface);
		int currentTime = mFvFastView.setFastEnd((int) xMoveTotal, currentPosition / 1000);
		onDrag(currentTime * 1000);
		isAcceptFromMove = false;
		mHandler.sendEmptyMessageDelayed(1, 3000);
	}

	@Override
	protected void onVirtualClick() {
		super.onVirtualClick();
		mFvFastView.setFastEnd();
		mHandler.removeMessages(1);
		controllerBar.onVideoClick();
		// After 1100 ms the bar is checked again, and the three-second hide is scheduled only if
		// the bar ended up visible.
		controllerBar.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (controllerBar.getVisibility() == View.VISIBLE) {
					mHandler.sendEmptyMessageDelayed(1, 3000);
				}
			}
		}, 1100);

	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		controllerBar.setEnabled(true);
		mViewWidth = width;
		mViewHeight = height;
		// mSurface wraps this texture and is what play() passes to the manager; the texture's
		// actual size replaces the size set by portrait or landscape.
		mSurface = new Surface(surface);
		if (!TextUtils.isEmpty(url)) {
			preparePlay();
		}
	}

	private void preparePlay(){
		NetworkUtils.NetWorkEnum netWorkEnum = NetworkUtils.getNetWorkState();
		// A confirmation dialog is shown only for urls starting with "http" when the network is
		// neither unavailable nor Wi-Fi; local paths and Wi-Fi connections go straight to play().
		if(url.startsWith("http") && netWorkEnum != NetworkUtils.NetWorkEnum.NETWORK_UNAVAILABLE && netWorkEnum != NetworkUtils.NetWorkEnum.NetWork_WIFI){
			new WarningDialog.Builder(this)
					.setIconEnum(WarningDialog.warningIconEnum.warning)
					.setContent(R.string.are_you_sure_play_video)
					.setButtonEnum(WarningDialog.warningButtonEnum.both)
					.setPositiveText(R.string.yes)
					.setNegativeText(R.string.no)
					.setListener(new WarningDialog.IOnWarningDialogListener() {
						@Override
						public void onPositiveClick() {
							isAllowPlay = true;
							play();
						}

						@Override
						public void onNegativeClick() {
							// Declining does not call play() and only shows the paused state on
							// the bar.
							controllerBar.setStatus(PlayerControllerBar.PlayStatus.PAUSE);
						}

						@Override
						public void onOnlyCancelClick() {

						}
					})
					.build()
					.show();
		}else {
			play();
		}
	}

	private void play(){
		// Without a Surface nothing happens. The manager is set up only on the first call, and
		// later calls resume on the current Surface.
		if(mSurface != null){
			if(!playManagerIsInit){
				playManagerIsInit = true;
				playManager.setAutoPlay(true, false);
				playManager.setListener(myMediaListener);
				// The third argument is a local file path derived from the url by SDCardUtils.
				playManager.play(url, mSurface, SDCardUtils.getFilenameWithPath(url,true));
			}else {
				playManager.resumePlay(mSurface);
			}
		}
	}
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		// The new size is stored, but the transform is not recomputed here.
		mViewWidth = width;
		mViewHeight = height;
		mSurface = new Surface(surface);
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		mSurface = new Surface(surface);
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		if (mSurface == null) {
			mSurface = new Surface(surface);
		}
	}

	class MyMediaListener extends MediaManager.MediaListener {

		@Override
		protected void onAction(MediaActionEnum idEnum) {
			switch (idEnum.id) {
				case 7:
					mCanPlay = true;
					// For action 7 the code reads the duration from obj[0] and the video width and
					// height from obj[2] and obj[3]; obj[1] is not used.
					int duration = (Integer) idEnum.obj[0];
					mVideoWidth = (Integer) idEnum.obj[2];
					mVideoHeight = (Integer) idEnum.obj[3];
					//视频播放准备--设置配比
					transform(mViewWidth, mViewHeight, mVideoWidth, mVideoHeight);
					controllerBar.setEnabled(true);
					controllerBar.setDurationTime(duration);
					// The fast view gets the duration in seconds; for example, 125000 ms becomes
					// 125.
					mFvFastView.setTotalTime(duration / 1000);
					break;
				case 8:
					//开始播放
					controllerBar.setStatus(PlayerControllerBar.PlayStatus.PLAYING);
					// Message 1 hides the bar three seconds after playback starts.
					mHandler.sendEmptyMessageDelayed(1, 3000);
					break;
				case 9:
					//播放进度变化
					if (!isAcceptFromMove) {
						// Progress is ignored while dragging, so the bar keeps showing the dragged
						// position.
						currentPosition = (Integer) idEnum.obj[0];
						controllerBar.setProgress(currentPosition);
					}
					break;
				case 10:
					//播放暂停
					controllerBar.setStatus(PlayerControllerBar.PlayStatus.PAUSE);
					break;
			}
		}

		@Override
		protected void onComplete(String file) {
			super.onComplete(file);
			controllerBar.show();
			controllerBar.setStatus(PlayerControllerBar.PlayStatus.PAUSE);
		}

		@Override
		protected void onError(MediaEnum idEnum) {
			super.onError(idEnum);
			controllerBar.setStatus(PlayerControllerBar.PlayStatus.PAUSE);
		}

		@Override
		protected void onPlayBuffer(int bufferPercent) {
			super.onPlayBuffer(bufferPercent);
			if (controllerBar != null) {
				controllerBar.setSecondProgress(bufferPercent);
			}
		}
	}

	class ControllerHandler extends Handler {

		ControllerHandler(Looper mLooper) {
			super(mLooper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 hides the bar; message 2 cancels a pending hide.
			switch (msg.what) {
				case 1:
					controllerBar.hide();
					break;
				case 2:
					removeMessages(1);
					break;
			}
		}
	}

	@Override
	public void finish() {
		// Playback is stopped and the manager released before the activity finishes.
		playManager.stopPlay();
		playManager.release();
		super.finish();
	}

	//物理硬件返回键事件
	@Override
	public void onBackPressed() {
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape, the back key restores the portrait layout and calls
			// onChangeScreenOrientation instead of leaving.
			portrait();
			onChangeScreenOrientation();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// playManager is only assigned in initData.
		if(playManager != null){
			playManager.pause();
		}
	}
}
