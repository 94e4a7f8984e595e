/*
 * Click base class: onClick passes every click straight on to onBaseClick, which subclasses
 * implement.
 */
package com.dravoza.haochang.application.base;

import android.view.View;

/**
 * View.OnClickListener 的基类
 */
public abstract class OnBaseClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onBaseClick(v);
    }

    public abstract void onBaseClick(View v);
}
