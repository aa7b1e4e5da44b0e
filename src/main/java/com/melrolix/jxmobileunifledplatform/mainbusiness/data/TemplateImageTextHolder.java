/*
 * Holds the views of a template row with a title icon, one image and a caption below it. bind
 * loads the title icon and runs the base bind, then writes every advertisement into that single
 * image and caption. With several advertisements, the last one is left showing and gets the click.
 * On click, a stored preference decides between requireUnlock with the whole TemplateEntity and
 * opening the advertisement through IntentManager.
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

/**
 * title text 1*imageview
 */
public class TemplateImageTextHolder extends BaseTemplateHolder {
	private ImageView titleImageView;
	private TextView titleTextView;
	private TextView moreTextView;
	private LinearLayout moreLayout2;
	private ImageView imageView01;
	private TextView bottomTextView;

	public TemplateImageTextHolder(View itemView) {
		super(itemView);
		titleImageView = itemView.findViewById(R.id.template_title_imageview);
		titleTextView = itemView.findViewById(R.id.template_title_textview);
		moreTextView = itemView.findViewById(R.id.template_title_more_textview);
		moreLayout2 = itemView.findViewById(R.id.template_more_layout);
		imageView01 = itemView.findViewById(R.id.template_imageview_01);
		bottomTextView = itemView.findViewById(R.id.template_bottom_text_01);
	}

	@Override
	void bind(final Activity hostActivity, final TemplateEntity entity, boolean compactMode) {
		GlideHelper.getRequestManager(hostActivity.getApplicationContext()).load(entity.getTemplateIconUrl()).placeholder(R.drawable.ic_place_holder).error(R.drawable.ic_error).into(titleImageView);
		super.bind(hostActivity, entity, compactMode);

		// Example: three advertisements mean three loads into imageView01 and the listener
		// replaced twice, and the caption ends up with the third subtitle. An empty list leaves
		// the image, listener and caption unchanged.
		for (int i = 0; i < entity.getAdvertiseEntityList().size(); i++) {
			final AdvertiseEntity advertiseEntity = entity.getAdvertiseEntityList().get(i);
			GlideHelper.getRequestManager(hostActivity.getApplicationContext()).load(advertiseEntity.getAdvertiseImgURL()).placeholder(R.drawable.ic_template_placeholder).error(R.drawable.ic_template_placeholder).into(imageView01);
			imageView01.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					com.growingio.android.sdk.a.a_2.a(this, v);
					App.setLoading(false);
					MainBusinessActivity activity = null;
					if (hostActivity instanceof MainBusinessActivity) {
						activity = (MainBusinessActivity) hostActivity;
					}
					if(App.getPreferences().getBoolean2(App.getInstance().getNeedToCheckKey())){
						// Unlike the other advertisement templates, this passes the TemplateEntity
						// to requireUnlock, not the clicked advertisement.
						activity.requireUnlock(entity);
					} else {
						IntentManager.openAdvertise(hostActivity, advertiseEntity);
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			// Sets the caption from the same advertisement just loaded into the image.
			bottomTextView.setText(advertiseEntity.getAdvertiseSubTitle());
		}
	}
}
