/*
 * Defines a callback that receives an int identifying the view switched to.
 */
package com.rentedex.uc.widget;

/**
 * 视图切换回调
 * 
 */
public interface OnViewChangeListener {

	public void OnViewChange(int view);

}
