/*
 * Pager adapter that builds each page on demand. instantiateItem asks the factory for a new
 * binder, lets it create the view, binds the item at that position and adds the view to the pager.
 * destroyItem removes the view again.
 */
package com.cylalor.permissionguide.widget.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ItemPagerAdapter<T> extends PagerAdapter {
    private List<T> items;
    private ViewHolderFactory factory;

    public ItemPagerAdapter(List<T> items, ViewHolderFactory factory) {
        this.items = items;
        this.factory = factory;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem, so identity
        // comparison matches a view to its page.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A null convertView means getPageView always takes its create branch, so every page gets
        // a new binder and view.
        View pageView = getPageView(position, null, container);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private View getPageView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        PageItemBinder holder = null;
        if (view != null) {
            holder = (PageItemBinder) view.getTag(view.getId());
        } else {
            holder = factory.createHolder();
            view = holder.createView(parent.getContext());
            view.setTag(view.getId());
        }
        if (holder != null && items != null && items.size() > 0) {
            holder.bindItem(parent.getContext(), position, items.get(position));
        }
        return view;
    }
}
