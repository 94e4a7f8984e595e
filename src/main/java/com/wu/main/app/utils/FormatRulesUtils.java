/*
 * Validates nicknames, passwords, email addresses and phone numbers, and measures or trims text by
 * a width where two characters from U+0000–U+00FF count as one. Validators that take a Context
 * show a warning toast through PromptToast on failure and return the result, while
 * verifyEmailWithOutToast only returns it. getWordSize is the shared measure: isNickValid uses it
 * as a minimum-size gate before its regex, and cutString recomputes it on each growing prefix.
 */
package com.wu.main.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.dravoza.haochang.widget.prompt.PromptToast;
import com.dravoza.haochang.widget.prompt.PromptToast.ToastType;
import com.dravoza.haochang.widget.richtext.RichTextManager;
import com.dravoza.haochang.widget.richtext.RichTextManager.Spans;
import com.wu.main.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本格式校验器
 */
public class FormatRulesUtils {

	/**
	 * Letters, digits and underscore only, 6 to 20 of them.
	 */
	public final static String PWD_PATTERN = "^[a-zA-Z0-9\\_]{6,20}$";
	public final static String PHONENUMBER_PATTERN = "^1\\d{10}$";
	public final static String MAIL_PATTERN = "^([0-9a-zA-Z\\.\\-\\+\\_])+@([0-9a-z\\-\\.]{2,})+\\.[a-z]{2,8}$";

	/**
	 * 昵称显示是否有效
	 *
	 * @return 是否有效
	 */
	public static boolean isNickValid(Context context, String nick) {
		// A null context returns false with no toast; a null nick becomes empty and so fails the
		// size check below with a toast.
		boolean isValid = false;
		if (context != null) {
			Resources resources = context.getResources();
			if (null == nick) {
				nick = "";
			}
			// Word size, not length: "ab" gives 1 and fails, while "abc" gives 2 and goes on to
			// the regex.
			if (getWordSize(nick) < 2) {
				new PromptToast(context.getApplicationContext()).show(ToastType.WARNING, resources.getString(R.string.nick_format_error));
			}  else {
				String regx = "^[\u2600-\u27bf\ud83c\udf00-\ud83c\udfff\ud83d\udc00-\ud83d\ude4f\ud83d\ude80-\ud83d\udeff\u4E00-\u9FA5a-zA-Z0-9_\\- ]{2,28}$";
				if (!nick.matches(regx)) {
					new PromptToast(context.getApplicationContext()).show(ToastType.WARNING, resources.getString(R.string.nick_format_error));
				} else {
					isValid = true;
				}
			}
		}
		return isValid;
	}

	/**
	 * 获取汉字个数
	 */
	public static int getCHNum(String label) {
		int count = 0;
		Pattern p_ch = Pattern.compile("[\u4E00-\u9FA5]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
		Matcher m_ch = p_ch.matcher(label);
		while (m_ch.find()) {
			count++;
		}
		return count;
	}

	/**
	 * 获取长度：单字节字符两个算一个
	 */
	public static int getWordSize(String srcText) {
		int wordSize = 0;
		if (srcText != null && srcText.length() != 0) {
			int chNum = 0;
			// In a Java string these octal escapes give the range U+0000–U+00FF, so chNum counts
			// those one-byte characters and fhNum the rest.
			Pattern p_ch = Pattern.compile("[\000-\377]",
					Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
			Matcher m_ch = p_ch.matcher(srcText);
			while (m_ch.find()) {
				chNum++;
			}
			int fhNum = srcText.length() - chNum;
			// The one-byte half rounds up: "ab中" gives 1 + 3/2 = 2, "abc" gives 0 + 4/2 = 2; null
			// or empty input returns 0.
			wordSize = fhNum + (chNum + 1) / 2;
		}
		return wordSize;
	}

	/**
	 * Truncates keyword so its getWordSize is at most size, never splitting an emoticon span found
	 * by RichTextManager; null or empty keyword or size of 0 or less yields "".
	 */
	public static String cutString(String keyword, int size) {
		String text = "";
		if (!TextUtils.isEmpty(keyword) && size > 0) {
			// Word size never exceeds length, so a keyword no longer than size is returned
			// unscanned.
			if (keyword.length() > size) {
				RichTextManager manager = RichTextManager.getInstance();
				Spans spans = manager.matchEmoticonSpans(keyword);
				StringBuilder stringBuilder = new StringBuilder();

				int index = -1, startTmp = -1;
				// Each pass takes one character or, when i is inside an emoticon span, the whole
				// span; with no spans, "abcdefgh" and size 3 keep "abcdef" (size 3) and stop at
				// "abcdefg" (size 4).
				for (int i = 0; i < keyword.length(); i++) {
					if (spans.notEmpty()) {
						index = -1;
						for(int j = 0; j < spans.getBeens().size(); j ++) {
							startTmp = spans.getStart().get(j);
							int endTmp = spans.getEnd().get(j);
							if (i >= startTmp && i < endTmp) {
								index = endTmp;
								break;
							}
						}
					}

					// The whole prefix up to this piece's end is measured, so an emoticon that
					// would overflow is dropped entirely rather than cut.
					if (getWordSize(keyword.subSequence(0, (index != -1 ? index : (i + 1))).toString()) > size) {
						break;
					}
					stringBuilder.append(keyword.subSequence(i, (index != -1 ? index : (i + 1))));

					if(index != -1){
						// 下一轮从表情结束位置继续
						i = index - 1;
					}
				}

				text = stringBuilder.toString();
			} else {
				text = keyword;
			}
		}
		return text;
	}


	/**
	 * 校验Email
	 */
	public static boolean verifyEmail(Context context,String email) {
		boolean bln = true;
		Pattern pattern = Pattern
				.compile(MAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		if (!matcher.matches()) {
			bln = false;
			new PromptToast(context.getApplicationContext()).show(ToastType.WARNING,
					"请输入正确格式的邮箱");
		}
		return bln;
	}


	/**
	 * 校验Email
	 */
	public static boolean verifyEmailWithOutToast(String email) {
		Pattern pattern = Pattern
				.compile(MAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * 验证密码
	 */
	public static boolean verifyPwd(Context context,String passWord) {
		boolean bln = true;
		// Length is tested before the pattern so a wrong-length password gets the length message,
		// not the character-set one.
		if (passWord.length() > 20 || passWord.length() < 6) {
			bln = false;
			new PromptToast(context.getApplicationContext()).show(ToastType.WARNING,
					"密码长度必须为6-20位");
		} else if(!passWord.matches(PWD_PATTERN)){
			bln = false;
			new PromptToast(context.getApplicationContext()).show(ToastType.WARNING,
					"密码只支持数字、英文、下划线");
		}
		return bln;
	}

	public static boolean verifyPhoneNumber(Context context,String phoneNumber){
		Pattern pattern = Pattern.compile(PHONENUMBER_PATTERN);
		Matcher matcher = pattern.matcher(phoneNumber);
		boolean flag = matcher.matches();
		if(!flag){
			new PromptToast(context).show(ToastType.WARNING,context.getResources().getString(R.string.telephone_num_error));
		}
		return flag;
	}

}
