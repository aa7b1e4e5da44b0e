/*
 * Supplies a view built from an inflater, plus four margins that GuideViewUtils copies into mask
 * layout params.
 */
package com.melrolix.jxmobileunifledplatform.view.guideview;

import android.view.LayoutInflater;
import android.view.View;

public interface GuideItem {
    View createView(LayoutInflater inflater);

    int getTopMargin();

    int getLeftMargin();

    int getBottomMargin();

    int getRightMargin();
}
