/*
 * Shows the photos of the album chosen in AlbumListActivity, read from the static
 * PhotoPickManager.bucket, and behaves according to PhotoPickManager.getType(). In timeline mode a
 * bottom panel counts selections against totalNum and offers preview and confirm, and tapping a
 * photo opens PhotoOriginalActivity. In chat mode a tap opens ImagePreviewActivity, and in avatar
 * mode a tap checks the image is at least 320 by 320 and opens PhotoTrimActivity to crop it. Photo
 * lists reach the preview screens through PhotoPickManager.photoList, and their answers come back
 * in onActivityResult.
 */
package com.wu.main.controller.activities.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dravoza.haochang.application.base.OnBaseClickListener;
import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.widget.textview.BaseTextView;
import com.dravoza.haochang.widget.textview.ClickEffectTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.common.constant.IntentConstant;
import com.wu.main.app.utils.BitmapUtils;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.activities.talk.group.common.ImagePreviewActivity;
import com.wu.main.controller.adapters.tool.album.AlbumSelectAdapter;
import com.wu.main.tools.haochang.photo.IPhotoCompressRemainingNumberListener;
import com.wu.main.tools.haochang.photo.PhotoCompressManager;
import com.wu.main.tools.haochang.photo.PhotoInfo;
import com.wu.main.tools.haochang.photo.PhotoPickManager;
import com.wu.main.tools.haochang.photo.PhotoUpImageBucket;
import com.wu.main.tools.haochang.photo.PhotoUpImageItem;
import com.wu.main.widget.title.TitleView;

import java.util.ArrayList;
import java.util.List;

public class AlbumSelectActivity extends BaseActivity {
	private GridView gridView;
	private AlbumSelectAdapter adapter;
	private ClickEffectTextView tv_preview, tv_sure;
	private BaseTextView tv_num;
	/**
	 * Set once complete() starts waiting for compression; onKeyDown then swallows Back.
	 */
	private boolean isLoading = false;
	private PhotoUpImageBucket photoUpImageBucket;
	private List<PhotoUpImageItem> imageList;

	/**
	 * Request code for the chat preview screen, told apart in onActivityResult from 102 and the
	 * IntentConstant trim codes.
	 */
	private final int TYPE_CHAT_PREVIEW = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setListener uses tv_preview, tv_sure, gridView and imageList, which are assigned in
		// initViews and initData, so it has to come after super.onCreate.
		setListener();
	}


	@Override
	protected void initData() {
		// Null when no album was chosen in AlbumListActivity; imageList then stays null too.
		photoUpImageBucket = PhotoPickManager.bucket;
		if (photoUpImageBucket != null) {
			imageList = photoUpImageBucket.getImageList();
		}
	}


	@Override
	protected void initViews() {
		super.initViews();

		setContentView(R.layout._tool_album_select_layout);

		TitleView title=(TitleView)findViewById(R.id.title);
		if(PhotoPickManager.bucket != null){
			title.setTitle(PhotoPickManager.bucket.bucketName);
		}
		title.setRightText(R.string.cancel).setRightClickListener(new TitleView.IOnRightBtnClickListener() {
			@Override
			public void onRightBtnClick() {
				// Cancel still reports RESULT_OK, but with an empty Intent and the shared
				// selection cleared, so the caller sees nothing picked.
				PhotoPickManager.cleanSelectedList();
				Intent data = new Intent();
				setResult(Activity.RESULT_OK, data);
				finish();
			}
        });
		if (photoUpImageBucket != null) {
			title.setTitle(photoUpImageBucket.getBucketName());
		}

		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
		View ll_panel = findViewById(R.id.ll_panel);
		tv_preview = (ClickEffectTextView) findViewById(R.id.tv_preview);

		tv_num = (BaseTextView)findViewById(R.id.tv_num);
		tv_sure = (ClickEffectTextView) findViewById(R.id.tv_sure);

		// Only timeline picks show the panel. The counter gets the selected count and totalNum,
		// e.g. 2 and 9 when two of nine allowed photos are chosen, and preview is disabled at
		// zero. Avatar and chat hide the panel.
		if(PhotoPickManager.getType() != null){
			switch (PhotoPickManager.getType()){
				case TYPE_TIMELINE:
					ll_panel.setVisibility(View.VISIBLE);
					tv_num.setText(getString(R.string.photo_selected_total, PhotoPickManager.getSelectedPhotoList().size(), PhotoPickManager.totalNum));
					if(PhotoPickManager.getSelectedPhotoList().size()<=0){
						tv_preview.setEnabled(false);
					}else{
						tv_preview.setEnabled(true);
					}
					break;
				case TYPE_AVATAR:
					ll_panel.setVisibility(View.GONE);
					break;
				case TYPE_CHAT:
					ll_panel.setVisibility(View.GONE);
					break;
			}
		}
	}


	private void setListener() {
		tv_preview.setOnClickListener(new OnBaseClickListener() {
			@Override
			public void onBaseClick(View view) {
				openSelectedOriginalPhotos(0, PhotoPickManager.getSelectedPhotoList());
			}
		});

		tv_sure.setOnClickListener(new OnBaseClickListener() {
			@Override
			public void onBaseClick(View v) {
				complete();
			}
		});

		// The count passed by the adapter is ignored; refreshUi re-reads the selection from
		// PhotoPickManager.
		IOnSelectedChangedListener changedListener = new IOnSelectedChangedListener() {
			@Override
			public void onChanged(int count) {
				refreshUi();
			}
		};

		adapter = new AlbumSelectAdapter(this);
		adapter.setListener(changedListener);
		adapter.setData(imageList);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new OnBaseItemClickListener() {

			@Override
			public void onBaseItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid id serves as the index into the adapter and, for timeline, as the start
				// position in PhotoOriginalActivity.
				PhotoUpImageItem info = adapter.getItem((int)id);
				if(info != null){
					final PhotoInfo photoInfo = info.getPhotoInfo();
					if(photoInfo != null 
							&& !TextUtils.isEmpty(photoInfo.getPhotoPath())){
						switch (PhotoPickManager.getType()) {
							case TYPE_TIMELINE:
								openOriginalPhoto((int)id, adapter.getData());
								break;
							case TYPE_CHAT :
								Intent intent = new Intent(AlbumSelectActivity.this, ImagePreviewActivity.class);
								intent.putExtra("position", position);
								// The chat preview gets a copy of the whole album through the
								// static photoList, with the tapped position as an extra.
								PhotoPickManager.photoList = new ArrayList<>(imageList);
								startActivityForResult(intent, TYPE_CHAT_PREVIEW);
								break;
							case TYPE_AVATAR:
								// decodeBitmapBounds yields width then height. A 400 by 300 image
								// is refused with the photo_limit dialog because its height is
								// under 320, while 320 by 320 passes.
								int[] size =  BitmapUtils.decodeBitmapBounds(photoInfo.getPhotoPath());
								int width=size[0];
								int height = size[1];
								//如果图片不小于320*320，继续执行下面的动作
								if(height >= 320 && width >= 320){
									openTrimPhoto(photoInfo, IntentConstant.IntentCode_single_trim);
								}else{
									new JiaoChangDialog.Builder(AlbumSelectActivity.this)
											.dialogEnum(JiaoChangDialog.DialogEnum.SINGLE)
											.contentName(R.string.photo_limit)
											.build().show();
								}
								break;
						}

					}
				}
			}

		});
	}
	

	private void complete() {
		// If compression has already finished, the result is returned at once. Otherwise the
		// listener finishes with RESULT_OK when the remaining count reaches 0, and until then a
		// loading dialog is shown and isLoading blocks Back.
		if(PhotoCompressManager.getInstance().isCompressed()){
			Intent data = new Intent();
			setResult(Activity.RESULT_OK, data);
			finish();
		}else{
			PhotoCompressManager.getInstance().setPhotoCompressRemainingNumberListener(new IPhotoCompressRemainingNumberListener() {
				@Override
				public void onRemainingNumber(int number) {
					if(number == 0){
						JiaoChangDialog.closeDialog();

						Intent data = new Intent();
						setResult(Activity.RESULT_OK, data);
						finish();
					}
				}
			});
			isLoading = true;
			JiaoChangDialog dialog = new JiaoChangDialog.Builder(this).dialogEnum(JiaoChangDialog.DialogEnum.LOADING).build();
			dialog.show();
		}
	}


	private void openSelectedOriginalPhotos(int position, ArrayList<PhotoInfo> list) {
		// Wraps each selected PhotoInfo in a PhotoUpImageItem marked selected, so
		// PhotoOriginalActivity gets the same item type as from the grid; a null or empty
		// selection opens nothing.
		if (null != list && list.size() != 0) {
			ArrayList<PhotoUpImageItem> upImageList = new ArrayList<>();
			int size = list.size();
			for (int i = 0; i < size; i++) {
				PhotoUpImageItem item = new PhotoUpImageItem();
				item.setSelected(true);
				item.setPhotoInfo(list.get(i));
				upImageList.add(item);
			}
			openOriginalPhoto(position, upImageList);
		}
	}

	private void openOriginalPhoto(int position, ArrayList<PhotoUpImageItem> list) {
		Intent intent = new Intent(AlbumSelectActivity.this, PhotoOriginalActivity.class);
		intent.putExtra("position", position);
		// The list goes through the static PhotoPickManager.photoList rather than the Intent;
		// request code 102 brings the viewer's answer back to onActivityResult.
		PhotoPickManager.photoList = list;
		startActivityForResult(intent, 102);
	}
	


	private void openTrimPhoto(PhotoInfo photoInfo, int requestCode) {
		Intent intent = new Intent(AlbumSelectActivity.this, PhotoTrimActivity.class);
		intent.putExtra("photo_info", photoInfo);
		startActivityForResult(intent, requestCode);
	}


	private void refreshUi() {
		// Same counter and preview rules as in initViews; imageList is handed to the adapter again
		// so the grid reflects the new selection.
		tv_num.setText(getString(R.string.photo_selected_total, PhotoPickManager.getSelectedPhotoList().size(), PhotoPickManager.totalNum));
		if (PhotoPickManager.getSelectedPhotoList().size() <= 0) {
			tv_preview.setEnabled(false);
		} else {
			tv_preview.setEnabled(true);
		}

		if (adapter != null) {
			adapter.setData(imageList);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK are ignored and leave this screen open. Every OK result
		// except the is_direct_finish one reaches the finish() at the end, including a 102 result
		// that only refreshes the counter.
		if (resultCode == Activity.RESULT_OK) {
			// A cropped avatar is passed straight on to this screen's caller.
			if (requestCode == IntentConstant.IntentCode_single_trim) {
				setResult(resultCode, data);
				finish();

			}else if (requestCode == 102){
				if (null != data) {
					boolean isDirectFinish = data.getBooleanExtra("is_direct_finish", false);
					if (isDirectFinish) {
						// complete() decides when to finish, possibly after compression, so the
						// shared finish() below is skipped.
						complete();
						return;
					} else {
						refreshUi();
					}
				}

			}else if (requestCode == IntentConstant.IntentCode_multi_trim) {
				if (null != data) {
					// A multi-photo crop adds the returned PhotoInfo to the shared selection
					// through appendData.
					PhotoInfo photoInfo = data.getParcelableExtra("photo_info");
					PhotoPickManager.appendData(this, photoInfo);
					refreshUi();
				}
			}else if (TYPE_CHAT_PREVIEW == requestCode){
				// The chat preview returns the chosen photo under "path", and it is passed on to
				// the caller as "photo_info".
				setResult(Activity.RESULT_OK, new Intent().putExtra("photo_info", (Parcelable) data.getParcelableExtra("path")));
			}

			finish();
		}
		
		

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// While complete() waits for compression, Back is consumed so the screen cannot be
			// left halfway.
			if(isLoading)return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Set on the adapter in setListener to report selection changes.
	 */
	public interface  IOnSelectedChangedListener{
		void onChanged(int count);
	}
	
}
