// Stand-in for AndroidAudioConverter's load(Context, ILoadCallback) (class obfuscated to a).
// The converter needs FFmpeg, which this stand-in does not have, so loading reports failure.
package cafe.adriel.androidaudioconverter;

import android.content.Context;

public final class a_2 {

    private a_2() {
    }

    public static void a(Context context, cafe.adriel.androidaudioconverter.a.b_2 callback) {
        callback.a(new Exception("FFmpeg is not available"));
    }
}
