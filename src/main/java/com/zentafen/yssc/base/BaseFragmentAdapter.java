/*
 * Backs a ViewPager with a list of pages held in a protected field that subclasses such as
 * SimpleVPAdapter can replace. Both the page count and the page lookup read that list, so position
 * n is always the n-th list item.
 */
package com.zentafen.yssc.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * A ViewPager adapter over a list of pages.
 */
public class BaseFragmentAdapter extends FragmentStatePagerAdapter {

    protected List<BaseFragment> fragments;

    public BaseFragmentAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
