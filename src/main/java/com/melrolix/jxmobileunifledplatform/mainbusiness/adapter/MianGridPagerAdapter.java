/*
 * Pages a fixed list of prebuilt MeasureGridView instances; each page's view is itself the key, so
 * isViewFromObject compares identity.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.melrolix.jxmobileunifledplatform.view.MeasureGridView;

import java.util.List;

public class MianGridPagerAdapter extends PagerAdapter {

    private List<MeasureGridView> views;

    public MianGridPagerAdapter(List<MeasureGridView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * The same view is added again when its page returns, and a view that still has a parent
     * cannot be added, so removing it here is required.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }

}
