/*
 * Gives chat screens a shared title bar. getToolbar finds R.id.uc_toolbar in the current layout
 * and wires its back button, which calls the registered listener if there is one and otherwise
 * finishes the screen. setHanderTitle and setOnReturnButtonListener both go through getToolbar, so
 * they only work after setContentView has put that toolbar in the layout. onPause plays a
 * transition pending in the static AnimCommon once, then clears it.
 */
package com.rentedex.uc;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.rentedex.cmp.R;
import com.rentedex.uc.common.AnimCommon;
import com.rentedex.uc.utils.UCJumpUtils;

/**
 * 聊天模块界面的基类：布局中的标题栏(R.id.uc_toolbar)、标题、返回按钮和提示
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Cached after the first successful lookup. It stays null while the layout has no uc_toolbar,
     * so every later call tries the lookup again.
     */
    private Toolbar toolbar;
    /**
     * Read when the back button is clicked, not when it is wired, so a listener set after the
     * toolbar exists still takes effect.
     */
    private OnReturnButtonListener onReturnButtonListener;

    /**
     * 标题栏返回按钮的点击
     */
    public interface OnReturnButtonListener {
        void onClick(View v);
    }

    /**
     * 布局中的标题栏，第一次取时设好返回按钮（默认关闭界面）
     */
    public Toolbar getToolbar() {
        if (toolbar == null) {
            toolbar = (Toolbar) findViewById(R.id.uc_toolbar);
            if (toolbar != null) {
                toolbar.setNavigationIcon(R.drawable.uc_ic_banner_return);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onReturnButtonListener != null) {
                            onReturnButtonListener.onClick(v);
                        } else {
                            finish();
                        }
                    }
                });
            }
        }
        return toolbar;
    }

    public void setHanderTitle(String title) {
        Toolbar bar = getToolbar();
        if (bar != null) {
            bar.setTitle(title);
        }
    }

    public void setOnReturnButtonListener(OnReturnButtonListener listener) {
        this.onReturnButtonListener = listener;
        // Forces the lookup so the back button is wired even if no title is ever set.
        getToolbar();
    }

    /**
     * 提示一句话
     */
    public void sendNotifacationBroad(String message) {
        UCJumpUtils.getInstance().sendCommonMessage(this, message);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 打开界面的一方用 AnimCommon.set 指定的切换动画，在本界面让出时用一次
        if (AnimCommon.in != 0 || AnimCommon.out != 0) {
            overridePendingTransition(AnimCommon.in, AnimCommon.out);
            AnimCommon.clear();
        }
    }
}
