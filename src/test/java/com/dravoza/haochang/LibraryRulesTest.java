/*
 * Robolectric unit tests fixing the behaviour callers rely on in the library's helpers. JSON
 * readers return defaults or null instead of throwing. Collection checks treat null as empty.
 * Conversions between dp, sp and pixels are tested at a set density, and amounts between fen and
 * yuan at large values too. Further tests cover file sizes under a comma-decimal locale, shortened
 * number and size strings, an MD5 hex digest, and emoji and link spans built by RichTextManager.
 * Each test builds its own input, so no state is shared between tests.
 */
package com.dravoza.haochang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.URLSpan;


import com.dravoza.haochang.tools.others.AmountFormat;
import com.dravoza.haochang.tools.others.DipPxConversion;
import com.dravoza.haochang.utils.CollectionUtils;
import com.dravoza.haochang.utils.HashUtils;
import com.dravoza.haochang.utils.JsonUtils;
import com.dravoza.haochang.utils.NumberUtil;
import com.dravoza.haochang.utils.SDCardUtils;
import com.dravoza.haochang.widget.richtext.RichTextManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** The library's rules: JSON reading, collections, units, amounts, numbers, text spans. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    @Test
    public void jsonReadsFallBackInsteadOfThrowing() throws Exception {
        // The input mixes a valid number, a string, a non-numeric string, an explicit JSON null, a
        // nested object, an array of mixed entries and an array of strings, so each reader meets a
        // case it must tolerate.
        JSONObject json = new JSONObject("{\"n\":5,\"s\":\"x\",\"bad\":\"abc\",\"nil\":null,\"o\":{\"a\":1},"
                + "\"list\":[{\"b\":1},2,{\"b\":3}],\"urls\":[\"u0\",\"u1\"]}");
        assertEquals(5, JsonUtils.getInt(json, "n"));
        // A missing key gives 0 when no default is passed.
        assertEquals(0, JsonUtils.getInt(json, "missing"));
        // "abc" cannot be read as an int, so the explicit default -1 comes back instead of an
        // exception.
        assertEquals(-1, JsonUtils.getInt(json, "bad", -1));
        // A null object is accepted and gives 0, like a missing key.
        assertEquals(0, JsonUtils.getLong(null, "n"));
        assertEquals("x", JsonUtils.getString(json, "s"));
        assertNull(JsonUtils.getString(json, "missing"));
        // An explicit JSON null is treated like a missing value, so the passed default "" is
        // returned.
        assertEquals("", JsonUtils.getString(json, "nil", ""));
        assertEquals(1, JsonUtils.getInt(JsonUtils.getJSONObject(json, "o"), "a"));
        assertNull(JsonUtils.getJSONObject(json, "missing"));
        // Asking for an array under a key that holds a string gives null rather than a type error.
        assertNull(JsonUtils.getJSONArray(json, "s"));
        // Both an empty string and an unparseable string give null from the parsing overloads.
        assertNull(JsonUtils.getJSONArray(""));
        assertNull(JsonUtils.getJSONObject("not json"));
        // Non-object entries are skipped; a missing array gives an empty, usable list.
        assertEquals(2, JsonUtils.getJsonObjectList(JsonUtils.getJSONArray(json, "list")).size());
        assertTrue(JsonUtils.getJsonObjectList((JSONArray) null).isEmpty());
        // String arrays come back in array order.
        assertEquals(Arrays.asList("u0", "u1"), JsonUtils.getStringList(json, "urls"));
    }

    @Test
    public void buildJsonObjectCreatesOrExtends() {
        // With only a key and a value, a new object is created.
        JSONObject built = JsonUtils.buildJsonObject("groupId", "g1");
        // Passing an existing object extends it and returns it, so calls can be chained on the
        // same instance.
        assertEquals(built, JsonUtils.buildJsonObject(built, "ordinal", 2));
        // The expected text fixes the key order as the order the keys were added.
        assertEquals("{\"groupId\":\"g1\",\"ordinal\":2}", built.toString());
        // A null base object is replaced by a new one, so the key can still be read back.
        assertEquals(7, JsonUtils.getInt(JsonUtils.buildJsonObject(null, "chatId", 7), "chatId"));
    }

    @Test
    public void collectionsCountNullAsEmpty() {
        assertTrue(CollectionUtils.isEmpty(null));
        assertTrue(CollectionUtils.isEmpty(Collections.emptyList()));
        assertFalse(CollectionUtils.isEmpty(Collections.singletonList(1)));
        assertEquals(0, CollectionUtils.listSize(null));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void unitConversionRoundsToNearestPixel() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(20, DipPxConversion.dip2px(context, 10));
        assertEquals(3, DipPxConversion.dipToPx(context, 1.3f));
        assertEquals(8, DipPxConversion.px2dip(context, 15));
        assertEquals(28, DipPxConversion.sp2px(context, 14));
    }

    @Test
    public void amountsMoveBetweenFenAndYuan() {
        // One yuan is 100 fen; fromFenToYuan always shows two decimals (1.50), while
        // formatFenToYuan drops trailing zeros (1.5, and 10 for 1000).
        assertEquals("1.50", AmountFormat.fromFenToYuan(150));
        assertEquals("1.5", AmountFormat.formatFenToYuan(150));
        assertEquals("10", AmountFormat.formatFenToYuan(1000));
        assertEquals(150, AmountFormat.fromYuanToFen("1.5"));
        // Text that is not a number gives 0 fen instead of an exception.
        assertEquals(0, AmountFormat.fromYuanToFen("abc"));
        // 16777217 is 2^24 + 1, which a float cannot hold exactly, so these two cases catch any
        // conversion through float, which would end in …16 instead of …17.
        assertEquals("167772.17", AmountFormat.fromFenToYuan(16777217));
        assertEquals(123456789, AmountFormat.fromYuanToFen("1234567.89"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void fileSizesReadInACommaLocale() throws Exception {
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "size.bin");
        java.nio.file.Files.write(file.toPath(), new byte[1536]);
        assertEquals(1.5, SDCardUtils.getFileOrFilesSize(file.getPath(), SDCardUtils.SIZE_TYPE_KB), 0);
    }

    @Test
    public void numbersShortenPastFiveDigits() {
        // Values up to 99999 print unchanged; larger ones are shown in units of 10,000 with the
        // suffix "w", and these are the outputs callers get.
        assertEquals("99999", NumberUtil.formatNumber(99999));
        assertEquals("12w", NumberUtil.formatNumber(120500));
        assertEquals("12.3w", NumberUtil.formatNumber("123456"));
        assertEquals("234w", NumberUtil.formatNumber(2342345));
        assertEquals("1234w", NumberUtil.formatNumber(123456789L));
        // Text that is not a number gives an empty string.
        assertEquals("", NumberUtil.formatNumber("x1"));
        // One byte short of 1,048,576 still shows as 0M, so partial megabytes are dropped rather
        // than rounded up.
        assertEquals("0M", NumberUtil.formatFileSize(1048575));
        assertEquals("1M", NumberUtil.filesizeFormat(1));
        assertEquals("1.6G", NumberUtil.formatFileSize(1621350154L));
    }

    @Test
    public void md5IsLowerCaseHex() {
        // The expected value is the standard MD5 digest of "abc", written as 32 lower-case hex
        // digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", new HashUtils().md5String("abc"));
    }

    @Test
    public void emoticonSpansCoverWholeEmoji() {
        // A surrogate pair, a two-code-point flag and a keycap each make one span.
        RichTextManager.Spans spans = RichTextManager.getInstance().matchEmoticonSpans("a\uD83D\uDE00b\uD83C\uDDE8\uD83C\uDDF3 1\uFE0F\u20E3");
        // Offsets are in UTF-16 units: 'a' is 0, the face is 1..3, 'b' is 3, the flag's two
        // surrogate pairs are 4..8, the space is 8, and the keycap '1', U+FE0F, U+20E3 is 9..12.
        assertEquals(Arrays.asList(1, 4, 9), spans.getStart());
        assertEquals(Arrays.asList(3, 8, 12), spans.getEnd());
        assertEquals("\uD83D\uDE00", spans.getBeens().get(0).string);
        // Plain CJK text and bare digits give no spans; a digit counts only when it is followed by
        // the keycap sequence.
        assertFalse(RichTextManager.getInstance().matchEmoticonSpans("纯文字 123").notEmpty());
    }

    @Test
    public void replaceSizesEmojiAndLinksOnlyWhenFlagged() {
        String text = "看 http://example.com \uD83D\uDE00";
        // The third argument turns link detection on: with 1 the URL gets a URLSpan, with 0 it
        // gets none.
        Spannable linked = RichTextManager.getInstance().replace(text, 40, 1, 0);
        assertEquals(1, linked.getSpans(0, text.length(), URLSpan.class).length);
        AbsoluteSizeSpan size = linked.getSpans(0, text.length(), AbsoluteSizeSpan.class)[0];
        assertEquals(40, size.getSize());
        // The size span starts at the emoji, the last two UTF-16 units of the text, and carries
        // the requested size of 40.
        assertEquals(text.length() - 2, linked.getSpanStart(size));
        assertEquals(0, RichTextManager.getInstance().replace(text, 40, 0, 0).getSpans(0, text.length(), URLSpan.class).length);
    }
}
