/*
 * Declares the recording screen, whose static open method starts it with an intent carrying the
 * given lyric, which may be null, under the key document_lyc_url.
 */
package com.wu.main.controller.activities.document;

import android.content.Context;
import android.content.Intent;

import com.wu.main.app.base.BaseActivity;

/**
 *  录音页面
 */
public class RecordActivity extends BaseActivity {

    public static void open(Context context, String lycUrl)
    {
        Intent intent = new Intent(context,RecordActivity.class);
        intent.putExtra("document_lyc_url",lycUrl);
        context.startActivity(intent);
    }
}
