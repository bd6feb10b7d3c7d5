/*
 * Fragment base whose helper shows a message as a top toast over the hosting activity.
 */
package com.rentedex.uc.base;

import android.support.v4.app.Fragment;

import com.rentedex.cmp.utiles.toast.ToastUtils;

public class BaseFragment extends Fragment{
	public void sendNotifacationBroad(String message){
		ToastUtils.showTopToast(this.getActivity(), message);
	}
	
}
