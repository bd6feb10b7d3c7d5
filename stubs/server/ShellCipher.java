/*
 * Part of the server stand-in (see ServerStub): the encoding of validateversion's downloadurl,
 * the counterpart of the app's EncryptUtils.decryptHexStr2Str(hex, EncryptUtils.getAeskey()):
 * AES (ECB, PKCS5 padding) under the given key, as lower-case hex.
 */
package server;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class ShellCipher {
    public static String encryptToHex(String text, String key) {
        if (text == null || text.isEmpty() || key == null || key.isEmpty()) {
            return text == null ? "" : text;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] bytes = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
