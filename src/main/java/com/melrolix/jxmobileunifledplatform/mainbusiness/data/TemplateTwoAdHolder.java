/*
 * Holds the views of a template row with a title icon and two advertisement images. The
 * constructor lists the two images in slot order. bind loads the title icon and runs the base
 * bind, then binds each advertisement into the image at its index. It then passes the count to the
 * base clearSlotsFrom for any unused slot. Each click clears App's loading flag and, depending on
 * a stored preference, either calls requireUnlock with the advertisement or opens it through
 * IntentManager.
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
 * title 2*ad
 */
public class TemplateTwoAdHolder extends BaseTemplateHolder {
	private ImageView titleImageView;
	private TextView titleTextView;
	private TextView moreTextView;
	private ImageView imageView01;
	private ImageView imageView02;
	private LinearLayout moreLayout5;
	/**
	 * Index 0 is imageView01 and index 1 is imageView02. Advertisement i is bound to
	 * imageViews.get(i).
	 */
	private List<ImageView> imageViews;


	public TemplateTwoAdHolder(View itemView) {
		super(itemView);
		titleImageView = itemView.findViewById(R.id.template_title_imageview);
		titleTextView = itemView.findViewById(R.id.template_title_textview);
		moreTextView = itemView.findViewById(R.id.template_title_more_textview);
		imageView01 = itemView.findViewById(R.id.template_imageview_01);
		imageView02 = itemView.findViewById(R.id.template_imageview_02);
		moreLayout5 = itemView.findViewById(R.id.template_more_layout);
		imageViews = new ArrayList<>();
		imageViews.add(imageView01);
		imageViews.add(imageView02);
	}

	/**
	 * Binds advertisements by position into two slots. A third entry throws
	 * IndexOutOfBoundsException. A slot without an advertisement shows the placeholder and has no
	 * click listener.
	 */
	@Override
	void bind(final Activity hostActivity, TemplateEntity entity, boolean compactMode) {
		GlideHelper.getRequestManager(hostActivity.getApplicationContext()).load(entity.getTemplateIconUrl()).placeholder(R.drawable.ic_place_holder).error(R.drawable.ic_error).into(titleImageView);
		// Glide clears the earlier request on the same target, so this load, which has no
		// placeholder, is the one that ends up in titleImageView.
		GlideHelper.getRequestManager(hostActivity.getApplicationContext()).load(entity.getTemplateIconUrl()).into(titleImageView);
		super.bind(hostActivity, entity, compactMode);
		// Example: with one advertisement, image 0 is bound, and clearSlotsFrom is then called
		// with 1 to cover image 1.
		for (int i = 0; i < entity.getAdvertiseEntityList().size(); i++) {
			final AdvertiseEntity advertiseEntity = entity.getAdvertiseEntityList().get(i);
			GlideHelper.getRequestManager(hostActivity.getApplicationContext()).load(advertiseEntity.getAdvertiseImgURL()).placeholder(R.drawable.ic_template_placeholder).error(R.drawable.ic_template_placeholder).into(imageViews.get(i));
			advertiseEntity.getAdvertiseTargetURL();
			// The final advertiseEntity captured per iteration ties each listener to its own
			// slot's advertisement.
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
					// A true preference defers the click to requireUnlock. Otherwise the
					// advertisement opens at once.
					if (App.getPreferences().getBoolean2(App.getInstance().getNeedToCheckKey())) {
						activity.requireUnlock(advertiseEntity);
					} else {
						IntentManager.openAdvertise(hostActivity, advertiseEntity);
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
		// Runs after the loop so the count passed in is the first index left unbound.
		clearSlotsFrom(hostActivity, imageViews, entity.getAdvertiseEntityList().size());
	}
}
