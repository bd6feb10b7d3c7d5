/*
 * Cordova fragment that puts the web view into a LinearLayout and opens its URL either straight
 * away or on demand. setUrl and setFirst configure it before display. onViewCreated always opens
 * about:blank and then opens the real URL only for the first page; other pages wait for load().
 * The inflated view is cached across onCreateView calls, and the URL and first-page flag survive
 * recreation through the saved instance state. refreshPageData fires a didAppear event inside the
 * open page.
 */
package com.rentedex.cmp.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.rentedex.cmp.R;

import org.apache.cordova.BaseFragment;
import org.jalnedex.engine.XWalkCordovaView;

public class FragmentWeb extends BaseFragment {
    private LinearLayout linearLayout;
    private String loadUrl;
    private boolean isLoad = false;
    private boolean isFirstPage = false;
    private View view = null;

    /**
     * Returns this so setup calls can be chained, e.g. new FragmentWeb().setUrl(u).setFirst(true).
     */
    public FragmentWeb setUrl(String url) {
        loadUrl = url;
        return this;
    }

    public FragmentWeb setFirst(boolean isFirst) {
        isFirstPage = isFirst;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is reused, so it has to leave its old parent first; Android lets a view
        // have only one parent, and returning a view that is still attached would fail when the
        // new container adds it.
        if (view != null) {
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup vg = (ViewGroup) vp;
                vg.removeView(view);
            }
        } else {
            /**Sets the content of this fragment to the FragmentWebview*/
            view = inflater.inflate(R.layout.fragmentweb, container, false);
            linearLayout = (LinearLayout) view.findViewById(R.id.fragmentWebview);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            // Set for a new view, so load() will load the url into it once.
            isLoad = false;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("url")) {
                loadUrl = savedInstanceState.getString("url");
            }
            if (savedInstanceState.containsKey("isFirstPage")) {
                isFirstPage = savedInstanceState.getBoolean("isFirstPage");
            }
        }
        // isLoad is cleared after the blank page so a page that is not first still gets its real
        // URL on the first load() call; a first page marks it loaded here.
        loadUrl("about:blank");
        isLoad = false;
        if (isFirstPage) {
            loadUrl(loadUrl);
            isLoad = true;
        }
    }

    @Override
    protected void createViews() {
        // Uses linearLayout from onCreateView, so it needs that view created first. removeAllViews
        // keeps a repeated call from adding the web view twice.
        appView.getView().setBackgroundColor(Color.parseColor("#ffffff"));
        linearLayout.removeAllViews();
        linearLayout.addView(appView.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setSurfaceViewVisible() {
        // Casts the web view to XWalkCordovaView; any other view type would throw
        // ClassCastException.
        if (appView != null && appView.getView() != null) {
            ((XWalkCordovaView) appView.getView()).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        return super.onMessage(id, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void load() {
        // Loads at most once per view. With a null URL nothing happens and isLoad stays false, so
        // a later call after setUrl can still load.
        if (!isLoad && loadUrl != null) {
            loadUrl(loadUrl);
            isLoad = true;
        }
    }

    public void refreshPageData() {
        if (appView != null && appView.getView() != null) {
            // The javascript: URL runs the script in the current page to fire the didAppear event;
            // it is skipped while no web view exists.
            String script = "javascript:cmp.event.trigger('com.rentedex.m3.phone.webBaseVC.didAppear',document,{})";
            appView.loadUrl(script);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the two keys that onViewCreated reads back when the fragment is recreated.
        outState.putString("url", loadUrl);
        outState.putBoolean("isFirstPage", isFirstPage);
    }
}
