/*
 * Card detail screen: hosts UCCardDetailFragment in the common content frame under the shared
 * toolbar.
 */
package com.rentedex.uc.card.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.rentedex.cmp.R;
import com.rentedex.uc.BaseActivity;

/**
 * 名片详情界面（名片信息在 Intent 的 "cardInfo"）
 */
public class UCCardActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_activity_common);
        // No listener is set here, so the back button just finishes this screen.
        getToolbar();
        FragmentTransaction ftransaction = getSupportFragmentManager().beginTransaction();
        ftransaction.replace(R.id.fl_activity_content, new UCCardDetailFragment());
        ftransaction.commit();
    }
}
