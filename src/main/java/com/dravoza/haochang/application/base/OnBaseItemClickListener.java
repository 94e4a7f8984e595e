package com.dravoza.haochang.application.base;

import android.view.View;
import android.widget.AdapterView;

/**
 * AdapterView.OnItemClickListener 的基类
 */
public abstract class OnBaseItemClickListener<T> implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onBaseItemClick(parent, view, position, id);
    }

    public abstract void onBaseItemClick(AdapterView<?> parent, View view, int position, long id);
}
