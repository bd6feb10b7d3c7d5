/*
 * Decrypts hex-encoded AES ciphertext to UTF-8 text using a key held in a string resource, and
 * decodes Base64 text to raw bytes.
 */
package com.rentedex.cmp.utiles;

import com.rentedex.cmp.R;
import com.rentedex.uc.AppContext;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具：更新服务器下发的地址为 AES（ECB，PKCS5 填充）加密后的十六进制串；
 * 手势密码由页面以 Base64 传入。
 */
public class EncryptUtils {

    /**
     * 解密更新地址用的 AES 密钥，在资源 update_aeskey 中配置
     */
    public static String getAeskey() {
        return AppContext.getInstance().getString(R.string.update_aeskey);
    }

    /**
     * 十六进制密文用 AES 解密为 UTF-8 字符串
     */
    public static String decryptHexStr2Str(String hexStr, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key string's UTF-8 bytes are used directly as the AES key, so they must be 16, 24 or
        // 32 bytes long or init throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] plain = cipher.doFinal(hexStr2Bytes(hexStr));
        return new String(plain, StandardCharsets.UTF_8);
    }

    /**
     * Trims whitespace, then turns each pair of hex digits into one byte, e.g. "0aff" becomes {10,
     * -1}. An odd length throws IllegalArgumentException, and a non-hex pair throws
     * NumberFormatException.
     */
    private static byte[] hexStr2Bytes(String hexStr) {
        String s = hexStr.trim();
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("十六进制串长度不正确");
        }
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
     * wrapped input still decodes.
     */
    public static byte[] decryptBASE64(String key) throws Exception {
        return Base64.getMimeDecoder().decode(key);
    }
}
