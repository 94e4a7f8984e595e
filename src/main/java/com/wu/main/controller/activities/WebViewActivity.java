/*
 * Hosts a WebView for the url passed as an extra, with JavaScript enabled, and copies each
 * finished page's title into the title bar. receiveParam reads the url and initViews creates the
 * view and its client. initData performs the first load, so it depends on initViews having
 * assigned webView. Each load started here goes through loadUrl with the app's WebView request
 * headers.
 */
package com.wu.main.controller.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wu.main.R;
import com.wu.main.app.base.BaseActivity;
import com.wu.main.tools.haochang.http.header.HttpRequestHeader;
import com.wu.main.widget.title.TitleView;

/**
 * 网页：loads the "url" extra with the app's WebView headers. A link of the app's own scheme opens
 * its screen through WebIntent; any other link loads here.
 */
public class WebViewActivity extends BaseActivity {

    private String url;
    private WebView webView;

    @Override
    protected void receiveParam() {
        super.receiveParam();
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.web_view_layout);
        final TitleView titleView = (TitleView) findViewById(R.id.title_view);
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String target = new WebIntent(WebViewActivity.this).loadData(url, true);
                if (target != null) {
                    view.loadUrl(target, HttpRequestHeader.getInstance().getWebViewHeaders());
                }
                // Returning true in every case stops the WebView from following a link by itself.
                // The only navigation is the explicit loadUrl above, so followed links carry the
                // same headers as the first page, and a null target leaves the current page on
                // screen.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                titleView.setTitle(view.getTitle());
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        webView.loadUrl(url, HttpRequestHeader.getInstance().getWebViewHeaders());
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
