/*
 * Turns text into joined, toneless, lowercase pinyin through pinyin4j, using one output format
 * built once and shared by a lazily created singleton. getPinyin walks the text char by char,
 * appending the first reading for each Chinese char and the char itself for anything else.
 */
package com.rentedex.cmp.plugins.offlinecontacts.entity;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音：小写、不带声调、连写（"张三" -> "zhangsan"），多音字取第一个读音，
 * 非汉字原样保留。与人员表中的全拼 nameSpell 比较用。
 */
public class ChineseToPinyinHelper {
    /**
     * Created on the first getInstance call; the synchronized method keeps two threads from each
     * building one.
     */
    private static ChineseToPinyinHelper instance;
    private final HanyuPinyinOutputFormat format;

    private ChineseToPinyinHelper() {
        format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // With WITH_V the u-umlaut sound is written as v, so the spelling stays plain ASCII.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static synchronized ChineseToPinyinHelper getInstance() {
        if (instance == null) {
            instance = new ChineseToPinyinHelper();
        }
        return instance;
    }

    public String getPinyin(String text) {
        // Null gives the empty string and not an exception.
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Works on UTF-16 chars, so a character outside the basic plane arrives as two surrogate
        // halves, and each one is appended unchanged.
        for (char c : text.toCharArray()) {
            String[] py = null;
            try {
                // Returns null for a char that is not Chinese; a format error is caught below and
                // handled the same way. Example: "王a1" gives "wanga1".
                py = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                py = null;
            }
            if (py != null && py.length > 0) {
                sb.append(py[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
