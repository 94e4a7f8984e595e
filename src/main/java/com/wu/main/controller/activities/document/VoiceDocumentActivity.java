/*
 * Entry screen for voice documents. It sets up a title whose left button opens JiaoChangActivity,
 * and two bold buttons that are routed through onClick. The start button opens recording with no
 * lyric, while the lyric button opens the lyric search, which can then open recording with a
 * chosen lyric.
 */
package com.wu.main.controller.activities.document;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dravoza.haochang.widget.textview.BaseTextView;
import com.wu.main.JiaoChangActivity;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.widget.title.TitleView;

/**
 *  语音文档页面
 */
public class VoiceDocumentActivity extends BaseActivity {

    /* init UI */
    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.layout_voice_document);

        ((TitleView)findViewById(R.id.tv_title)).setTitle(R.string.title_doc_voice).setLeftClickListener(new TitleView.IOnLeftBtnClickListener() {
            @Override
            public void onLeftBtnClick() {
                // The left button starts JiaoChangActivity through its own open method, and
                // nothing shown here finishes this screen.
                JiaoChangActivity.openJiaoChangActivity(VoiceDocumentActivity.this);
            }
        });

        BaseTextView btvWelTitle = (BaseTextView)findViewById(R.id.btv_wel_title);
        // Fake bold is set on the view's paint, which thickens the drawn text without needing a
        // bold typeface.
        btvWelTitle.getPaint().setFakeBoldText(true);

        BaseTextView btvStart = (BaseTextView)findViewById(R.id.btv_start);
        btvStart.getPaint().setFakeBoldText(true);
        btvStart.setOnClickListener(this);

        BaseTextView btvLyc = (BaseTextView)findViewById(R.id.btv_lyc);
        btvLyc.getPaint().setFakeBoldText(true);
        btvLyc.setOnClickListener(this);
    }

    /**
     * 打开语音文档界面
     *
     * @param context
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, VoiceDocumentActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);

        // Both buttons register this activity as their listener, and they are told apart by view
        // id; any other id is ignored.
        switch (v.getId())
        {
            case R.id.btv_start:
                //进入录音页面，不带歌词
                RecordActivity.open(this,null);
                break;
            case R.id.btv_lyc:
                //进入歌词搜索界面
                SearchLycActivity.open(this);
                break;
            default:
                break;
        }
    }
}
