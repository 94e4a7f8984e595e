/*
 * Lets the user edit the text of a Sina Weibo share before sending it. The text box starts with
 * the content of the ShareInfo from the Intent and is kept within 140 units as counted by
 * FormatRulesUtils, with a counter updated on each change. The title bar's right button sends the
 * text with the launcher image through SinaWeiboUtils; success shows a toast and closes, failure
 * shows a warning and keeps the screen open.
 */
package com.wu.main.controller.activities.share;

import android.text.Editable;
import android.text.TextWatcher;

import com.dravoza.haochang.widget.edittext.BaseEditText;
import com.dravoza.haochang.widget.prompt.PromptToast;
import com.dravoza.haochang.widget.textview.NumberTextView;
import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.app.config.SDCardConfig;
import com.wu.main.app.utils.FormatRulesUtils;
import com.wu.main.model.info.ShareInfo;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformShareListener;
import com.wu.main.tools.thirdparty.qq_sina_wechat.PlatformType;
import com.wu.main.tools.thirdparty.qq_sina_wechat.sina.SinaWeiboUtils;
import com.wu.main.widget.title.TitleView;

public class SinaShareEditActivity extends BaseActivity {
    /**
     * Intent extra key for the ShareInfo whose content fills the text box.
     */
    public static final String SHARE_INFO = "share_info";
    /**
     * Limit measured with FormatRulesUtils.getWordSize, not with String.length().
     */
    public static final int COMMENT_MAX_COUNT = 140;

    private BaseEditText sinaShareEditText;
    private NumberTextView sinaShaceEditCountTextView;

    private ShareInfo shareInfo;

    @Override
    protected void receiveParam() {
        super.receiveParam();

        shareInfo = getIntent().getParcelableExtra(SHARE_INFO);
        if (shareInfo == null) {
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        setContentView(R.layout.share_sina_edit_layout);

        TitleView titleView = (TitleView) this.findViewById(R.id.title_view);
        titleView.setTitle(R.string.share_title);
        titleView.setRightClickListener(new TitleView.IOnRightBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                shareSina();
            }
        });

        sinaShareEditText = (BaseEditText) findViewById(R.id.content_edit_tv);
        sinaShaceEditCountTextView = (NumberTextView) findViewById(R.id.count_tv);

        sinaShareEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();

                // Past the limit the text is cut and set again, which fires this watcher once
                // more; the second pass is within the limit. A 150-unit text is cut to 140 and the
                // counter shows 140.
                int len = FormatRulesUtils.getWordSize(content);
                if (len <= COMMENT_MAX_COUNT) {

                } else {
                    len = COMMENT_MAX_COUNT;
                    sinaShareEditText.setText(FormatRulesUtils.cutString(content, COMMENT_MAX_COUNT));
                    // Replacing the text moves the cursor, so it is put back at the end.
                    sinaShareEditText.setSelection(sinaShareEditText.getText().length());
                }

                sinaShaceEditCountTextView.setText(String.format(getString(R.string.share_sina_count), len));
            }
        });

    }

    @Override
    protected void initData() {
        // Setting the text fires the watcher, so the counter is filled in and too-long content is
        // cut on first display.
        sinaShareEditText.setText(shareInfo.getContent());
        sinaShareEditText.setSelection(sinaShareEditText.getText().length());
    }

    private void shareSina() {
        SinaWeiboUtils sinaWeiboUtils = new SinaWeiboUtils(this);
        // Sends the current text box content, not the original ShareInfo content, with the
        // launcher image path.
        sinaWeiboUtils.shareTextWithLocalImage(sinaShareEditText.getText().toString(), SDCardConfig.APP_LAUNCHER);
        sinaWeiboUtils.setShareListener(new PlatformShareListener() {
            @Override
            public void onShareCompelete(PlatformType type) {
                new PromptToast(SinaShareEditActivity.this).show(PromptToast.ToastType.HINT, "分享成功");
                // Only success closes the screen; after an error the user stays here and can try
                // again.
                finish();
            }

            @Override
            public void onShareCancel(PlatformType type) {

            }

            @Override
            public void onShareError(PlatformType type, String errorMsg) {
                new PromptToast(SinaShareEditActivity.this).show(PromptToast.ToastType.WARNING, "分享失败");
            }

        });
    }
}
