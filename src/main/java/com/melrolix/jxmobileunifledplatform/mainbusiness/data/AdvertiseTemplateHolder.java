/*
 * Binds one advertisement template row. The template icon is loaded into the title image, and the
 * title and "more" handling come from BaseTemplateHolder.bind. The advertisement list then fills
 * the single ad image view. A tap on that image checks a stored preference flag at tap time: when
 * it is set, the tap asks MainBusinessActivity to unlock first; otherwise it opens the
 * advertisement through IntentManager.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.data;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.a.a_2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.AdvertiseEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;
import com.melrolix.jxmobileunifledplatform.utils.GlideHelper;

public class AdvertiseTemplateHolder extends BaseTemplateHolder {

    private ImageView adImage;
    private LinearLayout moreLayout6;
    private TextView titleText2;
    private TextView titleMoreText;
    private ImageView titleImage;


    /**
     * Looks up the header views and the single ad image once, when the holder is created, so bind
     * only replaces their content on each reuse.
     */
    public AdvertiseTemplateHolder(View itemView) {
        super(itemView);
        titleImage =  itemView.findViewById(R.id.template_title_imageview);
        titleText2 = itemView.findViewById(R.id.template_title_textview);
        titleMoreText = itemView.findViewById(R.id.template_title_more_textview);
        moreLayout6 = itemView.findViewById(R.id.template_more_layout);
        adImage = itemView.findViewById(R.id.template_imageview_01);

    }

    @Override
    void bind(final Activity context, final TemplateEntity entity, boolean isCache) {
        GlideHelper.getRequestManager(context.getApplicationContext()).load(entity.getTemplateIconUrl()).into(titleImage);
        // The superclass sets the title text and, when isCache is true, shows the more layout; it
        // runs after the icon request has been issued.
        super.bind(context, entity, isCache);
        // Every entry targets the same adImage, so each pass replaces the previous image request
        // and click listener. With entries A and B, the view ends up loading B and opening B on
        // tap. An empty list leaves the image and listener as the recycled view had them.
        for (int i = 0; i < entity.getAdvertiseEntityList().size(); i++) {
            final AdvertiseEntity advertiseEntity = entity.getAdvertiseEntityList().get(i);
            GlideHelper.getRequestManager(context.getApplicationContext()).load(advertiseEntity.getAdvertiseImgURL())
                    .placeholder(R.drawable.ic_template_placeholder)
                    .error(R.drawable.ic_template_placeholder)
                    .into(adImage);
            String imgurl = advertiseEntity.getAdvertiseTargetURL();

            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trace engine enter and exit calls bracket the whole handler body.
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    a_2.a(this, v);
                    // Loading is switched off before either route below is taken.
                    App.setLoading(false);
                    MainBusinessActivity mb = null;
                    if (context instanceof MainBusinessActivity) {
                        mb = (MainBusinessActivity) context;
                    }
                    // The flag is read when the tap happens, not at bind time, so a change to the
                    // preference also affects rows already on screen. When it is true, the tap
                    // goes through requireUnlock on the host activity; otherwise the advertisement
                    // opens directly.
                    if (App.getPreferences().getBoolean2(App.getInstance().getNeedToCheckKey())) {
                        mb.requireUnlock(advertiseEntity);
                    } else {
                        IntentManager.openAdvertise(context, advertiseEntity);
                    }
                    NBSEventTraceEngine.onClickEventExit();

                }
            });
        }
    }
}
