/*
 * Callback giving the chosen image path and whether selection was cancelled.
 */
package com.rentedex.uc.ui;

public interface OnImageSelectedListener {
	public void onImageSeleted(String path, boolean cancel);
}
