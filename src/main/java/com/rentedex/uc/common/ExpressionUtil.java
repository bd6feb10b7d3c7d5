/*
 * Turns bracketed face markers in chat text into inline images, either by scanning a whole string
 * against a fixed pattern or by building one face from its list position. Both paths look up the
 * marker text and its drawable in parallel arrays from Expressions, size the drawable to 20 dp
 * square, and attach it as a bottom-aligned ImageSpan over the marker characters, so the
 * underlying text stays unchanged.
 */
package com.rentedex.uc.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.rentedex.uc.bean.Expressions;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {

    /**
     * 把文本中的表情标记替换为对应的表情图片
     */
    public static SpannableString getSpannable(Context context, String input) {
        SpannableString spannableString = new SpannableString(input);
        List<String> expressions = Arrays.asList(Expressions.faceCompat);
        // The alternation lists the markers that can be replaced; a marker missing from it stays
        // plain text even if Expressions holds an image for it.
        Pattern pattern = Pattern.compile("\\[wx\\]|\\[cy\\]|\\[dx\\]|\\[tl\\]|\\[huaix\\]" +
            "|\\[hx\\]|\\[xa\\]|\\[wq\\]|\\[dk\\]|\\[sx\\]|\\[sq\\]|\\[han\\]|\\[zk\\]" +
            "|\\[jy\\]|\\[yw\\]|\\[gz\\]|\\[bb\\]|\\[jb\\]|\\[yl\\]" +
            "|\\[ws\\]|\\[hao\\]|\\[fd\\]|\\[dg\\]|\\[jz\\]|\\[zan\\]" +
            "|\\[5_1\\]|\\[5_2\\]|\\[5_3\\]|\\[5_4\\]" +
            "|\\[5_5\\]|\\[5_6\\]|\\[5_7\\]|\\[5_8\\]" +
            "|\\[5_9\\]|\\[5_10\\]|\\[5_11\\]|\\[5_12\\]" +
            "|\\[5_13\\]|\\[5_14\\]|\\[5_15\\]|\\[5_16\\]" +
            "|\\[5_17\\]|\\[5_18\\]|\\[5_19\\]|\\[5_20\\]" +
            "|\\[5_21\\]|\\[5_22\\]|\\[5_23\\]|\\[5_24\\]" +
            "|\\[5_25\\]|\\[5_26\\]|\\[5_27\\]|\\[5_28\\]" +
            "|\\[5_29\\]|\\[5_30\\]|\\[5_31\\]|\\[5_32\\]");

        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) { // 查找符合pattern的字符
            String key = matcher.group();
            // The marker's list position is used directly as the index into imageArrayCompat, so
            // each marker in the pattern must also appear in faceCompat, at the same position as
            // its image.
            int k = expressions.indexOf(key);
            //将查找到的表情转化成对应的表情id
            int resId = Expressions.imageArrayCompat[k];
            Drawable drawable = context.getResources().getDrawable(resId);
            int ph = 20;
            int pw = 20;
            int dph = CommonUtil.dip2px(context, ph);
            int dpw = CommonUtil.dip2px(context, pw);
            drawable.setBounds(0, 0, dph, dpw);//设置表情图片的显示大小
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            // The span covers exactly the matched characters; with EXCLUSIVE_EXCLUSIVE, text
            // inserted later at either edge is not drawn as part of the image.
            spannableString.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static SpannableString getFace(Context context, int position) {
        // position must be valid for both getFace() and getFaceIds(), which are read as parallel
        // arrays.
        String faceName = Expressions.getFace()[position];
        SpannableString spannableString = new SpannableString(faceName);
        int faceId = Expressions.getFaceIds()[position];
        Drawable drawable = context.getResources().getDrawable(faceId);
        int ph = 20;
        int pw = 20;
        int dph = CommonUtil.dip2px(context, ph);
        int dpw = CommonUtil.dip2px(context, pw);
        drawable.setBounds(0, 0, dph, dpw);
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        spannableString.setSpan(imageSpan, 0, faceName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
