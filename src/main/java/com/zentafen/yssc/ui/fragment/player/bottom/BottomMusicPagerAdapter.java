/*
 * Backs a ViewPager with one BottomItemFragment per category, built eagerly in the constructor
 * from each category's value and returned by index in getItem.
 */
package com.zentafen.yssc.ui.fragment.player.bottom;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zentafen.yssc.model.bean.bmob.Category;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

public class BottomMusicPagerAdapter extends FragmentPagerAdapter {
    /**
     * Fragments are kept in the same order as categories, so page i shows category i.
     */
    private List<SupportFragment> supportFragments = new ArrayList<>();
    private List<Category> categories;

    public BottomMusicPagerAdapter(@NonNull FragmentManager fm,List<Category> categories) {
        super(fm);
        this.categories = categories;
        for (Category category : categories) {
            supportFragments.add(BottomItemFragment.newInstance(category.getValue()));
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return supportFragments.get(position);
    }

    @Override
    public int getCount() {
        // A null category list reports zero pages.
        return categories == null ? 0 : categories.size();
    }

}
