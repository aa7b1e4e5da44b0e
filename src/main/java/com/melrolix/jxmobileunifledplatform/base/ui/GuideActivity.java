/*
 * Shows a four-page welcome pager on first launch and otherwise goes straight to the login screen.
 * decideStartPage reads a saved guide flag. When it is empty, the pager is built and WebView
 * cookies are cleared; when it is set, LoginActivity starts and this activity finishes. Pages load
 * tablet or phone images, and tapping the last page or the skip text also opens login and
 * finishes.
 */
package com.melrolix.jxmobileunifledplatform.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ybq.parallaxviewpager.ParallaxViewPager;
import com.melrolix.jxmobileunifledplatform.App;
import com.melrolix.jxmobileunifledplatform.R;
import com.melrolix.jxmobileunifledplatform.constants.PrefKeys;
import com.melrolix.jxmobileunifledplatform.utils.DeviceHelper;
import com.melrolix.jxmobileunifledplatform.utils.GlideHelper;
import com.melrolix.jxmobileunifledplatform.utils.SharedPrefs;
import com.melrolix.library.jsinterface.base.BasePermissionActivity;

/**
 * 引导页界面
 */
public class GuideActivity extends BasePermissionActivity {
    private ParallaxViewPager viewPager;
    private TextView skipText;
    private Activity hostActivity;
    private SharedPrefs prefsStore;
    /**
     * The page count comes from pageImages (4 entries); tablet pages are indexed modulo the tablet
     * array's own length, so both sets are shown in the same order.
     */
    private int[] pageImages = {R.drawable.ic_welcome1, R.drawable.ic_welcome2, R.drawable.ic_welcome3, R.drawable.ic_welcome4,};
    private int[] tabletPageImages = {R.drawable.ic_welcome1_tablet, R.drawable.ic_welcome2_tablet, R.drawable.ic_welcome3_tablet, R.drawable.ic_welcome4_tablet};
    private final String tag = this.getClass().getSimpleName();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // On 5.0 and later the layout is drawn under a transparent status bar; on 4.4 the
        // translucent-status flag gives a similar effect; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// android 5.0以上版本
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// android 4.4以上版本
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Kept so the anonymous click listeners can build intents from this activity.
        hostActivity = this;
        prefsStore = App.getPreferences();
        viewPager = (ParallaxViewPager) findViewById(R.id.viewpager);
        skipText = (TextView) findViewById(R.id.tiaoguo_text);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(hostActivity, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        decideStartPage();

    }

    /**
     * 清除 webview 中的 cookie
     *
     * @param context 上下文
     */
    public void clearCookies(Context context) {
        // The sync manager instance is created before CookieManager is used, and removeAllCookie
        // then removes every stored WebView cookie.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }


    /**
     * 判断加载引导页还是登录页
     */
    private void decideStartPage() {

        //取值，判断第一次启动和非第一次启动
        String guideFlag = prefsStore.getString2(PrefKeys.checkGuideFlagKey);
        // Only a null or empty flag shows the guide; nothing in this file writes the flag.
        if (TextUtils.isEmpty(guideFlag)) {
            //如果为空，加载引导页
            setupPager();
            clearCookies(this);
        } else {
            //如果非空，直接进入登录页
            Intent intent = new Intent(hostActivity, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 设置viewpager数据和行为
     */
    private void setupPager() {
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page key is the inflated view itself, so identity comparison matches a view
                // to its page.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view here pairs with addView in instantiateItem, so the pager never
                // holds more than its current pages.
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                View view = View.inflate(container.getContext(), R.layout.pager_item, null);
                ImageView imageView = (ImageView) view.findViewById(R.id.welcome_page_item_image);
                // The tablet check runs for each page, and the modulo keeps the index inside
                // whichever array is chosen.
                if (DeviceHelper.isTablet(GuideActivity.this)) {
                    GlideHelper.getRequestManager(getApplicationContext()).load(tabletPageImages[position % tabletPageImages.length]).into(imageView);
                } else {
                    GlideHelper.getRequestManager(getApplicationContext()).load(pageImages[position % pageImages.length]).into(imageView);
                }
                // The -1 values are MATCH_PARENT for width and height, so each page fills the
                // pager.
                container.addView(view, -1, -1);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Only position 3, the fourth and last page, responds to taps by opening
                        // login and finishing; earlier pages ignore clicks.
                        if (3 == position) {
                            Intent intent = new Intent(hostActivity, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                });
                return view;
            }

            @Override
            public int getCount() {
                return pageImages.length;
            }
        };
        viewPager.setAdapter(adapter);
    }
}
