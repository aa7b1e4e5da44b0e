/*
 * Base holder for the adapter's templates; bind is package-private, so a concrete subclass must be
 * in this package to override it.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.data;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity;

public abstract class TemplateViewHolder extends RecyclerView.ViewHolder {
    public TemplateViewHolder(View v) {
        super(v);
    }

    abstract void bind(Activity activity, TemplateEntity templateEntity,
                       boolean useBannerCacheAd);
}
