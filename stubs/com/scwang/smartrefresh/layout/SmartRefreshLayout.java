// Stand-in for SmartRefreshLayout's com.scwang.smartrefresh.layout.SmartRefreshLayout: a
// pull-to-refresh layout holding one scrolling child, built on the support library's
// SwipeRefreshLayout and exposing the RefreshLayout members the app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.c.c_2;

/**
 * Unlike the library's layout, which extends ViewGroup directly, this one takes its pull gesture
 * and spinner from SwipeRefreshLayout.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements h {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public h b(final c_2 listener) {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.a_(SmartRefreshLayout.this);
            }
        });
        return this;
    }

    @Override
    public h c(boolean enabled) {
        return this;
    }

    @Override
    public h g(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        }, delayed);
        return this;
    }

    @Override
    public h v() {
        setRefreshing(false);
        return this;
    }
}
