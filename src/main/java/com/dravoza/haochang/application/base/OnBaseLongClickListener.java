package com.dravoza.haochang.application.base;

import android.view.View;

/**
 * View.OnLongClickListener 的基类
 */
public abstract class OnBaseLongClickListener implements View.OnLongClickListener {
}
