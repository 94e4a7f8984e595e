/*
 * Turns counts and byte sizes into short display strings. formatNumber slices the decimal text of
 * a value, appending "w" once it passes five characters, and returns "" for null, unparsable or
 * non-numeric input. Both size methods show M below 1073741824 bytes and G, rounded up to one
 * decimal, from there; they differ only in how M is rounded.
 */
package com.dravoza.haochang.utils;

import android.text.TextUtils;

import com.dravoza.haochang.tools.log.Logger;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 数字类型工具类
 */
public class NumberUtil {

    /**
     * 数字格式化，超过五位数转换成xxW显示
     * @param number 需要转换的数字值
     * @return 返回数字转换成字符串
     */
    public static String formatNumber(Serializable number) {
        String returnValue = "";
        if (null != number) {
            String numStr = "";
            if (number instanceof String) {
                try {
                    // Reparsing strips leading zeros and a plus sign and rejects fractions and
                    // values beyond int range.
                    numStr = String.valueOf(Integer.parseInt((String) number));
                } catch (NumberFormatException e) {
                    Logger.e("NumberUtil", "NumberFormatException", e);
                    return "";
                }

            } else if (number instanceof Number) {
                // Any other Serializable leaves numStr empty, so "" is returned.
                numStr = String.valueOf(number);
            }
            if (!TextUtils.isEmpty(numStr)) {
                // Length counts every character, including a minus sign or a Double's dot; six
                // characters keep two digits plus one decimal, so 123456 gives "12.3w" and 120000
                // gives "12w".
                int length = numStr.length();
                //不超过五位显示原数值
                if (length <= 5) {
                    returnValue = numStr;
                } else if (length == 6) {
                    //六位数保留一位小数，小数为0时不显示
                    returnValue = new StringBuilder().append(numStr.substring(0, 2)).append(numStr.charAt(2) == '0'
                            ? "" : ("." + numStr.charAt(2))).append("w").toString();
                } else if (length < 8) {
                    //七位数去掉后四位，2342345 return 234w
                    returnValue = numStr.substring(0, length - 4) + "w";
                } else {
                    //八位及以上只取前四位
                    int total = 4;
                    int numberLength = length - total;
                    // length - numberLength is always 4, so 12345678 gives "1234w".
                    returnValue = numStr.substring(0, length - numberLength) + "w";
                }
            }
        }
        return returnValue;
    }

    /**
     * 格式化文件大小，格式化成M或G单位
     * @param fileSize 文件大小值
     * @return 返回格式化后数字带单位的字符串
     */
    public static String formatFileSize(long fileSize) {
        String returnValue = "0M";
        if (fileSize > 0) {
            if (fileSize < 1073741824L) {
                // Integer division floors: 1572864 bytes shows "1M", and anything under 1048576
                // shows "0M".
                returnValue = (fileSize / 1048576L) + "M";
            } else {
                BigDecimal gbyte = new BigDecimal(1073741824L);
                // ROUND_UP at scale 1: 1073741825 bytes gives "1.1G", and 2147483648 gives "2.0G".
                returnValue = new BigDecimal(fileSize).divide(gbyte, 1, BigDecimal.ROUND_UP).floatValue() + "G";
            }
        }
        return returnValue;
    }

    /**
     * 格式化文件大小，格式化成M或G单位
     * @param fileSize 文件大小值
     * @return 返回格式化后数字带单位的字符串
     */
    public static String filesizeFormat(long fileSize) {
        String returnValue = "0M";
        if (fileSize > 0) {
            BigDecimal filesize = new BigDecimal(fileSize);
            if (fileSize < 1073741824L) {
                BigDecimal mbyte = new BigDecimal(1048576L);
                // Here megabytes round up, so 1 byte shows "1M" and 1572864 bytes shows "2M".
                returnValue = filesize.divide(mbyte, 0, BigDecimal.ROUND_UP).intValue() + "M";
            } else {
                BigDecimal gbyte = new BigDecimal(1073741824L);
                returnValue = filesize.divide(gbyte, 1, BigDecimal.ROUND_UP).floatValue() + "G";
            }
        }
        return returnValue;
    }
}
