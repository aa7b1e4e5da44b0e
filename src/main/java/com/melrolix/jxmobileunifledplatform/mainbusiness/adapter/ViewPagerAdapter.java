/*
 * Drives an endlessly scrolling pager of cards built from ViewPagerEntity records, each card
 * showing content text and up to two bottom buttons. instantiateItem inflates a fresh card per
 * page and maps the page position onto the list with a modulo. It wires three click targets, the
 * card and two buttons, that pass the matching URL to a UrlClickListener. The listener is set
 * separately through setClickListener and read at click time, so it may be set after pages exist.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.ViewPagerEntity;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {


    private List<ViewPagerEntity> entities;
    private Context context;

    public ViewPagerAdapter(Context context, List<ViewPagerEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    @Override
    public int getCount() {
        // Reports Integer.MAX_VALUE pages so the user can keep swiping; the real entities repeat
        // through position % size.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View sliderView = View.inflate(context, R.layout.viewpager_custom_item, null);
        TextView itemHomeTiltle = (TextView) sliderView.findViewById(R.id.home_title_text);
        TextView itemHomeContent = (TextView) sliderView.findViewById(R.id.home_content_text);
        final TextView itemHomeBottom_1 = (TextView) sliderView.findViewById(R.id.viewpager_item_text1);
        final TextView itemHomeBottom_2 = (TextView) sliderView.findViewById(R.id.viewpager_item_text2);
        View viewLine = (View) sliderView.findViewById(R.id.view_line);
        // With an empty list nothing is bound or added to the container; the inflated card is only
        // returned.
        if (this.entities.size() > 0) {
            // Wraps the page number onto the list: with 3 entities, page 7 gives 7 % 3 = 1, the
            // second entity, and page 9 gives 0, the first.
            ViewPagerEntity entity = this.entities.get(position % this.entities.size());
            itemHomeContent.setText(entity.getContent());

            // Each handler looks the entity up again with the same modulo when clicked, reading
            // the current list rather than a copy, and does nothing if the URL is empty or no
            // listener is set.
            sliderView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    com.growingio.android.sdk.a.a_2.a(this, v);
                    if (ApiConfig.debugEnabled){
                        Log.i("ViewPagerAdapter","onClick>>>>mList.get(position % mList.size()).getTargetUrl()): "+entities.get(position % entities.size()).getTargetUrl());
                    }
                    if (!TextUtils.isEmpty(entities.get(position % entities.size()).getTargetUrl())) {
                        String url = entities.get(position % entities.size()).getTargetUrl();
                        if (clickListener != null) {
                            clickListener.onUrlClick(v, url);
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            itemHomeBottom_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    com.growingio.android.sdk.a.a_2.a(this, v);
                    if (ApiConfig.debugEnabled){
                        Log.i("ViewPagerAdapter","onClick>>>>mList.get(position % mList.size()).getTargetButtonUrl1(): "+entities.get(position % entities.size()).getTargetButtonUrl1());
                    }
                    if (!TextUtils.isEmpty(entities.get(position % entities.size()).getTargetButtonUrl1())) {
                        String url = entities.get(position % entities.size()).getTargetButtonUrl1();
                        if (clickListener != null) {
                            clickListener.onUrlClick(v, url);
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });


            // Works the same way as the first button but uses targetButtonUrl2 and skips the debug
            // log.
            itemHomeBottom_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    com.growingio.android.sdk.a.a_2.a(this, v);
                    if (!TextUtils.isEmpty(entities.get(position % entities.size()).getTargetButtonUrl2())) {
                        String url = entities.get(position % entities.size()).getTargetButtonUrl2();
                        if (clickListener != null) {
                            clickListener.onUrlClick(v, url);
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            itemHomeBottom_1.setText(entity.getTargetName1());
            itemHomeBottom_2.setText(entity.getTargetName2());
            // A count of "1" shows only the first button and hides the divider, and "2" shows both
            // buttons and the divider. Any other value keeps the layout's default visibility,
            // since each card is newly inflated.
            if ("1".equals(entity.getCount())){
                itemHomeBottom_1.setVisibility(View.VISIBLE);
                itemHomeBottom_2.setVisibility(View.GONE);
                viewLine.setVisibility(View.GONE);
            }

            if ("2".equals(entity.getCount())){
                viewLine.setVisibility(View.VISIBLE);
                itemHomeBottom_1.setVisibility(View.VISIBLE);
                itemHomeBottom_2.setVisibility(View.VISIBLE);
            }

            // The card is added to the container here and returned as the page key, matching the
            // identity test in isViewFromObject and the removal in destroyItem.
            container.addView(sliderView);
       }
        return sliderView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    /**
     * Receives the view that was tapped and its non-empty target URL.
     */
    public interface UrlClickListener {
        void onUrlClick(View v, String url);
    }

    private UrlClickListener clickListener;

    public void setClickListener(UrlClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
