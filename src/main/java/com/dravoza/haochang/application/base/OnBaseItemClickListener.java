package com.dravoza.haochang.application.base;

import android.view.View;
import android.widget.AdapterView;

/**
 * AdapterView.OnItemClickListener 的基类
 */
public abstract class OnBaseItemClickListener<T> implements BaseItemClick {

    /** The city pickers call super.onItemClick from onBaseItemClick: that inner call is the same click. */
    private boolean clicking;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (clicking) {
            return;
        }
        clicking = true;
        try {
            onBaseItemClick(parent, view, position, id);
        } finally {
            clicking = false;
        }
    }
}

/**
 * Declared outside the generic class so that raw subclasses (new OnBaseItemClickListener() {...})
 * still override onBaseItemClick with its AdapterView&lt;?&gt; parameter.
 */
interface BaseItemClick extends AdapterView.OnItemClickListener {
    void onBaseItemClick(AdapterView<?> parent, View view, int position, long id);
}
