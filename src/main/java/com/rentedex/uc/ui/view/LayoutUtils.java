/*
 * Shows or hides the soft keyboard for view v through InputMethodManager.
 */
package com.rentedex.uc.ui.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 唤出键盘公用方法
 *
 */
public class LayoutUtils {
	
	//当visiable 为true 的时候=唤出键盘
	public static void setInputMethodManager(View v,boolean visiable){
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(visiable){
			// Focus comes first because the keyboard attaches to the focused view.
			v.requestFocus();
			imm.showSoftInput(v, 0);
		}else{
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
