/*
 * Encrypts text under a password and returns Base64. The password's UTF-8 bytes are hashed with
 * MD5 to give a 16-byte key, so a password of any length yields a valid AES-128 key.
 */
package com.rentedex.cmp.utiles;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用口令加密文本：AES（ECB，PKCS5 填充），密钥为口令的 MD5，结果为 Base64 字符串。
 */
public class CipherUtils {

    /**
     * 加密失败时返回 null
     */
    public static String encrypt(String password, String content) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(encrypted);
        } catch (Exception e) {
            // Any failure is logged and becomes null, including a null password or null content,
            // so callers must check the result for null.
            LogUtils.e("CipherUtils.encrypt: " + e.toString());
            return null;
        }
    }
}
