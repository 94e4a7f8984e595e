/*
 * Formats numbers for display: counts in units of 10,000 ("w"), byte sizes in megabytes, scores
 * with at most one decimal, and prices in hundredths. Each method builds its string with floor or
 * String.format, and every method except priceFormat returns "" for negative input.
 */
package com.wu.main.app.utils;

/**
 * 数字转换工具类
 */
public class DigitalUtils {

    /**
     * 将数字转化成 0-10w-100w-1000w-9999w
     */
    public static String commonShorthand(int number) {
        // Negative numbers match no branch and return "".
        String result = "";
        if (number >= 0 && number < 100000) {
            result = String.valueOf(number);
        } else if (number >= 100000 && number < 1000000) {
            // 120500 has remainder 500, so it gives "12w"; 123456 has remainder 3456, so it gives
            // floor(123.456) / 10 = "12.3w", truncated rather than rounded.
            if (number % 10000 < 1000) {
                result = String.format("%dw", number / 10000);
            } else {
                result = String.format("%.1fw", Math.floor(number / 1000f) / 10d);
            }
        } else if (number >= 1000000 && number < 10000000) {
            // From one million up, no decimal is shown: 2500000 gives "250w".
            result = String.format("%dw", number / 10000);
        } else if (number >= 10000000 && number < 100000000) {
            result = String.format("%dw", number / 10000);
        } else if (number >= 100000000) {
            // One hundred million and up is capped at "9999w".
            result = "9999w";
        }
        return result;
    }

    /**
     * 将Byte转MByte 保留一位小数 从1.1M 到 1M
     */
    public static String byteToMByteStr(long size) {
        String result = "";
        if (size >= 0) {
            float kbSize = size / 1024f;
            float mbSize = kbSize / 1024f;
            // kbSize is in KB and mbSize in MB. A fraction under 0.1 MB is dropped: 1100000 bytes
            // gives "1M", and 1205862 gives "1.1M".
            if (kbSize % 1024 < 102.4f) {
                result = String.format("%dM", (int) Math.floor(mbSize));
            } else {
                result = String.format("%.1fM", Math.floor(10 * mbSize) / 10f);
            }
        }
        return result;
    }

    /**
     * 将Byte转MB 保留两位小数 1.23MB
     */
    public static String byte2MByteStr(long size) {
        String result = "";
        if (size >= 0) {
            float kbSize = size / 1024f;
            float mbSize = kbSize / 1024f;
            // Rounds to two decimals: 1290000 bytes is about 1.2302 MB and gives "1.23MB".
            result = String.format("%.2fMB", mbSize);
        }
        return result;
    }

    public static String scoreFormat(float score) {
        String result = "";
        if (score >= 0) {
            float tempScore = score * 10f;
            // A fraction under 0.1 is dropped: 8.05 gives "8", and 8.37 gives "8.3" because it is
            // truncated.
            if (tempScore % 10f < 1.0f) {
                result = String.valueOf((int) Math.floor(score));
            } else {
                result = String.format("%.1f", Math.floor(tempScore) / 10f);
            }
        }
        return result;
    }

    public static String priceFormat(int price) {
        String result;
        // Whole hundreds print without a decimal: 1500 gives "15", 1550 gives "15.5" and 1505
        // gives "15.05".
        if (price % 100 == 0) {
            result = String.valueOf(price / 100);
        } else {
            result = String.valueOf(price / 100f);
        }
        return result;
    }
}
