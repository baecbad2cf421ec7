/*
 * Feeds a fixed list of fragments, supplied by the caller, to a pager. The page index is the list
 * index, so the page order is the list order and the page count is the list size.
 */
package com.lanrarel.xtieba.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the emoticon panel, one EmojiFragment each.
 */
public class EmojiPanelAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;

    public EmojiPanelAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
