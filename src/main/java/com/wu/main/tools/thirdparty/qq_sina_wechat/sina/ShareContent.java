/*
 * Abstract source of share data: title, text, link, picture resource id and share way.
 */
package com.wu.main.tools.thirdparty.qq_sina_wechat.sina;

public abstract class ShareContent
{
    protected abstract String getTitle();

    protected abstract String getContent();

    protected abstract String getURL();

    protected abstract int getPicResource();

    protected abstract int getShareWay();
}
