/*
 * Pages built on the Fragmentation library's SupportFragment keep their host Activity, a top bar
 * slot and the inflated root view in fields that subclasses share. onCreateView stores the
 * inflated layout in rootView before any init hook runs. That is why the hooks, and the
 * findViewById helper that searches rootView, can look up child views from initView onward.
 */
package com.zentafen.yssc.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of every page. The view is inflated from getContentViewId(), then initView, initTopBar,
 * initListener and initData run in that order.
 */
public abstract class BaseFragment extends SupportFragment {

    /**
     * Set in onAttach, so it is already available when onCreateView runs the init hooks.
     */
    protected Activity mActivity;
    protected QMUITopBarLayout mTopBar;
    protected View rootView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to the container here (false); the fragment manager adds the
        // returned view itself.
        rootView = inflater.inflate(getContentViewId(), container, false);
        initView(rootView);
        initTopBar();
        initListener();
        initData();
        return rootView;
    }

    //布局id
    protected abstract int getContentViewId();

    protected abstract void initView(View view);

    protected abstract void initTopBar();

    protected abstract void initListener();

    protected abstract void initData();

    /**
     * Finds a view in this page's layout.
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(@IdRes int id) {
        return (T) rootView.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T find(View parent, @IdRes int id) {
        return (T) parent.findViewById(id);
    }
}
