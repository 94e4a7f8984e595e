/*
 * Converts money between fen integers and yuan strings: BigDecimal multiplies or divides by 100,
 * then string slicing sets the decimals. Yuan-to-fen cuts to two decimals and drops the fraction,
 * so digits are truncated, never rounded.
 */
package com.dravoza.haochang.tools.others;

import android.text.TextUtils;

import java.math.BigDecimal;

public class AmountFormat {

	/**
	 * 分转元(缩小100倍)
	 * @param amount
	 * @return
	 */
	public static String fromFenToYuan(int amount) {
		// 150 / "100.0" = 1.5, which is padded to "1.50".
		return formatWith2Decimal(new BigDecimal(amount).divide(new BigDecimal(Float.toString(100))).toPlainString());
	}
	
	/**
	 * 格式化分到元(去除多余0)
	 * @param amount
	 * @return
	 */
	public static String formatFenToYuan(int amount){
		int subIndex = -1;
		String value = fromFenToYuan(amount);
		// Walks back from the end only as far as the dot, keeping the leftmost trailing '0' or
		// '.', so "1.50" becomes "1.5", "2.00" becomes "2" and "10.00" keeps its integer zero as
		// "10".
		for(int i =value.length()-1,index = value.indexOf(".");i>=index;i--){
			if (value.charAt(i) == '0' || value.charAt(i) == '.') {
				subIndex = i;
				continue;
			}
			break;
		}
		if (subIndex > -1) {
			value = value.substring(0, subIndex);
		}
		return value;
	}

	/**
	 * 元转分(扩大100倍)
	 * @param amount
	 * @return
	 */
	public static String fromYuanToFen(float amount) {
		// Float.toString keeps the float's short decimal form, so 0.1f times 100.0 gives "10.00"
		// and then "10".
		return formatWithoutDecimal(formatWith2Decimal(new BigDecimal(Float.toString(amount)).multiply(new BigDecimal(Float.toString(100))).toPlainString()));
	}
	
	/**
	 * 元转分(扩大100倍)
	 * @param amount
	 * @return
	 */
	public static int fromYuanToFen(String amount) {
		if(!TextUtils.isEmpty(amount)){
			try{
				// BigDecimal and parseInt both throw NumberFormatException, so bad text or an
				// out-of-range result returns 0; "12.345" gives "1234.5000", then "1234.50", then
				// 1234.
				return Integer.parseInt(formatWithoutDecimal(formatWith2Decimal(new BigDecimal(amount.trim()).multiply(new BigDecimal(Float.toString(100))).toPlainString())));
			}catch (NumberFormatException e) {
			}
		}
		return 0;
	}

	/**
	 * 格式化到2位小数
	 * @param amount
	 * @return
	 */
	private static String formatWith2Decimal(String amount) {
		if(TextUtils.isEmpty(amount))
			return "0.00";
		// Counts characters after the last dot: "3" becomes "3.00", "3.5" becomes "3.50" and
		// "3.456" becomes "3.45", without rounding.
		int index = amount.lastIndexOf(".");
		int length = amount.length();
		if(index == -1){
			amount +=".00";
		}else if(length - index == 2){
			amount +="0";
		}else if(length - index >3){
			amount = amount.substring(0, index +3);
		}
		
		return amount;
	}
	
	/**
	 * 去除小数部分
	 * @param amount
	 * @return
	 */
	private static String formatWithoutDecimal(String amount) {
		if(TextUtils.isEmpty(amount))
			return "0";
		// Drops everything from the dot on, so "1234.50" becomes "1234".
		int index = amount.lastIndexOf(".");
		if(index > -1){
			amount = amount.substring(0, index);
		}
		return amount;
	}

	
	
}
