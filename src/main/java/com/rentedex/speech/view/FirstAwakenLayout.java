/*
 * Builds in code the view shown right after wake-up: a centred greeting above a left-aligned block
 * of HTML text from ConstantWord.I_CAN_DO, both in the speech text colour.
 */
package com.rentedex.speech.view;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.speech.capacityengine.controller.ConstantWord;

/**
 * 刚唤醒时的内容：问候语和能做的事情
 */
public class FirstAwakenLayout extends LinearLayout {

    public FirstAwakenLayout(Context context, String greeting) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView title = new TextView(context);
        // A null or empty greeting falls back to the built-in introduction.
        title.setText(greeting == null || greeting.equals("") ? "您好，我是小致，您可以这样对我说：" : greeting);
        title.setTextColor(getResources().getColor(R.color.speech_text));
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        addView(title);
        TextView things = new TextView(context);
        // I_CAN_DO is rendered as HTML, so its tags format the text instead of showing literally.
        things.setText(Html.fromHtml(ConstantWord.I_CAN_DO));
        things.setTextColor(getResources().getColor(R.color.speech_text));
        things.setTextSize(15);
        things.setGravity(Gravity.LEFT);
        addView(things);
    }
}
