// Stand-in for the Sina Weibo SDK: signs in as a user who grants access (id and token made per request); shares are reported as sent.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
    public String title;
    public String actionUrl;
}
