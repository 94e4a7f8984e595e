/*
 * Lists the device's photo albums as the first step of picking a picture and hands the chosen
 * album on to AlbumSelectActivity. If storage is available, AlbumHelper loads the albums behind a
 * loading dialog, and its callback fills the list or shows the empty hint; otherwise a dialog
 * explains the problem and finishes the activity. Tapping an album puts it in the static
 * PhotoPickManager.bucket, where AlbumSelectActivity reads it, and a successful result from there
 * is passed straight back to this screen's caller. onDestroy clears the shared bucket and photo
 * list.
 */
package com.wu.main.controller.activities.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dravoza.haochang.application.base.OnBaseItemClickListener;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.listview.BaseListView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.utils.JiaoChangDialog;
import com.wu.main.controller.adapters.tool.album.AlbumListAdapter;
import com.wu.main.tools.haochang.photo.AlbumHelper;
import com.wu.main.tools.haochang.photo.PhotoPickManager;
import com.wu.main.tools.haochang.photo.PhotoUpImageBucket;
import com.wu.main.widget.title.TitleView;

import java.util.List;

public class AlbumListActivity extends BaseActivity {
	private BaseListView listView;
	private TextView blankHintView;
	private AlbumListAdapter adapter;
	private AlbumHelper albumHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// Without storage neither loading nor the click listener is set up, so the list stays
		// empty behind the dialog.
		if(SDCardUtils.isAvailable()){
			loadAlbums();
			onItemClick();
		}else{
			new JiaoChangDialog.Builder(this).dialogEnum(JiaoChangDialog.DialogEnum.SINGLE).contentName(R.string.error_devicesdcard)
			.btnPositiveText(R.string.dialog_default_understand).cancelable(false).onCustomDialogListener(new JiaoChangDialog.Builder.OnCustomDialogListener() {
				@Override
				public void onOnlyCancelClick() {
					finish();
				}
				@Override
				public void onOkClick() {}
				@Override
				public void onCancelClick() {}
			}).build().show();
		}
	}

	private void initView() {
		setContentView(R.layout.album_list_layout);

		((TitleView)findViewById(R.id.title))
			.setTitle(R.string.album)
			.setRightText(R.string.cancel)
			.setRightClickListener(new TitleView.IOnRightBtnClickListener() {
				@Override
				public void onRightBtnClick() {
					finish();
				}
			});

		listView = (BaseListView) findViewById(R.id.listView);
		blankHintView = (TextView) findViewById(R.id.blankHintView);
		adapter = new AlbumListAdapter(this);
		listView.setAdapter(adapter);

	}

	// Not BaseActivity's initData hook, which onCreate would run a second time, storage or not.
	private void loadAlbums() {
		new JiaoChangDialog.Builder(this)
				.dialogEnum(JiaoChangDialog.DialogEnum.LOADING)
				.build().show();
		albumHelper = new AlbumHelper(this);
		albumHelper.setOnGetAlbumListener(new AlbumHelper.IOnGetAlbumListener() {
			@Override
			public void OnGetAlbum(List<PhotoUpImageBucket> list) {
				// Closes the loading dialog opened at the start of loadAlbums before the list or
				// the blank hint is shown.
				JiaoChangDialog.closeDialog();

				if (CollectionUtils.isEmpty(list)) {
					listView.setVisibility(View.GONE);
					blankHintView.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					blankHintView.setVisibility(View.GONE);
					adapter.setData(list);
				}
			}
		});
		albumHelper.execute(false);
	}

	private void onItemClick() {
		listView.setOnItemClickListener(new OnBaseItemClickListener() {
			@Override
			public void onBaseItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Intent intent = new Intent(AlbumListActivity.this, AlbumSelectActivity.class);
				// Passed through static state rather than the Intent, so it must be set before
				// AlbumSelectActivity starts, because that screen reads it when it sets up.
				PhotoPickManager.bucket = adapter.getItem((int)id);
				// 头像与聊天选图用105，其余用102
				final int action = PhotoPickManager.PickType.TYPE_AVATAR != PhotoPickManager.getType()
						&& PhotoPickManager.PickType.TYPE_CHAT != PhotoPickManager.getType() ?
						102 : 105;
				startActivityForResult(intent, action);
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK with data from either request code is relayed; a cancelled or empty
		// result leaves this list open for another choice.
		if(resultCode == Activity.RESULT_OK
				&& (requestCode == 105
				|| requestCode == 102)
				&& data != null
				){
			setResult(resultCode, data);
			finish();
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared picker state keeps a later pick session from seeing this session's
		// album or photo list.
		PhotoPickManager.bucket = null;
		PhotoPickManager.photoList = null;
	}

}
