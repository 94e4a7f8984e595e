/*
 * Computes the MD5 digest of a string's UTF-8 bytes as lowercase hexadecimal text.
 */
package com.dravoza.haochang.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具类
 */
public class HashUtils {

    /**
     * 字符串(UTF-8)的 MD5, 32 位小写十六进制
     */
    public String md5String(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff makes the byte unsigned, and %02x pads it, so each byte
                // becomes two digits and 16 bytes give 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return null;
        }
    }
}
