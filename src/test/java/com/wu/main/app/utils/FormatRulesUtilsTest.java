/*
 * Checks FormatRulesUtils' text measuring and input rules under Robolectric, which supplies the
 * application Context that the rule checks take. It covers a width in which single-byte characters
 * count half, cutting to a width, counting Chinese characters, and the nickname, password, phone
 * and email rules.
 */
package com.wu.main.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormatRulesUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void singleByteCharactersCountHalf() {
        assertEquals(2, FormatRulesUtils.getWordSize("ab中"));
        assertEquals(0, FormatRulesUtils.getWordSize(null));
        // A width of 2 holds four single-byte characters or two Chinese ones, and a shorter string
        // comes back whole.
        assertEquals("abcd", FormatRulesUtils.cutString("abcdef", 2));
        assertEquals("中文", FormatRulesUtils.cutString("中文字符", 2));
        assertEquals("abc", FormatRulesUtils.cutString("abc", 2));
        assertEquals(2, FormatRulesUtils.getCHNum("a中b文"));
    }

    @Test
    public void nickPasswordPhoneAndMailRules() {
        assertTrue(FormatRulesUtils.isNickValid(context, "小明"));
        assertTrue(FormatRulesUtils.isNickValid(context, "abc"));
        // abc counts 1.5 and passes, while ab counts 1 and fails; 小明@ fails although 小明 alone
        // passes, so the symbol is what is refused.
        assertFalse(FormatRulesUtils.isNickValid(context, "ab"));
        assertFalse(FormatRulesUtils.isNickValid(context, "小明@"));
        assertFalse(FormatRulesUtils.isNickValid(context, null));
        assertTrue(FormatRulesUtils.verifyPwd(context, "abc_123"));
        assertFalse(FormatRulesUtils.verifyPwd(context, "abc"));
        // abc_123 passes but abc-1234 fails, so an underscore is allowed and a hyphen is not.
        assertFalse(FormatRulesUtils.verifyPwd(context, "abc-1234"));
        assertTrue(FormatRulesUtils.verifyPhoneNumber(context, "13800138000"));
        // The same eleven digits fail once the leading 1 becomes 2.
        assertFalse(FormatRulesUtils.verifyPhoneNumber(context, "23800138000"));
        assertTrue(FormatRulesUtils.verifyEmailWithOutToast("a.b+c@mail.example.com"));
        // a@b has no dot in its domain and fails.
        assertFalse(FormatRulesUtils.verifyEmailWithOutToast("a@b"));
    }
}
