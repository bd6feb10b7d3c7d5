/*
 * Implements a floating action menu: a plus button that slides two items, photo and table, up from
 * beneath it and folds them back. menuReset drives each toggle by animating the plus icon and
 * calling unfoldAllMenu or foldAllMenu, and menuUnfold records the state between calls. The same
 * instance listens to every animation, but onAnimationEnd reacts only to the two plus-icon
 * animations, swapping the icon and enabling the item icons to match the state. Taps on the item
 * targets fold the menu and then notify the registered MenuOnclickListener.
 */
package com.rentedex.uc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentedex.cmp.R;

/**
 * 悬浮行为菜单
 */

public class HoverMenuUc extends LinearLayout implements
        Animation.AnimationListener {

    private Context con;
    private MenuOnclickListener menuOnclickListener;
    private HoverClickEvent clickEvent;
    /**
     * Current fold state; it chooses the branch in the plus button's click handler and gates both
     * fold and unfold animations.
     */
    private boolean menuUnfold = false;
    private boolean isFirst = true;
    /**
     * Toggled in menuAni to choose the plus icon at the end of each plus-icon animation.
     */
    private boolean isTip = true;

    private boolean isHoverEnable = true;
    private long templateID = -1;

    private View view;

    private Animation operatingAnim;
    private Animation operatingAnimBack;
    private LinearLayout GR_photo;
    private LinearLayout GR_table;

    private LinearLayout allRes;
    private ImageView ivPhotoRES;
    private ImageView ivTableRES;

    private ImageView ivMenu;
    private ImageView ivPhoto;
    private ImageView ivTable;

    @SuppressLint("NewApi")
    public HoverMenuUc(Context context, AttributeSet attrs) {
        super(context, attrs);
        con = context;
        LayoutInflater li = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a root, so the layout's own params are dropped and the content is added
        // at wrap-content size.
        view = li.inflate(R.layout.uc_hovermenu_uc, null);
        this.addView(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        clickEvent = new HoverClickEvent();

        ivMenu = (ImageView) view.findViewById(R.id.ivMenu);
        ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
        ivTable = (ImageView) view.findViewById(R.id.ivTable);

        allRes = (LinearLayout) view.findViewById(R.id.all_iv_res);
        ivPhotoRES = (ImageView) view.findViewById(R.id.ivPhoto_res);
        ivTableRES = (ImageView) view.findViewById(R.id.ivTable_res);

        GR_photo = (LinearLayout) view.findViewById(R.id.GR_photo);
        GR_table = (LinearLayout) view.findViewById(R.id.GR_table);

        // 加载动画
        operatingAnim = AnimationUtils.loadAnimation(con, R.anim.uc_tip);
        operatingAnimBack = AnimationUtils.loadAnimation(con,
                R.anim.uc_tip_back);
        DecelerateInterpolator dip = new DecelerateInterpolator();
        operatingAnimBack.setInterpolator(dip);
        operatingAnim.setInterpolator(dip);

        // isFirst is always true here, so the items start transparent and ivPhoto and ivTable
        // start disabled until the first unfold.
        if (isFirst) {// 将菜单项设为透明
            GR_photo.setAlpha(0);
            GR_table.setAlpha(0);
            isEnableViews(false);
        }
        ivMenu.setOnClickListener(clickEvent);
        ivPhotoRES.setOnClickListener(clickEvent);
        ivTableRES.setOnClickListener(clickEvent);
    }

    /**
     * 加号点击事件 false:展开 true:隐藏
     */
    @SuppressLint("NewApi")
    public void menuReset(Boolean menuunfold) {
        // The argument is the current state, so false unfolds and true folds. The Overshoot
        // interpolator created here replaces the Decelerate one set in the constructor on every
        // call.
        OvershootInterpolator oi = new OvershootInterpolator(1);
        if (!menuunfold) {// 展开
            if (operatingAnim != null) {
                try {
                    operatingAnim.setInterpolator(oi);
                    operatingAnim.setDuration(300);
                    operatingAnim.setRepeatCount(0);
                    operatingAnim.setFillAfter(true);
                    operatingAnim.setAnimationListener(this);
                    ivMenu.setImageResource(R.drawable.uc_ic_hover_new);
                    ivMenu.startAnimation(operatingAnim);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            unfoldAllMenu();
            // 第一次点击展开菜单，使菜单不透明
            if (isFirst) {
                // Runs only on the first unfold, lifting the initial transparency set in the
                // constructor.
                GR_photo.setAlpha(1000);
                GR_table.setAlpha(1000);
                isFirst = false;
            }
            menuUnfold = true;

        } else {// 隐藏
            // The fold animation of the plus icon plays only if the menu was unfolded; foldAllMenu
            // runs before menuUnfold is cleared, so its own check still sees the old state.
            if (operatingAnimBack != null && menuUnfold) {
                try {
                    operatingAnimBack.setInterpolator(oi);
                    operatingAnimBack.setDuration(300);
                    operatingAnimBack.setRepeatCount(0);
                    operatingAnimBack.setFillAfter(true);
                    operatingAnimBack.setAnimationListener(this);
                    ivMenu.setImageResource(R.drawable.uc_ic_hover_cancel);
                    ivMenu.startAnimation(operatingAnimBack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            foldAllMenu();
            menuUnfold = false;
        }

    }

    /*
     * @param v 图标
     *
     * @param loc 从下向上的第几个，用于向上偏移
     */
    private void unfoldMenu(View v, int loc) {
        // Offset grows with position: with a 60 px tall item, loc 2 slides up 120 px with
        // overshoot tension 1.2, and loc 1 slides up 60 px with tension 1.1. A height of 0 before
        // layout gives no slide.
        int l = -loc * v.getHeight();
        AnimationSet aSet = new AnimationSet(true);
        OvershootInterpolator oi = new OvershootInterpolator(1 + loc * 0.1f);
        Animation am = new TranslateAnimation(0, 0, 0, l);
        AlphaAnimation ala = new AlphaAnimation(0, 1);
        aSet.addAnimation(am);
        aSet.addAnimation(ala);
        aSet.setDuration(240);
        aSet.setRepeatCount(0);
        aSet.setFillAfter(true);
        aSet.setAnimationListener(this);
        aSet.setInterpolator(oi);
        v.setAnimation(aSet);

    }

    // 展开菜单
    @SuppressLint("NewApi")
    private void unfoldAllMenu() {
        // Skipped when already unfolded, but the listener below is still notified on every call.
        if (!menuUnfold) {// 仅在收起状态下执行展开动画
            isResEnable(true);
            unfoldMenu(GR_photo, 2);
            unfoldMenu(GR_table, 1);
        }
        if (menuOnclickListener != null) {
            menuOnclickListener.onUnfoldAllMenu();
        }
    }

    /**
     * Reverse of unfoldMenu: starting from the raised offset l, the item moves 60% of the way back
     * and fades out within 80 ms, so loc 2 at 60 px goes from -120 to -48.
     */
    private void foldMenu(View v, int loc) {
        int l = -loc * v.getHeight();
        AnimationSet aSet = new AnimationSet(true);
        Animation am = new TranslateAnimation(0, 0, l, l * 0.4f);
        AlphaAnimation ala = new AlphaAnimation(1, 0);
        aSet.addAnimation(am);
        aSet.addAnimation(ala);
        aSet.setDuration(80);
        aSet.setRepeatCount(0);
        aSet.setFillAfter(true);
        aSet.setAnimationListener(this);
        v.setAnimation(aSet);
    }

    private void isEnableViews(boolean isEnable) {
        ivPhoto.setEnabled(isEnable);
        ivTable.setEnabled(isEnable);

    }

    /**
     * ivMenu图标的切换
     */
    private void menuAni(Animation animation) {
        // Traced from isTip true: the end of an unfold animation takes the else branch and leaves
        // the new icon with isTip true. The end of a fold animation then shows the cancel icon and
        // sets isTip false.
        if (isTip && animation != operatingAnim) {
            ivMenu.setImageResource(R.drawable.uc_ic_hover_cancel);
            isTip = false;
        } else {
            ivMenu.setImageResource(R.drawable.uc_ic_hover_new);
            isTip = true;
        }
    }

    /**
     * 收起菜单
     */
    @SuppressLint("NewApi")
    public void foldAllMenu() {
        // Animates only from the unfolded state and hides the tap targets; it does not change
        // menuUnfold, so callers outside menuReset keep that flag in step themselves.
        if (menuUnfold) {
            isResEnable(false);
            foldMenu(GR_photo, 2);
            foldMenu(GR_table, 1);
        }
    }

    /**
     * 设置菜单是否可用及模板ID
     */
    public void setHoverEnable(boolean enable, long templateID) {
        this.isHoverEnable = enable;
        this.templateID = templateID;
    }

    /**
     * Changes only the flag, with no animation, so it decides what the next menuReset and fold or
     * unfold calls do.
     */
    public void setMenuUnfold(boolean menuUnfold) {
        this.menuUnfold = menuUnfold;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The item animation sets also report here, but only the two plus-icon animations update
        // the icon and the enabled state of the item icons.
        if (animation == operatingAnim || animation == operatingAnimBack) {
            menuAni(animation);
            isEnableViews(menuUnfold);
        }

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * 菜单按钮点击监听事件
     */
    private class HoverClickEvent implements OnClickListener {
        @Override
        public void onClick(View view) {

            // isHoverEnable gates only the plus button; the item targets still respond while it is
            // false.
            if (view == ivMenu) {// 加号 展开/收起菜单
                if (isHoverEnable) {
                    menuReset(menuUnfold);
                }
            } else if (view == ivPhotoRES) {// 图片
                // Folds first and then notifies, so the listener sees the menu already closing.
                menuReset(true);
                if (menuOnclickListener != null)
                    menuOnclickListener.second();

            }
            else if (view == ivTableRES) {// 表格
                menuReset(true);
                if (menuOnclickListener != null)
                    menuOnclickListener.frist();
            }

        }

    }

    /**
     * Shows or hides the container that holds both item tap targets, so folded items cannot be
     * tapped.
     */
    private void isResEnable(boolean isEnable) {
        if (isEnable) {
            allRes.setVisibility(View.VISIBLE);
        } else {
            allRes.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏所有功能按钮
     */
    public void setVisibilityGone() {
        // Hides the inflated content, not this LinearLayout, so the widget keeps its place in the
        // parent.
        view.setVisibility(View.GONE);
    }

    /**
     * 显示所有功能按钮
     */
    public void setVisibilityVisible() {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * 自定义悬浮菜单Listener
     */
    public interface MenuOnclickListener {
        /** 表格回调函数 */
        abstract void frist();

        /** 图片回调函数 */
        abstract void second();

        /** 展开菜单时回调函数 */
        abstract void onUnfoldAllMenu();
    }

    /**
     * Replaces any earlier listener; null turns off every callback, as each call site checks for
     * null.
     */
    public void setOnMenuOnclickListener(MenuOnclickListener l) {
        this.menuOnclickListener = l;
    }
}
