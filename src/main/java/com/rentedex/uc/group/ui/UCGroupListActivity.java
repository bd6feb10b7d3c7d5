/*
 * Hosts a new UCGroupListFragment in the common activity layout; onCreate replaces the content
 * container with a fresh instance each time it runs.
 */
package com.rentedex.uc.group.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rentedex.cmp.R;
import com.rentedex.uc.BaseActivity;

/**
 * 功能描述：组列表
 */
public class UCGroupListActivity extends BaseActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_activity_common);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ftransaction = fm.beginTransaction();
        UCGroupListFragment ll = new UCGroupListFragment();
        ftransaction.replace(R.id.fl_activity_content, ll);
        ftransaction.commit();
	}

}
