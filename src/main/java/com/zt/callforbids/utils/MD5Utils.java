/*
 * Hashes a password's UTF-8 bytes with MD5 and renders the 16-byte digest as hex, two characters
 * per byte.
 */
package com.zt.callforbids.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码加密
 */
public class MD5Utils {

    /**
     * 返回密码的md5（32位小写十六进制）
     */
    public static String md5Password(String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] result = digest.digest(password.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : result) {
                // Masking with 0xff keeps a negative byte from printing with a sign, so -1 becomes
                // ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }
}
