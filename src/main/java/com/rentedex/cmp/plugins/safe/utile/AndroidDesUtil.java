/*
 * Encrypts and decrypts strings with DES in CBC mode and PKCS5 padding, converting the bytes to
 * and from UTF-8 and Base64. Each call builds its own Cipher through getCipher, with the same key
 * bytes serving as key and IV, so encode and decode undo each other.
 */
package com.rentedex.cmp.plugins.safe.utile;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES 加解密（登录信息）：DES/CBC/PKCS5Padding，密文为 Base64 文本。
 */
public class AndroidDesUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * 与服务器约定的 8 字节密钥（同时用作向量）
     */
    private static final String DES_KEY = "cmp-m3de";

    /**
     * A new Cipher on every call, so no Cipher instance is shared between threads. DESKeySpec
     * reads the first 8 key bytes and throws if there are fewer.
     */
    private static Cipher getCipher(int mode) throws Exception {
        byte[] keyBytes = DES_KEY.getBytes(UTF8);
        DESKeySpec keySpec = new DESKeySpec(keyBytes);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, keyFactory.generateSecret(keySpec), new IvParameterSpec(keyBytes));
        return cipher;
    }

    /**
     * 加密
     */
    public static String encode(String data) throws Exception {
        // PKCS5 always adds padding, so the output is the next multiple of 8 bytes: 5 input bytes
        // give 8 (12 Base64 chars) and 8 give 16 (24 chars). Null data throws a
        // NullPointerException.
        byte[] bytes = getCipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(UTF8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * 解密
     */
    public static String decode(String data) throws Exception {
        // DEFAULT decoding accepts line breaks, although encode writes none. Bad Base64 throws an
        // IllegalArgumentException, and the wrong key or a damaged text makes doFinal throw on the
        // padding.
        byte[] bytes = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.DEFAULT));
        return new String(bytes, UTF8);
    }
}
