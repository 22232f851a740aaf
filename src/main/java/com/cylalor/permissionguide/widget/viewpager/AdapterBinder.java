/*
 * Wraps a ViewPager so a list of items and a page-binder factory can be installed in one call;
 * each setItems call builds a new ItemPagerAdapter and attaches it.
 */
package com.cylalor.permissionguide.widget.viewpager;

import android.support.v4.view.ViewPager;

import java.util.List;

public class AdapterBinder<T> {
    private ItemPagerAdapter adapter;
    private ViewPager viewPager;

    public AdapterBinder(ViewPager viewPager){
        this.viewPager = viewPager;
    }

    public void setItems(List<T> items, ViewHolderFactory factory) {
        adapter = new ItemPagerAdapter(items, factory);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
}
