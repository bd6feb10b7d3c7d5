/*
 * Null-safe emptiness check and XML escaping for text placed into XML built by hand.
 */
package com.rentedex.uc.common;

/**
 * 聊天模块的字符串工具
 */
public class StringUtils {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        // Only null and "" count as empty. A whitespace-only string such as "  " returns false.
        return str == null || str.length() == 0;
    }

    /**
     * 转义XML特殊字符 &amp; &lt; &gt; &quot; &apos;
     */
    public static String escapeForXML(String str) {
        if (str == null) {
            // Null in gives null out, so a caller that concatenates the result would insert the
            // text "null".
            return null;
        }
        // Sized to the input as a starting capacity. It grows as escapes make the output longer.
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Each character is handled once, so "a<b" becomes "a&lt;b", and input that is already
            // escaped, such as "&lt;", becomes "&amp;lt;".
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
