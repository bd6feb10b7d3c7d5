/*
 * Shows one Fragment per page and keeps every Fragment alive in the FragmentManager once it has
 * been added. Between startUpdate and finishUpdate, instantiateItem and destroyItem queue attach,
 * add and detach steps on one shared transaction, which finishUpdate commits at once. Each
 * Fragment is found again by a tag built from the container id and getItemId. setPrimaryItem moves
 * the menu and user-visible flags to the current page.
 */
package com.rentedex.cmp.ui.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 每一页是一个 Fragment 的 PagerAdapter。Fragment 以 "android:switcher:容器id:页id" 为 tag
 * 加入 FragmentManager，离开可见范围时只 detach 不销毁，再次显示时按 tag 找回并 attach。
 */
public abstract class CMPFragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    /**
     * Shared by every call in one update pass and set back to null after the commit, so each pass
     * starts a new transaction.
     */
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    public CMPFragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * 创建 position 位置的 Fragment
     */
    protected abstract Fragment getItem(int position);

    /**
     * 页的唯一id，默认为位置
     */
    public long getItemId(int position) {
        // If pages can be added or reordered, subclasses should return an id tied to the content.
        // With the default, a page that moves from position 1 to 0 is given the Fragment tagged
        // for id 0.
        return position;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // The container id goes into both the add call and the tag, so a ViewPager with no id is
        // refused.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        long itemId = getItemId(position);
        // Example: container id 7 and item id 2 give "android:switcher:7:2".
        String name = makeFragmentName(container.getId(), itemId);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        // An existing Fragment is reattached with its saved state; getItem is only called for a
        // page never added before.
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment, name);
        }
        // Pages that are not current get their menu and visible hint turned off until
        // setPrimaryItem picks them.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        // Detach removes the view but keeps the Fragment in the manager, so instantiateItem can
        // find it by tag later.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Does nothing when the same page is reported again, so the flags are not flipped on every
        // call.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // Runs at once so the Fragment views exist before ViewPager calls isViewFromObject.
            // Allowing state loss means a commit after the state is saved does not throw.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The Fragment view only exists once the commit has run; before that it is null and
        // matches no page.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        // No adapter state is kept, so restoreState has nothing to read.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
