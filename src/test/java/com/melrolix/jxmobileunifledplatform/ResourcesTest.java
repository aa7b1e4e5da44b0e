/*
 * Inflates every layout in R.layout with an AppCompat activity themed AppTheme, except those whose
 * names start with the support library's prefixes, and checks that the manifest declares exactly
 * one launcher activity, WelcomeActivity.
 */
package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.melrolix.jxmobileunifledplatform.base.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

/** Every layout inflates under the app theme, and the launcher is the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflatesAndLauncherIsWelcome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An AppCompatActivity host lets AppCompat widgets and theme attributes in the layouts
        // resolve.
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(host);
        // Layout ids are R.layout's public static int fields, so getInt(null) reads each one
        // without an instance.
        for (Field f : R.layout.class.getFields()) {
            if (f.getName().startsWith("abc_") || f.getName().startsWith("notification_")
                    || f.getName().startsWith("select_dialog_") || f.getName().startsWith("support_")) {
                continue; // the support library's own layouts
            }
            try {
                // A FrameLayout parent with attach false gives the root its layout params without
                // adding it to any view.
                inflater.inflate(f.getInt(null), new FrameLayout(host), false);
            } catch (RuntimeException e) {
                // Wrapping the error names the layout that failed, which the raw exception alone
                // does not.
                throw new AssertionError("layout " + f.getName(), e);
            }
        }
        // setPackage limits the query to this app's own activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        assertEquals(WelcomeActivity.class.getName(), launchers.get(0).activityInfo.name);
    }
}
