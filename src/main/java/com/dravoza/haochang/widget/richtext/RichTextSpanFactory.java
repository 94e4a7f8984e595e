/*
 * Singleton Spannable.Factory that turns text into spannables through RichTextManager, passing the
 * configured span size, the link color and a bit flag built from the two link settings. The
 * settings live on the one shared instance from getInstance, so a setter call changes the result
 * for every caller of that instance.
 */
package com.dravoza.haochang.widget.richtext;

import android.text.Spannable;

public class RichTextSpanFactory extends Spannable.Factory {
    private static final RichTextSpanFactory _instance = new RichTextSpanFactory();
    /**
     * Defaults: links clickable, not underlined; span size and link color stay 0 until their
     * setters are called.
     */
    private boolean isLinkClickable = true;
    private int mSpanSize;
    private int linkColor;
    private boolean isLinkUnderLine;

    public static Spannable.Factory getInstance() {
        return _instance;
    }

    @Override
    public Spannable newSpannable(CharSequence source) {
        // Example: clickable and underlined gives 1 | 2 = 3; clickable only gives 1; neither gives
        // 0.
        int flag = 0;

        // bit 1: clickable links
        if (isLinkClickable()) {
            flag |= 1;
        }

        // bit 2: underlined links
        if (isLinkUnderLine) {
            flag |= 2;
        }

        return RichTextManager.getInstance().replace(source.toString(), mSpanSize, flag, linkColor);
    }

    public boolean isLinkClickable() {
        return isLinkClickable;
    }

    public void setLinkClickable(boolean clickable) {
        this.isLinkClickable = clickable;
    }

    /**
     * Same replacement as newSpannable but with flag 0, so neither link bit is passed whatever the
     * link settings are.
     */
    public Spannable getEmojiSpannable(CharSequence source) {
        return RichTextManager.getInstance().replace(source.toString(), mSpanSize, 0, linkColor);
    }

    public int getSpanSize() {
        return mSpanSize;
    }

    public void setSpanSize(int mSpanSize) {
        this.mSpanSize = mSpanSize;
    }

    public int getLinkColor() {
        return linkColor;
    }

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    public boolean isLinkUnderLine() {
        return isLinkUnderLine;
    }

    public void setLinkUnderLine(boolean isLinkUnderLine) {
        this.isLinkUnderLine = isLinkUnderLine;
    }
}
