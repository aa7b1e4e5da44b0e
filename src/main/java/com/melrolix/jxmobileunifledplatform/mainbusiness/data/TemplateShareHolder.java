/*
 * Holds the views of a template row with a title icon, one advertisement image and a share bar
 * showing read and share counts. Outside compact mode, bind turns empty counts into "0", shows
 * them as HTML labels, makes the share bar visible and wires the share button. The advertisement
 * image is bound only when the list holds exactly one entry. Both click handlers clear App's
 * loading flag first. A stored preference then sends them either to requireUnlock or to their
 * action: ShareHelper for the share button, IntentManager for the image.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.data;

import android.app.Activity;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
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
import com.melrolix.jxmobileunifledplatform.utils.ShareHelper;

/**
 * title share 1*imageview
 */
public class TemplateShareHolder extends BaseTemplateHolder {
	private ImageView titleImageView;
	private ImageView adImageView;
	private LinearLayout shareLayout;
	private TextView readNumView;
	private TextView shareNumView;
	private ImageView shareImageView;


	public TemplateShareHolder(View itemView) {
		super(itemView);
		titleImageView = itemView.findViewById(R.id.template_title_imageview);
		adImageView = itemView.findViewById(R.id.template_imageview_01);
		shareLayout = itemView.findViewById(R.id.template_share_layout);
		readNumView = itemView.findViewById(R.id.template_read_num);
		shareNumView = itemView.findViewById(R.id.template_share_num);
		shareImageView = itemView.findViewById(R.id.template_share_image);

	}

	@Override
	void bind(final Activity hostActivity, final TemplateEntity entity, boolean compactMode) {
		GlideHelper.getRequestManager(hostActivity.getApplicationContext()).load(entity.getTemplateIconUrl()).placeholder(R.drawable.ic_place_holder).error(R.drawable.ic_error).into(titleImageView);
		super.bind(hostActivity, entity, compactMode);

		// read and share counts with the share button are only shown outside compact mode
		if (!compactMode) {
			String share = entity.getShareNumber();
			// Empty, null or the literal text "null" becomes "0". For example "null" becomes "0",
			// while "12" stays "12".
			if (TextUtils.isEmpty(share) || "null".equals(share)) {
				share = "0";
			}
			String read = entity.getReadNumber();
			if (TextUtils.isEmpty(read) || "null".equals(read)) {
				read = "0";
			}
			// The two-argument Html.fromHtml with a mode flag exists only from API 24 (N). Older
			// devices use the one-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// The label is drawn in grey #666666 and the number that follows keeps the
				// TextView's own color.
				readNumView.setText(Html.fromHtml("<font color='#666666'>阅读数:</font>" + read, Html.FROM_HTML_MODE_LEGACY));
				shareNumView.setText(Html.fromHtml("<font color='#666666'>分享数:</font>" + share, Html.FROM_HTML_MODE_LEGACY));
			} else {
				readNumView.setText(Html.fromHtml("<font color='#666666'>阅读数:</font>" + read));
				shareNumView.setText(Html.fromHtml("<font color='#666666'>分享数:</font>" + share));
			}
			// Made visible explicitly, since this code never hides it.
			shareLayout.setVisibility(View.VISIBLE);
			shareImageView.setOnClickListener(new View.OnClickListener() {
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
						activity.requireUnlock(entity);
					} else {
						// Shares the template's own title, content, URL and icon, not the
						// advertisement's fields.
						new ShareHelper(hostActivity).share(entity.getShareTitle(), entity.getSharContent(), entity.getShareUrl(), entity.getSharIconUrl());
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}

		// Binds the image only for a single advertisement. With zero or two or more, the image
		// keeps whatever it showed before.
		if (entity.getAdvertiseEntityList().size() == 1) {
			final AdvertiseEntity advertiseEntity = entity.getAdvertiseEntityList().get(0);
			// entity.getAdvertiseEntityList().get(0) is the same object as advertiseEntity.
			GlideHelper.getRequestManager(hostActivity.getApplicationContext()).load(entity.getAdvertiseEntityList().get(0).getAdvertiseImgURL()).placeholder(R.drawable.ic_template_placeholder).error(R.drawable.ic_template_placeholder).into(adImageView);
			adImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					com.growingio.android.sdk.a.a_2.a(this, v);
					App.setLoading(false);
					MainBusinessActivity activity = null;
					if (hostActivity instanceof MainBusinessActivity) {
						activity = (MainBusinessActivity) hostActivity;
					}
					if (App.getPreferences().getBoolean2(App.getInstance().getNeedToCheckKey())) {
						activity.requireUnlock(advertiseEntity);
					} else {
						IntentManager.openAdvertise(hostActivity, advertiseEntity);
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
	}
}
