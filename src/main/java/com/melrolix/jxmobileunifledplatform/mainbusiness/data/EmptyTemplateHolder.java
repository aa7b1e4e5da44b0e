/*
 * Holds a template row that binds no data: bind ignores its arguments, so the view shows only what
 * its layout inflates.
 */
package com.melrolix.jxmobileunifledplatform.mainbusiness.data;

import android.app.Activity;
import android.view.View;

import com.melrolix.jxmobileunifledplatform.mainbusiness.entity.TemplateEntity;

public class EmptyTemplateHolder extends TemplateViewHolder {

    public EmptyTemplateHolder(View itemView) {
        super(itemView);
    }

    @Override
    void bind(Activity activity, TemplateEntity entity, boolean isCache) {

    }
}
