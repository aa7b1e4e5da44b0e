/*
 * Walks the user through a sequence of overlays, each highlighting one target view with an
 * illustration drawable beside it. One static instance holds the current Activity and up to four
 * targets; the static factories create it once and overwrite only the fields they take, so views
 * from earlier calls stay until replaced. The home tour is chained through dismiss listeners:
 * showFirstGuide leads to the second, third and fourth steps. The business tour chains
 * showBusinessGuide into showBusinessActionGuide and then an activity-info fetch and a notice
 * dialog. Each step records its progress in the preferences under its flag key as soon as it is
 * shown, and showGuide does the shared overlay construction.
 */
package com.melrolix.jxmobileunifledplatform.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.LeitaiActivityManager;
import com.melrolix.jxmobileunifledplatform.mainbusiness.data.NoticeDialogManager;
import com.melrolix.jxmobileunifledplatform.utils.DeviceHelper;
import com.melrolix.jxmobileunifledplatform.view.guideview.GuideBuilder;
import com.melrolix.jxmobileunifledplatform.view.guideview.GuideItem;
import com.melrolix.jxmobileunifledplatform.view.guideview.GuideOverlay;

public class GuideManager {

    private View thirdTarget;
    private View fourthTarget;
    private View secondTarget;
    private View firstTarget;
    /**
     * Shared by every factory, so every show method uses the targets and Activity set by the
     * latest calls.
     */
    private static GuideManager instance;
    private Activity activity;

    /**
     * Sets only the third and fourth targets; firstTarget and secondTarget keep what an earlier
     * forFourTargets call stored, or null on a new instance, so calling showFirstGuide after only
     * this call would pass null targets to the builder.
     */
    public static GuideManager forTwoTargets(Activity activity, View third, View fourth) {

        if (instance == null)
            instance = new GuideManager();

        instance.activity = activity;
        instance.thirdTarget = third;
        instance.fourthTarget = fourth;
        return instance;

    }

    /**
     * 初始化四个需要展示的target
     *
     * @return GuideManager单例
     */
    public static GuideManager forFourTargets(Activity activity, View first, View second, View third, View fourth) {

        if (instance == null)
            instance = new GuideManager();

        instance.activity = activity;
        instance.firstTarget = first;
        instance.secondTarget = second;
        instance.thirdTarget = third;
        instance.fourthTarget = fourth;

        return instance;
    }

    /**
     * attach and attachActivity do the same thing: each replaces the Activity and keeps every
     * stored target.
     */
    public static GuideManager attach(Activity activity) {

        if (instance == null)
            instance = new GuideManager();

        instance.activity = activity;

        return instance;
    }

    public static GuideManager attachActivity(Activity activity) {

        if (instance == null)
            instance = new GuideManager();

        instance.activity = activity;

        return instance;
    }

    /**
     * Starts the four-step home tour; the onDismissed of each step opens the next, so this one
     * call runs the whole chain as the user dismisses overlays. The flag is written right after
     * the overlay is asked to show, before the user dismisses it, so the stored value is the
     * furthest step reached: "1" here, then "2" and "3".
     */
    public void showFirstGuide() {
        GuideBuilder guideBuilder = new GuideBuilder();
        guideBuilder.setTargetView(firstTarget)
                .setAlpha(150)
                .setHighlightShape(0)
                .setHighlightCorner(20)
                .setTargetClickable(false)
                .setOutsideTouchable(false);

        guideBuilder.setGuideEventListener(new GuideBuilder.GuideEventListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismissed() {
                showSecondGuide();
            }
        });
        showGuide(guideBuilder, R.drawable.ic_guide_main1, 4, 32, 0, 0);
        App.getPreferences().putString(PrefKeys.checkMainHomeGuideFlagKey, "1");
    }

    public void showSecondGuide() {
        GuideBuilder guideBuilder = new GuideBuilder();
        guideBuilder.setTargetView(secondTarget)
                .setAlpha(150)
                .setHighlightShape(0)
                .setHighlightCorner(20)
                .setTargetClickable(false)
                .setOutsideTouchable(false);

        guideBuilder.setGuideEventListener(new GuideBuilder.GuideEventListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismissed() {
                showThirdGuide();
            }
        });
        showGuide(guideBuilder, R.drawable.ic_guide_main2, 4, 32, 0, 0);
        App.getPreferences().putString(PrefKeys.checkMainHomeGuideFlagKey, "2");
    }

    public void showThirdGuide() {
        GuideBuilder thirdGuideBuilder = new GuideBuilder();
        thirdGuideBuilder.setTargetView(thirdTarget)
                .setAlpha(150)
                .setHighlightShape(1)
                .setTargetClickable(false)
                .setOutsideTouchable(false);

        thirdGuideBuilder.setGuideEventListener(new GuideBuilder.GuideEventListener() {

            @Override
            public void onShown() {

            }

            @Override
            public void onDismissed() {
                showFourthGuide();
            }
        });
        // DeviceHelper.isTablet selects larger offsets on tablets: the right and bottom margins
        // become 25 and -60 instead of 15 and -20, with left 2 and top 32 in both cases.
        if (!DeviceHelper.isTablet(activity)) {
            showGuide(thirdGuideBuilder, R.drawable.ic_guide_main3, 2, 32, 15, -20);
        } else {
            showGuide(thirdGuideBuilder, R.drawable.ic_guide_main3, 2, 32, 25, -60);
        }
        App.getPreferences().putString(PrefKeys.checkMainHomeGuideFlagKey, "3");
    }

    public void showFourthGuide() {
        // Unlike the other steps, any exception here is printed and swallowed, so this final step
        // cannot throw to the previous overlay's dismiss listener.
        try {
            GuideBuilder guideBuilder = new GuideBuilder();
            guideBuilder.setTargetView(fourthTarget)
                    .setAlpha(150)
                    .setHighlightShape(1)
                    .setTargetClickable(false)
                    .setOutsideTouchable(false);

            guideBuilder.setGuideEventListener(new GuideBuilder.GuideEventListener() {

                @Override
                public void onShown() {

                }

                @Override
                public void onDismissed() {
                }
            });
            if (!DeviceHelper.isTablet(activity)) {
                showGuide(guideBuilder, R.drawable.ic_guide_main4, 2, 32, -15, -20);
            } else {
                showGuide(guideBuilder, R.drawable.ic_guide_main4, 2, 32, -25, -60);
            }
            // The last step stores the key's own name as the value instead of a step number, so a
            // completed tour's value differs from the numeric values written by steps 1 to 3.
            App.getPreferences().putString(PrefKeys.checkMainHomeGuideFlagKey, PrefKeys.checkMainHomeGuideFlagKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A one-step guide with no follow-up; it marks the settings flag finished the same way, by
     * storing the key's own name.
     */
    public void showSingleGuide(View targetView) {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(targetView)
                .setAlpha(150)
                .setHighlightShape(0)
                .setHighlightCorner(20)
                .setTargetClickable(false)
                .setOutsideTouchable(false);

        builder.setGuideEventListener(new GuideBuilder.GuideEventListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismissed() {
            }
        });
        showGuide(builder, R.drawable.ic_guide_main5, 2, 32, 0, 0);
        App.getPreferences().putString(PrefKeys.checkMainSettingGuideFlagKey, PrefKeys.checkMainSettingGuideFlagKey);
    }

    /**
     * First of the two business steps: the listener keeps actionTarget and highlights it once this
     * overlay is dismissed, and the business flag is set to "1".
     */
    public void showBusinessGuide(View view, final View actionTarget) {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(view)
                .setAlpha(150)
                .setHighlightShape(0)
                .setHighlightCorner(20)
                .setTargetClickable(false)
                .setOutsideTouchable(false);

        builder.setGuideEventListener(new GuideBuilder.GuideEventListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismissed() {
                showBusinessActionGuide(actionTarget);
            }
        });
        showGuide(builder, R.drawable.ic_guide_business1, 4, 16, 0, 0);
        App.getPreferences().putString(PrefKeys.checkMainBusinessGuideFlagKey, "1");
    }

    /**
     * Final business step: its dismissal starts LeitaiActivityManager's activity fetch and then
     * NoticeDialogManager's notice dialog for the stored Activity, so on this path both run only
     * after the tour ends.
     */
    public void showBusinessActionGuide(View actionTarget) {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(actionTarget)
                .setAlpha(150)
                .setHighlightShape(0)
                .setHighlightCorner(20)
                .setTargetClickable(false)
                .setOutsideTouchable(false);

        builder.setGuideEventListener(new GuideBuilder.GuideEventListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismissed() {
                LeitaiActivityManager.getInstance(activity).fetchActivityInfo();
                NoticeDialogManager.getInstance(activity).showNoticeDialog();
            }
        });
        showGuide(builder, R.drawable.ic_guide_business2, 4, 32, 0, 0);
        App.getPreferences().putString(PrefKeys.checkMainBusinessGuideFlagKey, PrefKeys.checkMainBusinessGuideFlagKey);
    }

    /**
     * Adds one item to the builder: a vertical LinearLayout holding an ImageView of drawableResId,
     * placed by the four margins the item returns from its getters. Margins can be negative, as in
     * the third and fourth steps. The overlay is then created, made cancellable and shown on the
     * stored Activity, so a factory must have set activity first.
     */
    public void showGuide(GuideBuilder guideBuilder, final int drawableResId, final int leftMargin, final int topMargin, final int rightMargin, final int bottomMargin) {
        guideBuilder.addItem(new GuideItem() {
            @Override
            public View createView(LayoutInflater inflater) {

                LinearLayout linearLayout = new LinearLayout(inflater.getContext());
                try {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    linearLayout.setLayoutParams(params);
                    ImageView girlImageView = new ImageView(inflater.getContext());
                    girlImageView.setImageResource(drawableResId);
                    linearLayout.removeAllViews();
                    linearLayout.addView(girlImageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return linearLayout;

            }

            @Override
            public int getLeftMargin() {
                return leftMargin;
            }

            @Override
            public int getTopMargin() {
                return topMargin;
            }

            @Override
            public int getRightMargin() {
                return rightMargin;
            }

            @Override
            public int getBottomMargin() {
                return bottomMargin;
            }
        });

        GuideOverlay overlay = guideBuilder.createOverlay();
        overlay.setCancelable(true);
        overlay.show(activity);
    }
}
