/*
 * Entry screen: hosts HistoryContactListFragment in the common content frame under the shared
 * toolbar.
 */
package com.rentedex.uc;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.rentedex.cmp.R;
import com.rentedex.uc.ui.HistoryContactListFragment;

/**
 * 聊天入口：显示最近会话列表
 */
public class KUCActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_activity_common);
        // No listener is set here, so the back button just finishes this screen.
        getToolbar();
        FragmentTransaction ftransaction = getSupportFragmentManager().beginTransaction();
        ftransaction.replace(R.id.fl_activity_content, new HistoryContactListFragment());
        ftransaction.commit();
    }
}
