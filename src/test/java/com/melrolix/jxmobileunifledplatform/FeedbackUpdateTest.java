/*
 * Tests three features with the AppRunner rule under Robolectric. A screenshot added to the media
 * store makes an open web page offer feedback. The version screen compares the server version with
 * the installed one and downloads an APK through DownloadManager. The settings tab shows the size
 * of Glide's disk cache and clears it. Each test edits app.server.data before starting the screen
 * that reads it, starts screens through app.start, and waits with app.runUntil for replies and
 * looper work.
 */
package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.melrolix.jxmobileunifledplatform.base.ui.LoginActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.MainActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.VersionActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.constants.AppUpdateManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Screenshot feedback, the version/update screen with the APK download, the Glide image cache. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackUpdateTest {
    @Rule
    public final AppRunner app = new AppRunner();

    /**
     * An image inserted under Pictures/Screenshots, followed by a resolver notification, must make
     * the open web page show a thumbnail dialog. Tapping the thumbnail opens the feedback URL with
     * a session id set, and the first page finishes.
     */
    @Test
    public void screenshotOpensFeedbackPage() throws Exception {
        Intent page = new Intent().putExtra("url", ApiConfig.getBaseUrl() + "/pages/notice.html");
        WebViewActivity web = app.start(WebViewActivity.class, page);
        // the system's screenshot tool adds the image to the media store, which tells its observers
        ContentValues values = new ContentValues();
        // The display name and relative path are set as a screenshot tool would write them.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "Screenshot_20240101.png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Screenshots/");
        Uri uri = web.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Real PNG bytes are written so that the dialog can decode a drawable for the thumbnail.
        try (OutputStream out = web.getContentResolver().openOutputStream(uri)) {
            ImageIO.write(new BufferedImage(108, 192, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        // The change is announced explicitly so that the observers registered on the media store
        // are called.
        web.getContentResolver().notifyChange(uri, null);
        assertTrue(app.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        ImageView thumb = ShadowDialog.getLatestDialog().findViewById(R.id.screenshot_imageview);
        assertNotNull(thumb.getDrawable());
        ((View) thumb.getParent()).performClick();
        WebViewActivity feedback = app.runUntilFront(WebViewActivity.class, 5000);
        assertEquals(ApiConfig.getFeedbackUrl(), feedback.getIntent().getStringExtra("url"));
        assertFalse(App.getSessionId().isEmpty());
        assertTrue(web.isFinishing());
    }

    @Test
    public void versionScreenOffersUpdateAndDownloadShowsProgress() throws Exception {
        // a server version older than the installed 1.0 is no update
        app.server.data.getJSONObject("version").put("nversion", "0.9.1");
        VersionActivity current = app.start(VersionActivity.class, new Intent());
        assertTrue(app.runUntil(() -> "当前已是最新版本".equals(((TextView) current.findViewById(R.id.update_version_content)).getText().toString()), 10000));
        // 1.1 is higher than 1.0; the red dot, the version text and the notes in the dialog all
        // come from these fields.
        app.server.data.getJSONObject("version").put("nversion", "1.1").put("smallVersion", "1.1").put("upgradeNotes", "修复若干问题");
        VersionActivity version = app.start(VersionActivity.class, new Intent());
        assertTrue(app.runUntil(() -> version.findViewById(R.id.update_version_red_circle).getVisibility() == View.VISIBLE, 10000));
        assertEquals("1.1", ((TextView) version.findViewById(R.id.update_version_content)).getText().toString());
        version.findViewById(R.id.update_version_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.custom_dialog_message_textview)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.custom_dialog_cancel_button).getVisibility());
        dialog.findViewById(R.id.custom_dialog_ok_button).performClick();
        // The ok button hands the upgrade page to an external viewer: the URL is the intent's
        // data, not a url extra.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ApiConfig.getBaseUrl() + "/pages/upgrade.html", browser.getDataString());

        // an APK download shows its progress until the download manager reports it done
        new AppUpdateManager().downloadApk(version, ApiConfig.getBaseUrl() + "/files/app.apk");
        TextView state = ShadowDialog.getLatestDialog().findViewById(R.id.name);
        assertEquals("下载更新中...", state.getText().toString());
        DownloadManager dm = (DownloadManager) version.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow of the first queued request is where the test sets the size, progress and
        // status that the manager then reports.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(dm).getRequest(0));
        request.setTotalSize(1000);
        request.setBytesSoFar(1000);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The dialog picks up the new status only as the loopers run, so the text is waited for.
        assertTrue(app.runUntil(() -> state.getText().toString().startsWith("下载完成"), 5000));
    }

    @Test
    public void clearCacheEmptiesGlideCacheDir() throws Exception {
        // This user's login leads to MainActivity, which is waited for below.
        app.loggedInAs("13800000002");
        // Glide and its disk cache are one per process: this test's app builds its own
        Glide.tearDown();
        // The static wrapper field holds the shared disk cache. Setting it to null makes Glide
        // open a new one under this test's cache dir instead of reusing one from an earlier test.
        Field wrapper = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        wrapper.setAccessible(true);
        wrapper.set(null, null);
        // an image Glide cached earlier, in the cache folder GlideConfiguration names
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "glide_image_cache/cached.0");
        cached.getParentFile().mkdirs();
        // 2048 bytes is shown as 2.0KB, that is 2048 / 1024.
        Files.write(cached.toPath(), new byte[2048]);
        app.start(LoginActivity.class, new Intent());
        MainActivity main = app.runUntilFront(MainActivity.class, 20000);
        // The lock-check flag is cleared so that the settings tab opens without the lock screen
        // getting in the way.
        App.getPreferences().putBoolean(App.getInstance().getNeedToCheckKey(), false);
        main.findViewById(R.id.main_tab_setting_layout).performClick();
        // The settings tab's views are added when the tab loads, so the size text is waited for
        // before it is read.
        app.runUntil(() -> main.findViewById(R.id.text_cleancache) != null, 5000);
        TextView size = main.findViewById(R.id.text_cleancache);
        assertEquals("2.0KB", size.getText().toString());
        main.findViewById(R.id.clean_cache_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_button).performClick();
        assertTrue(app.runUntil(() -> !cached.exists(), 5000));
        // The same TextView is updated in place to 0.0KB once the file has been deleted.
        assertEquals("0.0KB", size.getText().toString());
    }
}
