/*
 * Provides the shared binding for template rows. It fills the title text and, for cached data,
 * reveals the "more" area and wires it to a listener that the owner sets with
 * setOnMoreClickListener. Subclasses load their own images and call this bind for the header part.
 * The static helper resets trailing image slots to the placeholder and removes their tap handlers.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.data;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity;
import com.melrolix.jxmobileunifledplatform.utils.GlideHelper;

import java.util.List;

public class BaseTemplateHolder extends TemplateViewHolder {
    private TextView titleText;
    public LinearLayout moreLayout;
    private OnMoreClickListener moreClickListener;
    public BaseTemplateHolder(View itemView) {
        super(itemView);
    }

    @Override
    void bind(Activity activity, final TemplateEntity entity, boolean isCache) {
        // The views are looked up on every bind rather than in the constructor, and a null title
        // is shown as an empty string.
        moreLayout = itemView.findViewById(R.id.template_more_layout);
        titleText = itemView.findViewById(R.id.template_title_textview);
        titleText.setText(entity.getTemplateTitle() == null ? "" : entity.getTemplateTitle());
        // When isCache is false nothing here touches moreLayout, so its visibility and listener
        // stay as the layout or an earlier bind left them.
        if (isCache) {
            moreLayout.setVisibility(View.VISIBLE);
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    a_2.a(this, v);
                    // The listener field is read at click time, so setOnMoreClickListener may be
                    // called before or after bind. With none set, the tap does nothing beyond the
                    // tracing calls.
                    if (moreClickListener != null) {
                        moreClickListener.onMoreClick(v, entity);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    public interface OnMoreClickListener {
        void onMoreClick(View more, TemplateEntity entity);
    }

    public void setOnMoreClickListener(OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    /**
     * Slots from {@code from} on have no advertisement: they show the placeholder and take no taps.
     */
    static void clearSlotsFrom(Activity hostActivity, List<ImageView> imageViews, int from) {
        // A from at or past the list size leaves everything unchanged. For example, with four
        // views and from = 2, slots 2 and 3 are reset. The placeholder and error drawables are the
        // same, so a null model ends on that drawable either way.
        for (int i = from; i < imageViews.size(); i++) {
            GlideHelper.getRequestManager(hostActivity.getApplicationContext()).load((String) null).placeholder(R.drawable.ic_template_placeholder).error(R.drawable.ic_template_placeholder).into(imageViews.get(i));
            imageViews.get(i).setOnClickListener(null);
        }
    }
}
