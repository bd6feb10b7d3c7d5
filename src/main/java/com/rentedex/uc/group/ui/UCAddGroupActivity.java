/*
 * Hosts one of three group fragments, chosen by the integer "type" extra (create, detail or edit),
 * and watches for group broadcasts while it is open. When a broadcast says the group on this
 * screen was destroyed, left, or the user was kicked out, it shows a dialog that cannot be
 * cancelled; its OK sets result 120 with the group jid and finishes. In edit mode this happens
 * only if the fragment reports the user is not an admin. Back first closes the edit fragment's
 * delete view. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.rentedex.uc.group.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.rentedex.cmp.R;
import com.rentedex.uc.BaseActivity;
import com.rentedex.uc.base.BaseFragment;

public class UCAddGroupActivity extends BaseActivity {

    public static final String TYPE_KEY = "type";
    public static final int ADD_GROUP = 1;
    public static final int GROUP_DETAIL = 2;// 群聊详情
    public static final int GROUP_EDIT = 3;// 群聊编辑

    private BaseFragment fragment;
    private BroadcastReceiver mGroupHandlerReceiver;
    private Dialog showDialog;
    private String currentgroupJid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_activity_common);
        Bundle bundle = getIntent().getExtras();
        // The type extra selects the fragment below; the same extra is read again when a broadcast
        // arrives.
        int type = bundle.getInt(TYPE_KEY);
        currentgroupJid = bundle.getString("groupJid");
        FragmentTransaction ftransaction = getSupportFragmentManager().beginTransaction();
        switch (type) {
            case ADD_GROUP:
                fragment = new UCAddGroupFragment();
                break;
            case GROUP_DETAIL:
                fragment = new UCGroupDetailFragment();
                break;
            case GROUP_EDIT:
                fragment = new UCGroupEditFragment();
                break;

            default:
                break;
        }

        // The chosen fragment fills the shared content container of the common activity layout.
        ftransaction.replace(R.id.fl_activity_content, fragment);
        ftransaction.commit();
        mGroupHandlerReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String groupType = intent.getStringExtra("type");
                String groupJid = intent.getStringExtra("groupJid");
                String message = intent.getStringExtra("message");
                // The group notices for the group this screen was opened on are handled.
                if ("destroy_group".equals(groupType) || "kitout_group".equals(groupType) || "exit_group".equals(groupType)
                        || "no_tip_destroy_group".equals(groupType) || "no_tip_kitout_group".equals(groupType)) {
                    // The jid is re-read from the launching intent so only notices for the group
                    // this screen was opened on are acted on.
                    String currentJid = getIntent().getStringExtra("groupJid");
                    // Defaults to ADD_GROUP, so a create screen with no type extra never reacts to
                    // these notices.
                    int type = getIntent().getIntExtra(TYPE_KEY, ADD_GROUP);
                    if (!TextUtils.isEmpty(currentJid) && currentJid.equals(groupJid)) {
                        if (GROUP_DETAIL == type) {
                            // The returned dialog is kept in showDialog.
                            showDialog = showPopDialog(context, message);
                        } else if (GROUP_EDIT == type) {
                            if (fragment != null && fragment instanceof UCGroupEditFragment) {
                                if (!((UCGroupEditFragment) fragment).isAdmin()) {
                                    showDialog = showPopDialog(context, message);
                                }
                            }
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        // Only this action is registered, so the "type" extra is what tells the different group
        // notices apart.
        filter.addAction("com.rentedex.mobile.android.DESTORY_GROUP");
        registerReceiver(mGroupHandlerReceiver, filter);
    }

    @Override
    public void onBackPressed() {
        // Back takes two steps in the edit screen: the first press leaves delete mode, and only
        // the next one leaves the activity.
        if (fragment instanceof UCGroupEditFragment) {
            UCGroupEditFragment editFragment = (UCGroupEditFragment) fragment;
            if (editFragment.isShowDeleteView()) {
                editFragment.hideDeleteView();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers teardown before onCreate reached the registration.
        if (mGroupHandlerReceiver != null) {
            unregisterReceiver(mGroupHandlerReceiver);
        }
    }

    private Dialog showPopDialog(Context context, String msg) {
        // Not cancellable, so the OK button is the only way to close it, which always finishes the
        // activity.
        Dialog alertDialog = new AlertDialog.Builder(context).setTitle("提示").setMessage(msg).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("groupJid", currentgroupJid);
                        // Result code 120 with the group jid tells the caller which group is gone.
                        setResult(120, intent);
                        finish();
                    }
                }).create();
        alertDialog.show();
        return alertDialog;
    }
}
