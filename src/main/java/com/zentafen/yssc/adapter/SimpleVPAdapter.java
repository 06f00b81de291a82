package com.zentafen.yssc.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.zentafen.yssc.base.BaseFragment;
import com.zentafen.yssc.base.BaseFragmentAdapter;

import java.util.List;

/**
 * A ViewPager adapter whose pages can be replaced; pages that are no longer in the list are
 * dropped from the pager.
 */
public class SimpleVPAdapter extends BaseFragmentAdapter {

    public SimpleVPAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm, fragments);
    }

    public void setNewItems(List<BaseFragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int position = fragments.indexOf(object);
        return position >= 0 ? position : POSITION_NONE;
    }
}
