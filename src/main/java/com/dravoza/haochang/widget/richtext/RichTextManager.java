/*
 * Builds styled text: emoji sequences found by one regex get an absolute text size, and web
 * addresses become link spans whose click and underline follow flag bits. matchEmoticonSpans does
 * the search and returns matches in parallel lists. The Spannable replace adds size spans to a new
 * SpannableString, then link spans. The Editable replace first removes earlier size spans, so
 * repeated calls do not stack them. getInstance exposes one shared instance that holds no mutable
 * state.
 */
package com.dravoza.haochang.widget.richtext;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 富文本: 找出文本里的表情(emoji, 整段不拆开)并统一大小, 以及把网址标成链接
 */
public class RichTextManager {

    /** flag 位: 链接可点击 */
    private static final int FLAG_LINK_CLICKABLE = 1;
    /** flag 位: 链接带下划线 */
    private static final int FLAG_LINK_UNDERLINE = 2;

    /** 一个 emoji 的码点 (可带变体选择符与肤色) */
    private static final String EMOJI_CHAR = "[\\x{1F000}-\\x{1FAFF}\\x{2600}-\\x{27BF}\\x{2300}-\\x{23FF}\\x{2B00}-\\x{2BFF}\\x{3030}\\x{303D}\\x{3297}\\x{3299}\\x{00A9}\\x{00AE}]"
            + "\\x{FE0F}?[\\x{1F3FB}-\\x{1F3FF}]?";
    /** 数字键帽、国旗(两个区域指示符)、用 ZWJ 连起来的组合 emoji */
    private static final Pattern EMOTICON = Pattern.compile("[0-9#*]\\x{FE0F}?\\x{20E3}|[\\x{1F1E6}-\\x{1F1FF}]{2}|"
            + EMOJI_CHAR + "(?:\\x{200D}" + EMOJI_CHAR + ")*");

    private static final RichTextManager _instance = new RichTextManager();

    public static RichTextManager getInstance() {
        return _instance;
    }

    /**
     * 找出 text 里的表情及其位置
     */
    public Spans matchEmoticonSpans(String text) {
        Spans spans = new Spans();
        if (text != null) {
            Matcher matcher = EMOTICON.matcher(text);
            // Each find() resumes after the last match, so matches never overlap and come in text
            // order; offsets are char indexes, so one emoji outside the BMP at index 0 gives start
            // 0, end 2.
            while (matcher.find()) {
                spans.beens.add(new EmoticonBean(EmoticonBean.TYPE.EMOTICON, matcher.group()));
                spans.start.add(matcher.start());
                spans.end.add(matcher.end());
            }
        }
        return spans;
    }

    /**
     * 生成富文本: 表情大小为 spanSize(px, 0 不改), flag 决定网址的样式(1 可点击, 2 下划线)
     */
    public Spannable replace(String source, int spanSize, int flag, int linkColor) {
        SpannableString spannable = new SpannableString(source);
        setEmoticonSpans(spannable, source, spanSize);
        // Links are searched only if bit 1 or bit 2 is set: flag 0 leaves URLs plain, flag 3 makes
        // them clickable and underlined.
        if ((flag & (FLAG_LINK_CLICKABLE | FLAG_LINK_UNDERLINE)) != 0) {
            Matcher matcher = Patterns.WEB_URL.matcher(source);
            while (matcher.find()) {
                // The matched text itself becomes the span's URL, covering exactly the matched
                // range.
                spannable.setSpan(new LinkSpan(matcher.group(), (flag & FLAG_LINK_CLICKABLE) != 0,
                                (flag & FLAG_LINK_UNDERLINE) != 0, linkColor),
                        matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * 在输入框的内容上重新设置表情大小
     */
    public void replace(Context context, Editable editable, String text, int spanSize) {
        // Only this class's own size spans are removed, so other spans on the editable stay.
        for (EmoticonSizeSpan span : editable.getSpans(0, editable.length(), EmoticonSizeSpan.class)) {
            editable.removeSpan(span);
        }
        // Offsets found in text are applied to editable, so text must hold the same content as
        // editable.
        setEmoticonSpans(editable, text, spanSize);
    }

    private void setEmoticonSpans(Spannable spannable, String text, int spanSize) {
        // A size of zero or less keeps the surrounding text size, so no spans are added.
        if (spanSize <= 0) {
            return;
        }
        Spans spans = matchEmoticonSpans(text);
        for (int i = 0; i < spans.beens.size(); i++) {
            // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of an emoji from taking its
            // size.
            spannable.setSpan(new EmoticonSizeSpan(spanSize), spans.start.get(i), spans.end.get(i),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * 文本里的表情: 每个表情与其起止位置(end 不含)一一对应
     */
    public static class Spans {
        /**
         * The three lists are filled together, so index i in each describes the same match; the
         * getters return these lists themselves.
         */
        private final List<EmoticonBean> beens = new ArrayList<>();
        private final List<Integer> start = new ArrayList<>();
        private final List<Integer> end = new ArrayList<>();

        public boolean notEmpty() {
            return !beens.isEmpty();
        }

        public List<EmoticonBean> getBeens() {
            return beens;
        }

        public List<Integer> getStart() {
            return start;
        }

        public List<Integer> getEnd() {
            return end;
        }
    }

    /**
     * A distinct subclass lets the Editable replace find and remove only the spans this class
     * added.
     */
    private static class EmoticonSizeSpan extends AbsoluteSizeSpan {
        EmoticonSizeSpan(int size) {
            super(size);
        }
    }

    /**
     * 网址: 可点击时打开网址, 否则只有颜色与下划线
     */
    private static class LinkSpan extends URLSpan {
        private final boolean clickable;
        private final boolean underline;
        private final int color;

        LinkSpan(String url, boolean clickable, boolean underline, int color) {
            super(url);
            this.clickable = clickable;
            this.underline = underline;
            this.color = color;
        }

        @Override
        public void onClick(android.view.View widget) {
            // Without the clickable bit the span still looks like a link, but a click does
            // nothing.
            if (clickable) {
                super.onClick(widget);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // A colour of 0 means use the TextPaint's own link colour.
            if (color != 0) {
                ds.setColor(color);
            } else {
                ds.setColor(ds.linkColor);
            }
            // Not calling super replaces ClickableSpan's default drawing, so the underline follows
            // only the flag bit.
            ds.setUnderlineText(underline);
        }
    }
}
