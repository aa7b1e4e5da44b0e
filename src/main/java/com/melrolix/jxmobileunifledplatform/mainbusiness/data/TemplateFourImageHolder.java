/*
 * Holds the views of a template row with a title icon and four image slots that take a variable
 * number of advertisements. bind loads the title icon and runs the base bind, then binds each
 * advertisement into the image at the same index. It finishes by passing the advertisement count
 * to the base clearSlotsFrom for the slots after the last one. Clicks follow the same
 * unlock-or-open choice as the other advertisement templates, keyed on a stored preference.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.data;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.AdvertiseEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity;
import com.melrolix.jxmobileunifledplatform.mainbusiness.ui.MainBusinessActivity;
import com.melrolix.jxmobileunifledplatform.utils.GlideHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * title 4* image
 */
public class TemplateFourImageHolder extends BaseTemplateHolder {
	private ImageView titleImageView;
	private TextView titleTextView;
	private TextView moreTextView;
	private LinearLayout moreLayout3;
	private ImageView imageView01;
	private ImageView imageView02;
	private ImageView imageView03;
	private ImageView imageView04;
	/**
	 * Slot order 01 to 04 is the index used both by bind and by clearSlotsFrom.
	 */
	private List<ImageView> imageViews;

	public TemplateFourImageHolder(View itemView) {
		super(itemView);
		titleImageView = itemView.findViewById(R.id.template_title_imageview);
		titleTextView = itemView.findViewById(R.id.template_title_textview);
		moreTextView = itemView.findViewById(R.id.template_title_more_textview);
		moreLayout3 = itemView.findViewById(R.id.template_more_layout);
		imageView01 = itemView.findViewById(R.id.template_imageview_01);
		imageView02 = itemView.findViewById(R.id.template_imageview_02);
		imageView03 = itemView.findViewById(R.id.template_imageview_03);
		imageView04 = itemView.findViewById(R.id.template_imageview_04);
		imageViews = new ArrayList<>();
		imageViews.add(imageView01);
		imageViews.add(imageView02);
		imageViews.add(imageView03);
		imageViews.add(imageView04);
	}

	/**
	 * Binds up to four advertisements by position. A list longer than four throws
	 * IndexOutOfBoundsException. A view without an advertisement shows the placeholder and has no
	 * click listener.
	 */
	@Override
	void bind(final Activity hostActivity, TemplateEntity entity, boolean compactMode) {
		// Shows ic_place_holder while the title icon loads and ic_error if it fails.
		GlideHelper.getRequestManager(hostActivity.getApplicationContext()).load(entity.getTemplateIconUrl()).placeholder(R.drawable.ic_place_holder).error(R.drawable.ic_error).into(titleImageView);
		super.bind(hostActivity, entity, compactMode);
		// Example: with two advertisements, images 0 and 1 are bound, and clearSlotsFrom is then
		// called with 2 to cover images 2 and 3.
		for (int i = 0; i < entity.getAdvertiseEntityList().size(); i++) {
			final AdvertiseEntity advertiseEntity = entity.getAdvertiseEntityList().get(i);
			GlideHelper.getRequestManager(hostActivity.getApplicationContext()).load(advertiseEntity.getAdvertiseImgURL()).placeholder(R.drawable.ic_template_placeholder).error(R.drawable.ic_template_placeholder).into(imageViews.get(i));
			// Each listener captures its own advertiseEntity, so image i opens advertisement i.
			imageViews.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					com.growingio.android.sdk.a.a_2.a(this, v);
					App.setLoading(false);
					MainBusinessActivity activity = null;
					if (hostActivity instanceof MainBusinessActivity) {
						activity = (MainBusinessActivity) hostActivity;
					}
					// A true preference sends the click to requireUnlock with the advertisement.
					// Otherwise IntentManager opens it.
					if(App.getPreferences().getBoolean2(App.getInstance().getNeedToCheckKey())){
						activity.requireUnlock(advertiseEntity);
					} else {
						IntentManager.openAdvertise(hostActivity, advertiseEntity);
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
		// Must run after the loop, because the count it receives is the first index that was not
		// bound.
		clearSlotsFrom(hostActivity, imageViews, entity.getAdvertiseEntityList().size());
	}
}
