/*
 * Lists class-name strings and highlights one selected row: the index set by selectItem gets bold
 * white text and a visible check image, while every other row gets normal weight, the white_normal
 * color and a hidden image. selectedIndex starts at -1, so no row is highlighted until selectItem
 * is called.
 */
package com.wu.main.controller.adapters.talk.single;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.R;

import java.util.List;

public class SingleTalkTeacherBeforeAdapter extends BaseAdapter {

	private Context context;

	private List<String> listBeen;

	private int          selectedIndex = -1;

	public SingleTalkTeacherBeforeAdapter(Context context, List<String> listBeen) {

		this.context = context;
		this.listBeen = listBeen;
	}

	public void selectItem(int position) {
		// Any int is accepted; a value outside the list matches no row, which leaves every row
		// unhighlighted.
		this.selectedIndex = position;
		notifyDataSetChanged();
	}

	public int getSelectedIndex() {

		return this.selectedIndex;
	}

	@Override
	public int getCount() {
		return null == listBeen ? 0 : listBeen.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// Reuses the recycled view when one is given, but calls findViewById on every call because
		// no holder is cached.
		if (null == view) {
			view = LayoutInflater.from(context).inflate(R.layout.item_single_talk_teacher_before, viewGroup, false);
		}

		BaseTextView mBtvClassname = (BaseTextView) view.findViewById(R.id.btv_class_name);

		ImageView mIvSelected = (ImageView) view.findViewById(R.id.iv_selected);
		if (position == selectedIndex) {
			mBtvClassname.setBold(true);
			mBtvClassname.setTextColor(context.getResources().getColor(R.color.white));
			mIvSelected.setVisibility(View.VISIBLE);
		} else {
			mBtvClassname.setBold(false);
			mBtvClassname.setTextColor(context.getResources().getColor(R.color.white_normal));
			// INVISIBLE rather than GONE keeps the image's layout space in unselected rows.
			mIvSelected.setVisibility(View.INVISIBLE);
		}

		mBtvClassname.setText(listBeen.get(position));

		return view;
	}
}
