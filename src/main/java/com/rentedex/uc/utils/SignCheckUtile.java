/*
 * Reads the package's first signing certificate and hashes it with SHA-1 into colon-separated
 * uppercase hex. It then compares that fingerprint, ignoring case, against the stored one.
 */
package com.rentedex.uc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 签名校验：比较安装包签名证书的 SHA-1 指纹与正式发布证书的指纹
 */
public class SignCheckUtile {

    /**
     * 正式发布证书的 SHA-1 指纹（大写十六进制，冒号分隔）。这份源码里没有这个值，
     * 因此任何证书都对不上，校验不通过。
     */
    private static final String GENUINE_CERT_SHA1 = "";

    /**
     * @return 安装包的签名证书与正式证书一致时为 true
     */
    public static boolean check(Context context) {
        String sha1 = getCertificateSHA1(context);
        // A fingerprint that cannot be read fails here and is logged, before any comparison.
        if (sha1 == null || "".equals(GENUINE_CERT_SHA1)) {
            CMPLog.e("签名校验失败: " + sha1);
            return false;
        }
        return GENUINE_CERT_SHA1.equalsIgnoreCase(sha1);
    }

    /**
     * @return 安装包第一个签名证书的 SHA-1 指纹，取不到时为 null
     */
    public static String getCertificateSHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Only signatures[0] is hashed, so additional signers never affect the result.
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                if (i > 0) {
                    sb.append(':');
                }
                // & 0xff maps the signed byte to 0–255; without it, a byte of 0xFF would print as
                // FFFFFFFF. For example, bytes 0x0A and 0xFF give "0A:FF".
                sb.append(String.format("%02X", digest[i] & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
