/*
 * Pages the child fragments of a host fragment, one page for each category in the given list, and
 * every page is a fresh MusicFragment.
 */
package com.zentafen.yssc.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zentafen.yssc.model.bean.bmob.Category;
import com.zentafen.yssc.ui.fragment.player.bottom.MusicFragment;

import java.util.List;

public class BottomDialogAdapter extends FragmentPagerAdapter {

    private List<Category> categories;
    public BottomDialogAdapter(Fragment fragment,List<Category> categories) {
        super(fragment.getChildFragmentManager());
        this.categories = categories;
    }

    @Override
    public Fragment getItem(int i) {
        // The position i is not passed on, so each call builds a new MusicFragment.
        return MusicFragment.newInstance();
    }
    @Override
    public int getCount() {
        // The page count follows the list size, so an empty list shows no pages.
        return categories.size();
    }

}
