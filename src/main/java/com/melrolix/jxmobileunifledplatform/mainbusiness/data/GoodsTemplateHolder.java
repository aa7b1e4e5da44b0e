/*
 * Binds a goods template row with four image slots. The template icon goes to the title image, and
 * BaseTemplateHolder.bind sets the header. The advertisement list fills the first slot, and the
 * goods list fills the other three slots along with their matching name and price texts. Each tap
 * checks a stored preference flag, then either asks MainBusinessActivity to unlock the entity or
 * opens the advertisement or goods item through IntentManager.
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
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.GoodsEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;
import com.melrolix.jxmobileunifledplatform.utils.GlideHelper;

import java.util.ArrayList;
import java.util.List;

public class GoodsTemplateHolder extends BaseTemplateHolder {

    private ImageView adImage1;
    private ImageView adImage2;
    private ImageView adImage3;
    private ImageView adImage4;

    private TextView goodsName1;
    private TextView goodsName2;
    private TextView goodsName3;

    private TextView goodsPrice1;
    private TextView goodsPrice2;
    private TextView goodsPrice3;

    /**
     * Holds four image views in slot order: index 0 is the advertisement slot and indexes 1 to 3
     * hold goods.
     */
    private List<ImageView> goodsImages;

    /**
     * Name and price lists each hold three views indexed like the goods list, so goods entry i
     * uses goodsNames[i] and goodsPrices[i] but goodsImages[i + 1].
     */
    private List<TextView> goodsNames;

    private List<TextView> goodsPrices;

    private LinearLayout moreLayout7;
    private TextView titleText3;
    private ImageView titleImage;
    private TextView titleMoreText;

    public GoodsTemplateHolder(View itemView) {
        super(itemView);
        titleImage =  itemView.findViewById(R.id.template_title_imageview);
        titleText3 = itemView.findViewById(R.id.template_title_textview);
        titleMoreText = itemView.findViewById(R.id.template_title_more_textview);
        moreLayout7 = itemView.findViewById(R.id.template_more_layout);
        adImage1 = itemView.findViewById(R.id.template_imageview_01);
        adImage2 = itemView.findViewById(R.id.template_imageview_02);
        adImage3 = itemView.findViewById(R.id.template_imageview_03);
        adImage4 = itemView.findViewById(R.id.template_imageview_04);
        goodsName1 = itemView.findViewById(R.id.template_text_goods_name_01);
        goodsName2 = itemView.findViewById(R.id.template_text_goods_name_02);
        goodsName3 = itemView.findViewById(R.id.template_text_goods_name_03);
        goodsPrice1 = itemView.findViewById(R.id.template_text_goods_price_01);
        goodsPrice2 = itemView.findViewById(R.id.template_text_goods_price_02);
        goodsPrice3 = itemView.findViewById(R.id.template_text_goods_price_03);
        // The lists are filled in view order, so a list position matches the numbered view id.
        goodsImages = new ArrayList<>();
        goodsNames = new ArrayList<>();
        goodsPrices = new ArrayList<>();
        goodsImages.add(adImage1);
        goodsImages.add(adImage2);
        goodsImages.add(adImage3);
        goodsImages.add(adImage4);
        goodsNames.add(goodsName1);
        goodsNames.add(goodsName2);
        goodsNames.add(goodsName3);
        goodsPrices.add(goodsPrice1);
        goodsPrices.add(goodsPrice2);
        goodsPrices.add(goodsPrice3);
    }

    @Override
    void bind(final Activity context, final TemplateEntity entity, boolean isCache) {
        // Here the title icon has its own placeholder and error drawables, separate from the slot
        // placeholder.
        GlideHelper.getRequestManager(context.getApplicationContext()).load(entity.getTemplateIconUrl())
                .placeholder(R.drawable.ic_place_holder)
                .error(R.drawable.ic_error)
                .into(titleImage);
        super.bind(context, entity, isCache);
        // Every advertisement entry targets adImage1, so each pass replaces the previous request
        // and listener. The last entry is the one shown and opened, and an empty list leaves slot
        // 0 as the recycled view had it.
        for (int i = 0; i < entity.getAdvertiseEntityList().size(); i++) {
            final AdvertiseEntity advertiseEntity = entity.getAdvertiseEntityList().get(i);
            GlideHelper.getRequestManager(context.getApplicationContext()).load(advertiseEntity.getAdvertiseImgURL())
                    .placeholder(R.drawable.ic_template_placeholder)
                    .error(R.drawable.ic_template_placeholder)
                    .into(adImage1);

            adImage1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    a_2.a(this, v);
                    // Loading is switched off before the unlock check, the same as in the goods
                    // tap handler below.
                    App.setLoading(false);
                    MainBusinessActivity mb = null;
                    if (context instanceof MainBusinessActivity) {
                        mb = (MainBusinessActivity) context;
                    }
                    // The preference flag is read on each tap. When it is true, the advertisement
                    // goes through requireUnlock on the host activity; otherwise it opens
                    // directly.
                    if (App.getPreferences().getBoolean2(App.getInstance().getNeedToCheckKey())) {
                        mb.requireUnlock(advertiseEntity);
                    } else {
                        IntentManager.openAdvertise(context, advertiseEntity);
                    }
                    NBSEventTraceEngine.onClickEventExit();

                }
            });

        }

        // the first image view shows the advertisement, goods start at the second one
        for (int i = 0; i < entity.getGoodsEntityList().size(); i++) {
            // Indexes shift by one between lists. Goods entry 0 fills image 02 with name 01 and
            // price 01, and entry 2 fills image 04 with name 03 and price 03. The goods list must
            // hold at most three entries, because entry 3 would ask for image index 4 and name
            // index 3, and get would throw IndexOutOfBoundsException. Slots beyond the list length
            // keep the image, texts and listener the recycled view had.
            final GoodsEntity goodsEntity = entity.getGoodsEntityList().get(i);
            GlideHelper.getRequestManager(context.getApplicationContext()).load(goodsEntity.getGoodsImgUrl())
                    .placeholder(R.drawable.ic_template_placeholder)
                    .error(R.drawable.ic_template_placeholder)
                    .into(goodsImages.get(i + 1));
            goodsNames.get(i).setText(goodsEntity.getGoodsName());
            goodsPrices.get(i).setText(goodsEntity.getGoodsPrice());
            String imgurl = goodsEntity.getGoodsImgUrl();
            // Each listener captures its own goodsEntity, so each slot opens the item bound to it,
            // not the last one in the loop.
            goodsImages.get(i + 1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    a_2.a(this, v);
                    App.setLoading(false);
                    MainBusinessActivity mb = null;
                    if (context instanceof MainBusinessActivity) {
                        mb = (MainBusinessActivity) context;
                    }
                    // This is the same gate as the advertisement tap, but it routes the goods
                    // entity to requireUnlock or to openGoods.
                    if (App.getPreferences().getBoolean2(App.getInstance().getNeedToCheckKey())) {
                        mb.requireUnlock(goodsEntity);
                    } else {
                        IntentManager.openGoods(context, goodsEntity);
                    }
                    NBSEventTraceEngine.onClickEventExit();

                }
            });

        }
    }
}
