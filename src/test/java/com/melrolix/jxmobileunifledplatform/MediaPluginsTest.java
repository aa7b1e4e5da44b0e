/*
 * Checks each media plugin end to end. A page call goes through the YHXXJSInterface bridge, the
 * other app's or the device's answer is faked with Robolectric shadows, and the JSON the page
 * receives is read back from the WebView's last javascript: URL. setUp points ApiConfig at the
 * fake server and loads a page. exec() then triggers a plugin, and callback() waits for the page's
 * result and un-escapes it. Uploads are checked by downloading the returned URLs. The covered
 * flows are a camera photo and gallery picks (a GIF, nothing, and an oversized file), a scanned
 * barcode, a recorded WAV fed by a synthetic tone, a speech error, and a video that goes through
 * the recorder and preview activities before it is uploaded with a thumbnail.
 */
package com.melrolix.jxmobileunifledplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.webkit.WebView;

import com.google.zxing.client.android.CaptureActivity;
import com.melrolix.jxmobileunifledplatform.base.ui.WebViewActivity;
import com.melrolix.jxmobileunifledplatform.constants.ApiConfig;
import com.melrolix.jxmobileunifledplatform.plugin.video.PlayActivity;
import com.melrolix.jxmobileunifledplatform.plugin.video.camera.CameraRecordActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/** Camera, barcode, audio, speech and video plugins, each from a page's exec call in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class MediaPluginsTest {
    @Rule
    public final AppRunner app = new AppRunner();
    private WebViewActivity web;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // as the start's config call (1000) left it: its ptype picks the scheme
        ApiConfig.setScheme(app.server.data.getJSONObject("config").getString("ptype"));
        web = app.start(WebViewActivity.class, new Intent().putExtra("url", ApiConfig.getBaseUrl() + "/pages/welcome.html"));
        webView = (WebView) web.findViewById(R.id.web_webview);
    }

    @Test
    public void cameraPhotoReachesPageAsBase64() throws Exception {
        exec("{\"action\":\"camera\",\"callback\":\"onPhoto\",\"parameter\":{\"source\":\"camera\"}}");
        // The plugin starts the capture for a result; that intent is later answered.
        Intent capture = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app writes its photo to the FileProvider address it was given
        try (OutputStream out = web.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            // Writes a 64x48 red JPEG to the output URI the camera was given.
            image(64, 48).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data intent is null because the photo is already at the output address.
        shadowOf(web).receiveResult(capture, Activity.RESULT_OK, null);

        JSONObject result = callback("onPhoto");
        assertEquals("success", result.getString("status"));
        byte[] jpeg = Base64.decode(result.getString("data"), Base64.DEFAULT);
        // A width of 64 shows the photo arrived with its original size.
        assertEquals(64, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void libraryGifReachesPageAndOversizedOneIsRefused() throws Exception {
        // Registers a fake MediaStore provider, so the insert and openOutputStream in
        // pickFromLibrary work.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        // no image picked: the page hears nothing
        String page = shadowOf(webView).getLastLoadedUrl();
        pickFromLibrary(null);
        assertEquals(page, shadowOf(webView).getLastLoadedUrl());

        // The "GIF89a" header padded with zeros to 64 bytes; it must come back typed gif and byte
        // for byte.
        byte[] gif = Arrays.copyOf("GIF89a".getBytes("US-ASCII"), 64);
        pickFromLibrary(gif);
        JSONObject result = callback("onPhoto");
        assertEquals("gif", result.getString("imageType"));
        assertArrayEquals(gif, Base64.decode(result.getString("data"), Base64.DEFAULT));

        // 11 x 1024 x 1024 = 11,534,336 bytes is refused with a toast instead of a callback.
        pickFromLibrary(new byte[11 * 1024 * 1024]);
        assertEquals("图片太大无法发送", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedBarcodeReachesPage() throws Exception {
        exec("{\"action\":\"scanBarcode\",\"callback\":\"onScan\"}");
        ShadowActivity.IntentForResult scan = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // the scanner reads "6901234567892"
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class,
                new Intent(scan.intent).putExtra("barcodeInfo", "6901234567892")).setup().get();
        shadowOf(web).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("javascript:onScan('{\"status\":\"success\",\"data\":\"6901234567892\"}')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void recordedVoiceIsUploadedAndReachesPage() throws Exception {
        // the microphone: a 440 Hz tone, delivered at the 16 kHz rate
        AtomicLong delivered = new AtomicLong();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long samples;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                delivered.addAndGet(size);
                // Writes 16-bit little-endian PCM, low byte first; the i + 1 < size bound leaves
                // an odd last byte unwritten.
                for (int i = 0; i + 1 < size; i += 2, samples++) {
                    // Sample n is at time n / 16000 s, with amplitude 8000 out of the 16-bit
                    // range.
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / 16000));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    // At 16 kHz with 2 bytes per sample, 32 bytes make 1 ms, so a 3200-byte read
                    // sleeps 100 ms, as a real microphone would take.
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        exec("{\"action\":\"audio\",\"callback\":\"onVoice\"}");
        View voice = web.findViewById(R.id.web_voice_button);
        assertEquals(View.VISIBLE, voice.getVisibility());

        // a tap is too short to send
        touch(voice, MotionEvent.ACTION_DOWN);
        touch(voice, MotionEvent.ACTION_UP);
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        // Lets the first recording wind down before the next one starts.
        app.runUntil(() -> false, 300);

        // Only the second recording's bytes are counted.
        delivered.set(0);
        touch(voice, MotionEvent.ACTION_DOWN);
        // Held for 1.3 s, which is reported as a voiceDuration of 1.
        app.runUntil(() -> false, 1300);
        touch(voice, MotionEvent.ACTION_UP);
        JSONObject data = callback("onVoice").getJSONObject("data");
        assertEquals("1", data.getString("voiceDuration"));
        byte[] wav = download(data.getString("url"));
        // The reported datalength is the uploaded file's size.
        assertEquals(data.getLong("datalength"), wav.length);
        // Bytes 0-3 and 8-11 of a WAV header hold RIFF and WAVE.
        assertEquals("RIFFWAVE", new String(wav, 0, 4, "US-ASCII") + new String(wav, 8, 4, "US-ASCII"));
        // Bytes 24-25 are the low half of the little-endian sample-rate field, here 16000.
        assertEquals(16000, (wav[24] & 0xff) | (wav[25] & 0xff) << 8);
        // Bytes 200-201 lie in the audio data past the 44-byte header; a non-zero value shows the
        // tone was recorded rather than silence.
        assertNotEquals(0, wav[200] | wav[201]);
        // every sample read before the stop is in the file, and the recognition result names the file
        assertEquals(delivered.get() + 44, wav.length);
        assertTrue(app.runUntil(() -> app.server.recognized.containsKey(data.optString("url")), 5000));
    }

    @Test
    public void speechErrorIsShown() throws Exception {
        exec("{\"action\":\"recognizer\",\"callback\":\"onText\"}");
        app.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        // there is no speech engine here: the stand-in answers with an error
        assertEquals("语音识别失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordedVideoIsUploadedAfterItIsAccepted() throws Exception {
        // the device's back camera and its 720p profile
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as the back camera, and the profile below is registered for
        // that id.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(10, 0, 2, 2, 30, 2000000, 1280, 720, 3, 96000, 1, 44100));
        exec("{\"action\":\"video\",\"callback\":\"onVideo\"}");
        CameraRecordActivity record = app.runUntilFront(CameraRecordActivity.class, 3000);
        TextureView preview = (TextureView) record.findViewById(R.id.preview);
        // Robolectric creates no real surface, so the listener is called by hand to start the
        // preview.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        app.runUntil(() -> false, 500);

        View button = record.findViewById(R.id.start_record_layout);
        // Held for 500 ms; the release ends the recording and opens the preview.
        touch(button, MotionEvent.ACTION_DOWN);
        app.runUntil(() -> false, 500);
        touch(button, MotionEvent.ACTION_UP);
        PlayActivity play = app.runUntilFront(PlayActivity.class, 3000);
        assertNotNull(play);

        // the recorder's clip as the device's media framework reads it: 3 s of 320x240
        String path = play.getIntent().getStringExtra("videoPath");
        byte[] clip = "clip".getBytes("UTF-8");
        Files.write(new File(path).toPath(), clip);
        // The player sees a 3000 ms clip at this path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        // The frame at 1,500,000 µs, the clip's midpoint, is a 320x240 red image.
        ShadowMediaMetadataRetriever.addFrame(path, 1500000, image(320, 240));
        SurfaceView surface = (SurfaceView) play.findViewById(R.id.play_view);
        // The fake holder never creates a surface, so its callbacks are run by hand to start
        // playback.
        for (android.view.SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        // Accepting the clip finishes the preview.
        play.findViewById(R.id.select_button).performClick();
        assertTrue(play.isFinishing());
        // the system hands the preview's result to the recorder's caller
        assertNotEquals(0, play.getIntent().getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // The forwarded result reaches the web activity for the intent it started for the
        // recorder.
        shadowOf(web).receiveResult(record.getIntent(), shadowOf(play).getResultCode(), shadowOf(play).getResultIntent());

        JSONObject data = callback("onVideo").getJSONObject("data");
        // 3000 ms is reported as a videoDuration of 3.
        assertEquals("3", data.getString("videoDuration"));
        assertArrayEquals(clip, download(data.getString("videoUrl")));
        byte[] thumbnail = Base64.decode(data.getString("img"), Base64.DEFAULT);
        // The 320-pixel frame comes back as a thumbnail 200 pixels wide.
        assertEquals(200, BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length).getWidth());
    }

    /** The page calls window.YHXXJSInterface.exec(json). */
    private void exec(String json) throws Exception {
        // The bridge object is found by the name the page calls, and its exec is invoked by
        // reflection.
        Object bridge = shadowOf(webView).getJavascriptInterface("YHXXJSInterface");
        Method exec = bridge.getClass().getMethod("exec", String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, json);
        // Runs the work the plugin posted to the main thread before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for javascript:fn('json') and returns the json the page receives. */
    private JSONObject callback(String fn) throws Exception {
        String prefix = "javascript:" + fn + "('";
        assertTrue(app.runUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith(prefix), 15000));
        // the browser drops line breaks from a URL, then runs the script's string literal
        String js = shadowOf(webView).getLastLoadedUrl().replaceAll("[\t\n\r]", "");
        assertTrue(js.endsWith("')"));
        StringBuilder json = new StringBuilder();
        // Stops before the closing "')" and un-escapes backslash pairs: \n and \r become the
        // control characters and any other escaped character is kept as is, so it\'s becomes it's.
        for (int i = prefix.length(); i < js.length() - 2; i++) {
            char c = js.charAt(i);
            if (c == '\\') {
                c = js.charAt(++i);
                c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
            }
            json.append(c);
        }
        // the page's JSON.parse takes no control characters inside strings
        assertFalse(json.toString().matches("(?s).*[\\x00-\\x1f].*"));
        return new JSONObject(json.toString());
    }

    /** From the photo choice: 从手机相册选取, then the gallery answers with its picked file (null: nothing picked). */
    private void pickFromLibrary(byte[] gif) throws Exception {
        exec("{\"action\":\"camera\",\"callback\":\"onPhoto\",\"parameter\":{\"source\":\"choice\"}}");
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Position 1 is the second item of the choice list.
        dialog.getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Intent picked = null;
        if (gif != null) {
            ContentValues values = new ContentValues();
            // The display name includes the size, so each pick in one test gets its own name.
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked" + gif.length + ".gif");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
            Uri uri = web.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = web.getContentResolver().openOutputStream(uri)) {
                out.write(gif);
            }
            picked = new Intent().setData(uri);
        }
        // A pick of nothing is answered as cancelled with no data.
        shadowOf(web).receiveResult(pick, gif != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, picked);
    }

    private static Bitmap image(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid fill gives the encoded image real pixel content to decode.
        bitmap.eraseColor(Color.RED);
        return bitmap;
    }

    private void touch(View view, int action) {
        // Down and up share time 0 and the point (10, 10), well inside the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Reads until the stream reports no more bytes.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
